/*
 * Drives DispatcherServlet directly through ServletRequest and ServletResponse, without HTTP. It
 * covers the demo app's full create, read, replace and delete cycle. It also expects 404 for
 * unmapped paths or methods and 400 for bad path variables or controller exceptions. A last test
 * deploys a one-controller app from a temporary folder.
 */
package bg.eltalor.servletDispatcher;

import bg.eltalor.ServletClasses.ServletRequest;
import bg.eltalor.ServletClasses.ServletResponse;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DispatcherServletTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own servlet.
     */
    private final DispatcherServlet servlet = new DispatcherServlet("demo");

    @BeforeEach
    void init() {
        servlet.init();
    }

    private ServletResponse send(String method, String path, String body) {
        ServletResponse response = new ServletResponse();
        servlet.service(new ServletRequest(method, path, body), response);
        return response;
    }

    @Test
    void demoRoutesStoreAndAnswerJson() {
        // The client sends no id, and the first created user gets id 1.
        assertEquals("{\"id\":1,\"name\":\"Ann\"}", send("POST", "/users", "{\"name\":\"Ann\"}").getBody());
        assertEquals("[{\"id\":1,\"name\":\"Ann\"}]", send("GET", "/users", "").getBody());
        assertEquals("{\"id\":1,\"name\":\"Bob\"}", send("PUT", "/users/1", "{\"name\":\"Bob\"}").getBody());
        assertEquals("{\"id\":1,\"name\":\"Bob\"}", send("GET", "/users/1", "").getBody());

        ServletResponse deleted = send("DELETE", "/users/1", "");
        assertEquals(200, deleted.getStatus());
        // The void delete handler yields status 200 with an empty body.
        assertEquals("", deleted.getBody());
        assertEquals("[]", send("GET", "/users", "").getBody());
    }

    @Test
    void unmatchedRequestAnswers404() {
        assertEquals(404, send("GET", "/nothing", "").getStatus());
        // /users exists but has no PATCH mapping, so an unmapped method also answers 404.
        assertEquals(404, send("PATCH", "/users", "").getStatus());
    }

    @Test
    void badPathVariableOrThrowingControllerAnswers400() {
        // abc cannot become a Long, 7 names no user, and PUT on 2 fails replace's existence check;
        // all three answer 400.
        assertEquals(400, send("GET", "/users/abc", "").getStatus());
        assertEquals(400, send("GET", "/users/7", "").getStatus());
        assertEquals(400, send("PUT", "/users/2", "{\"name\":\"Zed\"}").getStatus());
    }

    // A web app of one fixture controller, deployed from a temporary folder as webapps/<relative path>
    @Test
    void pathVariablesAreHandedInParameterOrderAndMayBePrimitive(@TempDir Path app) throws Exception {
        Path fixture = Path.of("bg/eltalor/fixtures/pathVariables/PathVariablesController.class");
        Path copy = app.resolve("WEB-INF/classes").resolve(fixture);
        Files.createDirectories(copy.getParent());
        Files.copy(Path.of("target/test-classes").resolve(fixture), copy);

        ServletResponse response = new ServletResponse();
        // The app name is the temp folder's path relative to webapps, so the servlet finds the
        // copied class under webapps/<name>/WEB-INF/classes.
        new DispatcherServlet(Path.of("webapps").toAbsolutePath().relativize(app).toString())
                .service(new ServletRequest("GET", "/pairs/a/2", ""), response);
        // The body is a JSON string, quotes included; "a2" shows the values arrive in parameter
        // order, with 2 converted to a primitive.
        assertEquals("\"a2\"", response.getBody());
    }
}
