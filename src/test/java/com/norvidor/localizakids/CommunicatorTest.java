/*
 * Runs Communicator against a local HTTP server on an ephemeral loopback port, checking how GET
 * joins response lines, how POST encodes a form, and that a failed connection yields an empty
 * string.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;

import com.obderia.communicator.Communicator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CommunicatorTest {

    @Test
    public void getEndsEachLineWithTheSeparatorPostSendsTheFormAndNoAnswerGivesEmpty() throws Exception {
        // A plain HTTP peer: GET answers two CRLF lines, POST answers the form it received.
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        peer.createContext("/", exchange -> {
            // POST echoes the received form body, so the test sees exactly what Communicator sent.
            byte[] body = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes() : "a\r\nb".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        peer.start();
        // Port 0 lets the system pick a free port, read back here.
        String url = "http://localhost:" + peer.getAddress().getPort() + "/";
        String newLine = System.getProperty("line.separator");
        try {
            Communicator communicator = new Communicator();
            // Each line read gets the system separator appended, including the last one, which the
            // body itself does not end with.
            assertEquals("a" + newLine + "b" + newLine, communicator.executeHTTPGet(url));
            List<NameValuePair> form = List.of(new BasicNameValuePair("fn", "e"), new BasicNameValuePair("usr", "ana@example.com"));
            // The form is URL-encoded and joined with "&", so "@" becomes "%40".
            assertEquals("fn=e&usr=ana%40example.com" + newLine, communicator.executeHTTPPost(url, form));
            // Nothing is expected to listen on port 9, and the failure comes back as an empty
            // string rather than an exception.
            assertEquals("", communicator.executeHTTPGet("http://localhost:9/"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            peer.stop(0);
        }
    }
}
