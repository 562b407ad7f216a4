package app.inject.providers;

/**
 * A dependency that AppModule provides.
 */
public final class Dependency {
}
