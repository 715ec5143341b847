package com.zenlanor.statistics;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The tests' statistics server on 127.0.0.1:80, where the hosts file points sdk-bi.example. */
class StatsPeer {

    final LinkedBlockingQueue<JSONObject> posts = new LinkedBlockingQueue<JSONObject>();
    volatile int status = 200;
    private final HttpServer server;

    StatsPeer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/sdk-bi/rest/sdk/info", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    posts.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The next post's events. */
    JSONObject next() throws Exception {
        JSONObject post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no post", post);
        return post;
    }

    void stop() {
        server.stop(0);
    }
}
