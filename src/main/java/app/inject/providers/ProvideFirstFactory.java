/*
 * Supplies AppModule's first Dependency as a Provider through one shared stateless instance; get
 * defers to the static provideFirst.
 */
package app.inject.providers;

import support.Checks;
import support.Provider;

public final class ProvideFirstFactory implements Provider<Dependency> {
  private static final ProvideFirstFactory INSTANCE = new ProvideFirstFactory();

  public static ProvideFirstFactory create() {
    return INSTANCE;
  }

  public static Dependency provideFirst() {
    // Every call goes back to AppModule.firstDependency and passes the result through a not-null
    // check.
    return Checks.checkNotNull(AppModule.firstDependency(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Dependency get() {
    return provideFirst();
  }
}
