/*
 * Holds one HTTP request's method, its path inside the app and its body text; Main builds one per
 * exchange.
 */
package bg.eltalor.ServletClasses;

public class ServletRequest {
    private final String method;

    // The path inside the web app, e.g. "/users/2"
    private final String servletPath;

    /**
     * The whole body as text; Main decodes an empty body to "" rather than null.
     */
    private final String body;

    public ServletRequest(String method, String servletPath, String body) {
        this.method = method;
        this.servletPath = servletPath;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getServletPath() {
        return servletPath;
    }

    public String getBody() {
        return body;
    }
}
