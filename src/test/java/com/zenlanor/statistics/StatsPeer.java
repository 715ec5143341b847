/*
 * HTTPS endpoint for the tests. It loads a PKCS12 key store, serves one path and queues each
 * request body as a JSONObject, replying with the current status and no body. Tests read posts in
 * arrival order with next, and set status to make the client see failed replies.
 */
package com.zenlanor.statistics;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The tests' statistics server on 127.0.0.1:443, where the hosts file points sdk-bi.example. Its
 * certificate is the build's target/stats.p12, which surefire also gives the app as trust store.
 */
class StatsPeer {

    /**
     * Filled on the server's handler thread and drained by the test thread, hence a blocking
     * queue.
     */
    final LinkedBlockingQueue<JSONObject> posts = new LinkedBlockingQueue<JSONObject>();
    /**
     * volatile so a value set by the test is seen by the handler thread on the next request.
     */
    volatile int status = 200;
    private final HttpsServer server;

    StatsPeer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("target/stats.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Backlog 0 takes the system default; binding fails if port 443 is still held, for example
        // by a peer that was not stopped.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sdk-bi/rest/sdk/info", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    posts.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The next post's events. */
    JSONObject next() throws Exception {
        // Waits up to 10 s; a null from poll means no post arrived and fails the test.
        JSONObject post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no post", post);
        return post;
    }

    void stop() {
        server.stop(0);
    }
}
