/*
 * Supplies AppModule's second Dependency as a Provider through one shared stateless instance; get
 * defers to the static provideSecond.
 */
package app.inject.providers;

import support.Checks;
import support.Provider;

public final class ProvideSecondFactory implements Provider<Dependency> {
  private static final ProvideSecondFactory INSTANCE = new ProvideSecondFactory();

  public static ProvideSecondFactory create() {
    return INSTANCE;
  }

  public static Dependency provideSecond() {
    // Every call goes back to AppModule.secondDependency and passes the result through a not-null
    // check.
    return Checks.checkNotNull(AppModule.secondDependency(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Dependency get() {
    return provideSecond();
  }
}
