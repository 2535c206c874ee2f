package com.bugsnag.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A utility to perform various types of HTTP POST requests.
 */
public class HttpClient {
    /**
     * Posts a string to the endpoint.
     *
     * @param endpoint    endpoint to send to
     * @param body        string to post
     * @param contentType content type header
     * @throws NetworkException network failure
     */
    public static void post(String endpoint, String body, String contentType)
            throws NetworkException, UnsupportedEncodingException {
        // UTF-8 is named explicitly so the posted bytes do not depend on the platform default
        // charset.
        InputStream stream = new ByteArrayInputStream(body.getBytes("UTF-8"));
        post(endpoint, stream, contentType);
    }

    /**
     * Posts the contents of an input stream to the endpoint.
     *
     * @param endpoint    endpoint to send to
     * @param inputStream stream to post
     * @param contentType content type header
     * @throws NetworkException network failure
     */
    public static void post(String endpoint, InputStream inputStream, String contentType)
            throws NetworkException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length and need not be buffered first.
            conn.setChunkedStreamingMode(0);

            if (contentType != null) {
                conn.addRequestProperty("Content-Type", contentType);
            }

            // Pipe the input stream to the output stream.
            OutputStream outputStream = null;
            try {
                outputStream = conn.getOutputStream();
                byte[] buf = new byte[1024];
                int bytesRead;
                // read returns -1 only at end of stream, and a short read writes just bytesRead
                // bytes.
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, bytesRead);
                }
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }

            // Throw for bad response codes.
            int responseCode = conn.getResponseCode();
            // Only statuses 200-299 pass. For example, 204/100 is 2 and passes, while 302/100 is 3
            // and throws.
            if (responseCode / 100 != 2) {
                throw new BadResponseException(endpoint, responseCode);
            }
        } catch (IOException e) {
            // Connection, write and status-read failures all reach the caller as NetworkException
            // naming the endpoint.
            throw new NetworkException(String.format("Network error when posting to %s", endpoint), e);
        } finally {
            // The connection is disconnected on success and on failure, and the caller's input
            // stream is never closed here.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
