/*
 * Streams video frames from a remote device over a non-blocking xSocket connection and sends
 * queued text commands back to it. start records the target and starts a thread that waits for
 * Wi-Fi and for the device to be available, then connects with this singleton as the handler.
 * onConnect starts a 10 ms timer task that writes queued commands, sends heartbeats and closes the
 * connection when it goes quiet. onData parses each frame and passes video payloads to
 * VideoMediaDecoder. onDisconnect reconnects while mIp is set, and stop clears mIp so that every
 * loop ends.
 */
package com.cyvavex;

import android.media.MediaCodec;
import android.view.Surface;

import com.obrotix.BRReceiver;
import com.galrinia.VideoMediaDecoder;
import com.util.LG;
import com.util.NetworkConnectChangedReceiver;
import com.vallaria.icontrol.client.Constants;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

public class VideoClientHandler implements IDataHandler, IConnectHandler, IDisconnectHandler, IIdleTimeoutHandler, IConnectionTimeoutHandler{

	/**
	 * Created lazily by Instance; every connection uses this one object as its handler, so the
	 * fields below are shared across connections.
	 */
	private static VideoClientHandler instance = null;

    private static INonBlockingConnection mNbc = null;
    
    /**
     * A non-null mIp means a session is active; every wait and retry loop tests it, so stop ends
     * them by setting it to null.
     */
    private static String mIp;
    private static String mDeviceID;
    private static int mPort;
    
    /**
     * Commands from send wait here until the timer task writes them out.
     */
    Queue <String> queue = new LinkedList<String>();
    private Timer timer = null;
    
    /**
     * ct is when the last heartbeat was sent; dt is when the connection opened or last received
     * data, and it drives the idle close.
     */
    private long ct = System.currentTimeMillis();
    private long dt = System.currentTimeMillis();
	
	private VideoClientHandler() {
	}
 
	public static VideoClientHandler Instance() {
		if (instance == null) {
			instance = new VideoClientHandler();
		}
		return instance;
	}

	public void wifiStateChanged() {
		if (!NetworkConnectChangedReceiver.isWifiConnected) {
			closeSocket();
		}
	}

