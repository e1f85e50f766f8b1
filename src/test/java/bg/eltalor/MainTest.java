/*
 * End-to-end check: the server starts on a free port and routes a real HTTP POST to the demo app
 * at /demo. The reply must be the stored user with id 1 as JSON.
 */
package bg.eltalor;

import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainTest {
    @Test
    void serverHandsHttpRequestsToTheDemoApp() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket is closed so Main can bind
        // the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Needs a webapps/demo folder under the working directory for the /demo context to exist.
        Main.main(new String[]{String.valueOf(port)});

        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/demo/users"))
                        .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"Ann\"}")).build(),
                HttpResponse.BodyHandlers.ofString());

        assertEquals(200, response.statusCode());
        assertEquals("{\"id\":1,\"name\":\"Ann\"}", response.body());
    }
}
