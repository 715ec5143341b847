/*
 * Stand-in for a TV that the remote controls: a device, not rebuilt here. It speaks the TV's side
 * of the app's wire: a BRMsg as JSON by UDP every second, a frame stream on its TCP port, and it
 * prints each command that the app writes (split at '|').
 * Run: java stubs/tv/TvStandIn.java [ip] [id] [model] [streamPort] [target]
 * Defaults: 127.0.0.1 tv-1 StandInTV 6060 127.0.0.1
 */
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TvStandIn {

	static final int BROADCAST_PORT = 2345;
	static final int CODEC_CONFIG = 2;
	static final int KEY_FRAME = 1;

	public static void main(String[] args) throws Exception {
		final String ip = arg(args, 0, "127.0.0.1");
		String id = arg(args, 1, "tv-1");
		String model = arg(args, 2, "StandInTV");
		int port = Integer.parseInt(arg(args, 3, "6060"));
		final InetAddress target = InetAddress.getByName(arg(args, 4, "127.0.0.1"));
		// The speed, frame-rate and audio fields are fixed numbers here, not read from any real
		// screen or encoder.
		final byte[] msg = ("{\"msgType\":1,\"ip\":\"" + ip + "\",\"data\":\"" + id + "\",\"port\":" + port
				+ ",\"port2\":" + (port + 1) + ",\"model\":\"" + model
				+ "\",\"mbit\":307200,\"mframe\":25,\"audio\":0}").getBytes(StandardCharsets.UTF_8);
		Thread broadcaster = new Thread() {
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.setBroadcast(true);
					while (true) {
						socket.send(new DatagramPacket(msg, msg.length, target, BROADCAST_PORT));
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					System.out.println("broadcast stopped: " + e);
				}
			}
		};
		broadcaster.setDaemon(true);
		broadcaster.start();
		System.out.println("TV " + id + " at " + ip + ":" + port + ", broadcasting to " + target.getHostAddress());

		try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(ip))) {
			while (true) {
				final Socket client = server.accept();
				System.out.println("app connected from " + client.getRemoteSocketAddress());
				new Thread() {
					public void run() {
						stream(client);
					}
				}.start();
				new Thread() {
					public void run() {
						readCommands(client);
					}
				}.start();
			}
		}
	}

	static String arg(String[] args, int i, String def) {
		return args.length > i ? args[i] : def;
	}

	/** Five frames a second: the first is the codec config, then a key frame each second. */
	static void stream(Socket client) {
		try {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			for (int n = 0; !client.isClosed(); n++) {
				// The payload is the text "frame n", not encoded video, so the config and key
				// flags only mark positions: n = 0 is config, and n = 1, 6, 11 are key frames, one
				// a second at 200 ms per frame.
				int flags = n == 0 ? CODEC_CONFIG : (n % 5 == 1 ? KEY_FRAME : 0);
				byte[] data = ("frame " + n).getBytes(StandardCharsets.UTF_8);
				out.writeInt(0);
				out.writeLong(n * 200000L);
				out.writeInt(0);
				out.writeInt(flags);
				out.writeInt(data.length);
				out.writeInt(1280);
				out.writeInt(720);
				out.write(data);
				out.flush();
				Thread.sleep(200);
			}
		} catch (Exception e) {
			System.out.println("stream ended: " + e.getMessage());
		}
	}

	static void readCommands(Socket client) {
		StringBuilder pending = new StringBuilder();
		byte[] buf = new byte[4096];
		try {
			InputStream in = client.getInputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				int bar;
				while ((bar = pending.indexOf("|")) >= 0) {
					// Commands are only printed and never acted on, unlike a real TV.
					System.out.println("command: " + pending.substring(0, bar));
					pending.delete(0, bar + 1);
				}
			}
			client.close();
		} catch (Exception e) {
			System.out.println("commands ended: " + e.getMessage());
		}
		System.out.println("app disconnected");
	}
}
