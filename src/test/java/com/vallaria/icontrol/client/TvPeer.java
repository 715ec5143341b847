/*
 * Plays the TV for the client tests. The constructor binds a server socket and starts a thread
 * that sends the TV's announcement over UDP to the phone's broadcast port every 500 ms until close
 * or silence. accept takes the app's connection and starts a reader thread that appends everything
 * to received. waitFor polls that buffer while pumping the main looper. frame writes video packets
 * and needs accept first, since out is set there.
 */
package com.vallaria.icontrol.client;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The tests' TV: broadcasts its BRMsg twice a second, streams frames and collects the commands. */
class TvPeer {

    /**
     * Bound to port 0, so each peer gets a free port, which the announcement advertises.
     */
    final ServerSocket server;
    /**
     * A StringBuffer, because the reader thread appends while the test thread searches and clears
     * it.
     */
    final StringBuffer received = new StringBuffer();
    private final DatagramSocket udp = new DatagramSocket();
    private final byte[] msg;
    /**
     * Read by the announcer thread each pass; clearing it ends the loop after the current sleep.
     */
    private volatile boolean open = true;
    /**
     * Set only by the reader thread at end of stream and reset by accept, so each new connection
     * starts out open.
     */
    volatile boolean appClosed;
    private Socket socket;
    private DataOutputStream out;

    TvPeer(String id, String ip) throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName(ip));
        msg = ("{\"msgType\":1,\"ip\":\"" + ip + "\",\"data\":\"" + id + "\",\"port\":" + server.getLocalPort()
                + ",\"port2\":0,\"model\":\"Model-" + id + "\",\"mbit\":307200,\"mframe\":25,\"audio\":0}").getBytes("UTF-8");
        new Thread() {
            public void run() {
                while (open) {
                    try {
                        // Any send or sleep failure, including the socket being closed by close,
                        // ends the announcer thread.
                        udp.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0.1"), Constants.brport));
                        Thread.sleep(500);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** Waits for the app to connect, then collects what it writes. */
    void accept() throws Exception {
        // A 20 s limit stops accept from blocking a test forever when the app never connects.
        server.setSoTimeout(20000);
        socket = server.accept();
        appClosed = false;
        out = new DataOutputStream(socket.getOutputStream());
        final InputStream in = socket.getInputStream();
        new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    // read returns -1 at end of stream, which ends the loop and sets appClosed; an
                    // exception from a closed socket leaves appClosed unchanged.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        received.append(new String(buf, 0, n, "UTF-8"));
                    }
                    appClosed = true;
                } catch (Exception e) {
                    // closed
                }
            }
        }.start();
    }

    void frame(int flags, String data) throws Exception {
        byte[] bytes = data.getBytes("UTF-8");
        // Header order is type, a long of 1000, an int of 0, flags, payload length, 1280 and 720,
        // then the payload bytes.
        out.writeInt(Constants.TYPE_VIDEO);
        out.writeLong(1000);
        out.writeInt(0);
        out.writeInt(flags);
        out.writeInt(bytes.length);
        out.writeInt(1280);
        out.writeInt(720);
        out.write(bytes);
        out.flush();
    }

    /** True once the app has written text, running the main looper meanwhile. */
    boolean waitFor(String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Each pass runs the main looper for about 50 ms so the app's main-thread work keeps
        // moving; the final check also catches text that arrived during the last pass.
        while (received.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Phone.run(50);
        }
        return received.indexOf(text) >= 0;
    }

    /** Sends one BRMsg-shaped packet to the phone's broadcast port. */
    static void send(String json) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        byte[] bytes = json.getBytes("UTF-8");
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), Constants.brport));
        socket.close();
    }

    void silence() {
        // Stops further announcements but leaves the sockets and any connection open.
        open = false;
    }

    /** Leaves the app's screens, then closes the TV. */
    void close() throws Exception {
        // The app's screens and receiver are shut before the TV's own sockets; closing the
        // connected socket also ends the reader thread.
        ExitApplication.getInstance().exit();
        com.obrotix.BRReceiver.Instance().close();
        open = false;
        udp.close();
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
