/*
 * Runs the JDK's embedded HTTP server on localhost with one DispatcherServlet per folder in
 * webapps. Each context handler strips its prefix and reads the whole body as UTF-8. It then
 * passes the method, the path and the body to the servlet as a ServletRequest. The servlet fills a
 * ServletResponse, and the handler writes back its status and text labeled as JSON.
 */
package bg.eltalor;

import bg.eltalor.ServletClasses.ServletRequest;
import bg.eltalor.ServletClasses.ServletResponse;
import bg.eltalor.servletDispatcher.DispatcherServlet;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Starts the server: deploys each web app found under webapps/ under /<name> and hands it the HTTP requests.
 */
public class Main {

    public static void main(String[] args) throws IOException {
        // The default port is 8080, and a non-numeric argument throws NumberFormatException.
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);

        // listFiles returns null when webapps is missing or unreadable; the empty array then
        // starts the server with no contexts.
        for (File webapp : Objects.requireNonNullElse(new File("webapps").listFiles(File::isDirectory), new File[0])) {
            final String context = "/" + webapp.getName();
            final DispatcherServlet servlet = new DispatcherServlet(webapp.getName());
            // init runs once here, before the server starts accepting requests.
            servlet.init();

            server.createContext(context, exchange -> {
                // With context /demo, a request for /demo/users reaches the servlet as /users.
                final String servletPath = exchange.getRequestURI().getPath().substring(context.length());
                final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                final ServletResponse servletResponse = new ServletResponse();
                servlet.service(new ServletRequest(exchange.getRequestMethod(), servletPath, body), servletResponse);

                final byte[] responseBody = servletResponse.getBody().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body.
                exchange.sendResponseHeaders(servletResponse.getStatus(), responseBody.length == 0 ? -1 : responseBody.length);
                exchange.getResponseBody().write(responseBody);
                exchange.close();
            });
        }

        // start does not block, so main returns while the server keeps serving; MainTest relies on
        // this.
        server.start();
        System.out.printf("Listening on http://localhost:%d%n", port);
    }
}