	private void waitWifiConnected() {
		// Polls every 500 ms and returns once Wi-Fi is connected or stop has cleared mIp.
		while (!NetworkConnectChangedReceiver.isWifiConnected && mIp != null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void waitDeviceAvailable() {
		while (mIp != null) {
			LG.i("VideoClientHandler wait device available." + mDeviceID);
			if (!BRReceiver.Instance().isDeviceAvailable(mDeviceID)) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			} else {
				// Replaces mIp with the address BRReceiver now reports, so the connection uses
				// that address rather than the one given to start.
				mIp = BRReceiver.Instance().GetDeviceIp(mDeviceID);
				LG.i("VideoClientHandler device available now.");
				break;
			}
		}
	}

	public synchronized void start(String destId, String destIp, int port, Surface surface) {

		if (destIp == null || destId == null) {
		    return;
		}

		// A repeat call for the current device (matched case-insensitively) does nothing, while a
		// different device replaces the current target.
		if (mDeviceID != null && mDeviceID.equalsIgnoreCase(destId)) {
            return;
        }
		
		LG.d("VideoClientHandler start. ip = " + destIp + " id = " + destId + " port = " + port);

		mDeviceID = destId;
		mIp = destIp;
		mPort = port;
		VideoMediaDecoder.Instance().setSurface(surface);
		
		startSocket();
		
	}

	private void startSocket() {

	    if (mIp == null) {
	        return;
	    }

		// Any existing connection is dropped first, and closeSocket then waits 500 ms.
		closeSocket();

		// Connecting runs on its own thread because the waits below can block for a long time and
		// start holds the lock.
		Thread t = new Thread(){
			public void run(){
	    		while(mIp != null) {
	                try {
	                	waitWifiConnected();
		    			waitDeviceAvailable();

	                	if (mIp != null) {
							// A failed connect throws, and the catch below retries after one
							// second until it succeeds or mIp becomes null.
							mNbc = new NonBlockingConnection(mIp, mPort, Instance());
			                // Autoflush is off, so writes are buffered until the timer task calls
			                // flush.
			                mNbc.setAutoflush(false);
			                mNbc.setConnectionTimeoutMillis(Constants.CONNECT_TIMEOUT);
			                mNbc.setIdleTimeoutMillis(Constants.IDLE_TIMEOUT);
			                break;
	                	}
	                } catch (Exception e) {
	                	mNbc = null;
	                    e.printStackTrace();
	                    LG.e("client create socket to connect to server socket exception " +e.getMessage());

	                    try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
	                }
	    		} 
			}
		};
		
		t.start();
	
	}

	private synchronized void closeSocket() {

		if (mNbc != null) {
			try {
				mNbc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		mNbc = null;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public synchronized void stop() {

    	LG.i("VideoClientHandler stop.");

		// Clearing mIp first ends the connect thread and both wait loops.
		mDeviceID = null;
		mIp = null;
		mPort = 0;

		synchronized (queue) {
    		queue.clear();
		}

		try {
	    	if (timer != null) {
	    		timer.cancel();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
	    try {
	    	if (mNbc != null) {
	    		mNbc.close();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

	    try {
	    	VideoMediaDecoder.Instance().stopDecode();
    	} catch (Exception e) {
    		e.printStackTrace();
			LG.e("client stopDecode exception "+e.getMessage());
    	}
		
		timer = null;
		mNbc = null;

	}
	
	public void send(String data) {
		synchronized (queue) {
			if (queue.offer(data)) {
				LG.i("queue data success.");
			} else {
				LG.i("queue data failed.");
			}
		}
	}

	@Override
	public boolean onConnect(final INonBlockingConnection nbc) throws IOException, BufferUnderflowException, MaxReadSizeExceededException {
		LG.d("onConnect------------");
		// Resetting the idle clock here keeps a new connection from being closed at once because
		// of an old timestamp.
		dt = System.currentTimeMillis();
 
		if (timer == null) {
			timer = new Timer();
		}

	    TimerTask task = new TimerTask() {
	        @Override
	        public void run() {
	            try {
	            	
	            	nbc.resetToWriteMark();
	            	int size = queue.size();
	        		// A heartbeat is sent only on a tick with an empty queue and at least 3 s
	        		// after the last one; for example, with the last one at 10,000 ms, a tick at
	        		// 13,001 ms sends another.
	        		if (size > 0) {
	        			while (queue.size() > 0) {
	        				String data = null;
		        			synchronized (queue) {
		        				data = queue.poll();
		        			}
		        			if (data != null) {
		                        nbc.markWritePosition();
		                        nbc.write(data);
		                        // Each message is ended with "|" so the receiver can split the
		                        // stream.
		                        nbc.write("|");
		                        nbc.flush();
		        			}
	        			}
		        	} else {
		        		if (System.currentTimeMillis() - ct > 3000) {
		                    nbc.markWritePosition();
		                    nbc.write(Constants.HEART_BEAT);
		                    nbc.write("|");
		                    nbc.flush();
		                    ct = System.currentTimeMillis();
		        		}
		        	}

		        	long t = System.currentTimeMillis();
		        	// If nothing has arrived for IDLE_TIMEOUT ms, the connection is closed, and
		        	// onDisconnect then reconnects.
		        	if (t - dt > Constants.IDLE_TIMEOUT) {
	                    LG.d("onIdleTimeout------------.closeSocket");
	                    dt = System.currentTimeMillis();
                        nbc.close();
		        	}
	            } catch (BufferOverflowException e) {
	        		e.printStackTrace();
	        	} catch (Exception e) {
	        		LG.e("timer exception."+e.getMessage());
	        		e.printStackTrace();
	        	}
	        }
	    };
	
	    // The task first runs after 100 ms and then every 10 ms.
	    timer.scheduleAtFixedRate(task, 100, 10);
	    
		return true;
	}

	@Override
	public boolean onDisconnect(final INonBlockingConnection nbc) throws IOException {
		LG.d("onDisconnect------------");
		// Cancelling the timer stops the old task from writing to this connection; after stop,
		// startSocket returns at once because mIp is null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		startSocket();
		
		return true;
	}

	@Override
	public boolean onData(final INonBlockingConnection nbc) throws IOException, BufferUnderflowException, ClosedChannelException, MaxReadSizeExceededException {
		dt = System.currentTimeMillis();
		try {
			// Rewinds to the start of a frame left unfinished by an earlier call, then marks it
			// again so that a short read can rewind next time.
			nbc.resetToReadMark();
			nbc.markReadPosition();

	        // The header is 32 bytes: type, presentation time (8 bytes), then offset, flags,
	        // payload size, width and height (4 bytes each).
	        int int_type = nbc.readInt();
	        long long_time = nbc.readLong();
	        int int_offset = nbc.readInt();
	        int int_flags = nbc.readInt();
	        int int_size = nbc.readInt();
	        int int_w = nbc.readInt();
	        int int_h = nbc.readInt();
        	// If the payload has not fully arrived, the read mark stays and the next onData reads
        	// the frame again from its header.
        	if (nbc.available() >= int_size) {
        		ByteBuffer byteBuffer = ByteBuffer.wrap(nbc.readBytesByLength(int_size));
        		// Dropping the mark once the whole frame is consumed makes the next call start at
        		// the next frame.
        		nbc.removeReadMark();
        		// Payloads of other types are read and then discarded.
        		if (int_type == Constants.TYPE_VIDEO) {
        			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        			info.set(int_offset, int_size, long_time, int_flags);
        			
        			VideoMediaDecoder.Instance().setData(byteBuffer, info, int_w, int_h);
        		}
            }
			
		} catch (BufferUnderflowException e) {
			// incomplete frame; wait for more data
		} catch (Exception e) {
			LG.e("client ondata exception "+e.getMessage());
		}
		
		return true;
	}

	@Override
	public boolean onConnectionTimeout(final INonBlockingConnection nbc) throws IOException {
		LG.d("onConnectionTimeout---------------- ");
		return true;
	}

	@Override
	public boolean onIdleTimeout(INonBlockingConnection nbc) throws IOException {
		// Returns true to report the event as handled; the idle close is done by the timer task
		// instead.
		LG.d("onIdleTimeout------------.");
		return true;
	}
	
}
