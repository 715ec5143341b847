/*
 * Stand-in for the statistics SDK's server (CyConstants' http://sdk-bi.example/sdk-bi/rest/sdk/info),
 * which can't be had here. An HTTP server on 127.0.0.1 that answers each POST to
 * /sdk-bi/rest/sdk/info with 200 and prints the body.
 * Run: java stubs/statsserver/StatsServer.java [port]   (port 80 unless given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StatsServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sdk-bi/rest/sdk/info", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 405;
				if ("POST".equals(exchange.getRequestMethod())) {
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					System.out.println(body);
					status = 200;
				}
				byte[] reply = (status == 200 ? "ok" : "POST only").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		System.out.println("statistics server on 127.0.0.1:" + port);
	}
}
