/*
 * Tests Loader on fixture packages compiled into target/test-classes. Each way that constructor
 * choice can fail must raise its own exception. A rest controller's path must also prefix its
 * method mappings, as Verifier sees them when matching a request.
 */
package bg.eltalor.init;

import bg.eltalor.exceptions.CannotChooseConstructor;
import bg.eltalor.exceptions.TooMuchAutowiredConstructors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoaderTest {
    private Path classes;

    // Loader names classes by their path after a folder named "classes": link one to the compiled tests
    @BeforeEach
    void linkClasses(@TempDir Path temp) throws Exception {
        // target/test-classes resolves against the working directory, so the test must run from
        // the project root.
        classes = Files.createSymbolicLink(temp.resolve("classes"), Path.of("target/test-classes").toAbsolutePath());
    }

    private Loader load(String fixture) throws Exception {
        // Loader receives the fixture folder's full path, which passes through the linked classes
        // folder.
        return Loader.newInstance(classes.resolve("bg/eltalor/fixtures/" + fixture).toString());
    }

    @Test
    void constructorThatCannotBeChosenThrows() {
        assertThrows(TooMuchAutowiredConstructors.class, () -> load("twoAutowired"));
        // Two @Autowired constructors and two constructors without a choice fail with different
        // exception types.
        assertThrows(CannotChooseConstructor.class, () -> load("twoConstructors"));
    }

    @Test
    void restControllerPathPrefixesItsMappings() throws Exception {
        Loader loader = load("prefixed");

        assertTrue(Verifier.findBestMethodConfig(loader.getInitializedRestControllerMethods(), "GET", "/api/items").isPresent());
        // Bare /items must not match, so the controller's prefix is required rather than optional.
        assertFalse(Verifier.findBestMethodConfig(loader.getInitializedRestControllerMethods(), "GET", "/items").isPresent());
    }
}
