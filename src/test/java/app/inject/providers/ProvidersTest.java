/*
 * Checks that ProvideFirstFactory and ProvideSecondFactory, each made by create(), hand back a
 * non-null value from get().
 */
package app.inject.providers;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ProvidersTest {
    @Test
    public void factoriesHandOutTheModulesDependencies() {
        assertNotNull(ProvideFirstFactory.create().get());
        assertNotNull(ProvideSecondFactory.create().get());
    }
}
