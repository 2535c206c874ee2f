/*
 * Exercises HttpClient.post against an in-process HttpServer. The handler records the Content-Type
 * and the UTF-8 body and answers with whatever status the test last set. The test checks that a
 * 204 post arrives intact with a non-ASCII character, that a 302 raises BadResponseException
 * carrying the code, and that posting after the server stops raises NetworkException.
 */
package com.bugsnag.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

public class HttpClientTest {

    private int status;
    private String received;

    @Test
    public void postsTheBodyAndFailsOnABadStatusOrNoServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the endpoint.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                received = exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        String endpoint = "http://localhost:" + server.getAddress().getPort() + "/notify";
        try {
            status = 204;
            // The é checks that the body goes out as UTF-8 and arrives unchanged when the handler
            // decodes it the same way.
            HttpClient.post(endpoint, "{\"x\":\"\u00e9\"}", "application/json");
            assertEquals("application/json {\"x\":\"\u00e9\"}", received);

            status = 302;
            try {
                // A null content type adds no Content-Type header; here only the status is
                // checked.
                HttpClient.post(endpoint, "body", null);
                fail("302 passed");
            } catch (BadResponseException e) {
                assertEquals(302, e.getResponseCode());
            }
        } finally {
            server.stop(0);
        }
        // After stop nothing listens on the port, so post must fail with NetworkException.
        try {
            HttpClient.post(endpoint, "body", null);
            fail("no server passed");
        } catch (NetworkException expected) {
        }
    }
}
