package app.inject.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import support.Checks;

public class ProvidersTest {
    @Test
    public void factoriesHandOutTheModulesDependencies() {
        assertNotNull(ProvideFirstFactory.create().get());
        assertNotNull(ProvideSecondFactory.create().get());
    }

    @Test
    public void nullFromTheModuleFailsWithTheMessage() {
        NullPointerException error = assertThrows(NullPointerException.class, () -> Checks.checkNotNull(null, "no dependency"));
        assertEquals("no dependency", error.getMessage());
        Dependency dependency = new Dependency();
        assertSame(dependency, Checks.checkNotNull(dependency, "no dependency"));
    }
}
