/*
 * Stand-in for the statistics SDK's server (CyConstants' https://sdk-bi.example/sdk-bi/rest/sdk/info),
 * which can't be had here. An HTTPS server on 127.0.0.1 that answers each POST to
 * /sdk-bi/rest/sdk/info with 200 and prints the body. Its certificate is the build's
 * target/stats.p12 (made by mvn test-compile), for sdk-bi.example.
 * Run: java stubs/statsserver/StatsServer.java [port] [keystore]   (443 and target/stats.p12 unless given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StatsServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(args.length > 1 ? args[1] : "target/stats.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Only this one path has a handler; any POST to it gets 200 and the fixed reply "ok",
		// whatever its body holds, and any other method gets 405.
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
		System.out.println("statistics server on https://127.0.0.1:" + port);
	}
}
