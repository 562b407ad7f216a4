package app.inject.providers;

/**
 * Provides the app's dependencies; each call gives a new instance.
 */
public final class AppModule {
  private AppModule() {
  }

  public static Dependency firstDependency() {
    return new Dependency();
  }

  public static Dependency secondDependency() {
    return new Dependency();
  }
}
