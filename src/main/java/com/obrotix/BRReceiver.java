/*
 * Listens for UDP datagrams on a LAN port and parses each one from JSON into a BRMsg. It tracks
 * devices by the message's data field, together with the time each was last heard. A periodic
 * timer drops entries older than the broadcast timeout and reports them to registered IBRReceiver
 * listeners through onRemove, then reports every remaining device through onReceive. init starts
 * the timer and the receive loop; stop clears isRunning, closes the sockets and cancels the timer;
 * wifiStateChanged calls one or the other while the receiver is not closed. The two maps and the
 * listener list are shared by the socket thread, the timer thread and outside callers.
 */
package com.obrotix;

import com.util.JsonUtils;
import com.util.LG;
import com.util.NetworkConnectChangedReceiver;
import com.vallaria.icontrol.client.Constants;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接收局域网内的设备广播信息.
 */
public class BRReceiver {
	/**
	 * Runs the blocking socket receive loop and the asynchronous onClear notifications.
	 */
	public static final ExecutorService POOL = Executors.newFixedThreadPool(2);
	/**
	 * Static and shared by every instance; addReceivers leaves at most one listener in it, and
	 * each iteration locks on the list itself.
	 */
	private static Vector<IBRReceiver> mReceivers = new Vector<IBRReceiver>();

	private static BRReceiver instance = null;
	/**
	 * Gates both receive loops; once it is false, each loop exits after its current receive
	 * returns or throws.
	 */
	private boolean isRunning = false;
	/**
	 * Stays true until the first init and again after close, so wifiStateChanged ignores network
	 * changes while closed.
	 */
	private boolean isClosed = true;
	DatagramSocket brSocket = null;
	MulticastSocket multiSocket = null;

	/**
	 * Keyed by device id, which is BRMsg.data; the value is the last-seen time in milliseconds.
	 */
	private ConcurrentHashMap<String, Long> id_ts_Map = new ConcurrentHashMap<String, Long>();
	/**
	 * Latest message per device id; entries are added and removed together with id_ts_Map.
	 */
	private ConcurrentHashMap<String, BRMsg> id_msg_Map = new ConcurrentHashMap<String, BRMsg>();
	private Timer checkTimer = null;

	private BRReceiver() {
	}

	/**
	 * Creates and starts the receiver lazily. After close sets instance to null, the next call
	 * builds and starts a fresh receiver.
	 */
	public static BRReceiver Instance() {
		if (instance == null) {
			LG.d("BRReceiver create-----------------------------------");
			instance = new BRReceiver();
			instance.init();
		}
		return instance;
	}

	private void checkTimer() {
		LG.d("BRReceiver checkTimer start -----------------------------------");
		if (checkTimer == null) {
			checkTimer = new Timer();
		}
		// Created once and captured by the task; each run drains it completely, so ids never carry
		// over to the next tick.
		final Queue<String> removeList = new LinkedList<String>();
		// The first check runs after 1000 ms, then every Constants.BROADCAST_CHECK_TIMER ms. A
		// device is dropped on the first tick after its last message is older than
		// BROADCAST_TIMEOUT.
		checkTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Any exception ends only this run; the Timer thread survives and fires again next
				// period.
				try {
					Set<Entry<String, Long>> set = id_ts_Map.entrySet();
					for (Entry<String, Long> entry : set) {
						String id = entry.getKey();
						long timestamp = entry.getValue();
						if (System.currentTimeMillis() - timestamp > Constants.BROADCAST_TIMEOUT) {
							LG.d("remove timeout device. ip = " + id_msg_Map.get(id).ip + " id = " + id);
							removeList.offer(id);
						}
					}
					// Stale ids are removed in a second pass after the scan. Listeners get
					// onRemove before the entries leave both maps.
					while (removeList.size() > 0) {
						String id = removeList.poll();
						BRMsg brMsg = id_msg_Map.get(id);
						synchronized (mReceivers) {
							for (IBRReceiver receiver : mReceivers) {
								receiver.onRemove(brMsg);
							}
						}
						id_ts_Map.remove(id);
						id_msg_Map.remove(id);
					}

					// Every device still present is reported again on each tick, so listeners see
					// repeated onReceive calls for the same device, not only when it first
					// appears.
					set = id_ts_Map.entrySet();
					for (Entry<String, Long> entry : set) {
						String id = entry.getKey();
						BRMsg brMsg = id_msg_Map.get(id);
						synchronized (mReceivers) {
							for (IBRReceiver receiver : mReceivers) {
								receiver.onReceive(brMsg);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 1000, Constants.BROADCAST_CHECK_TIMER);
	}

	public void wifiStateChanged() {
		if(!isClosed) {
			LG.i("BRReceiver wifiStateChanged.");
			// A disconnect stops listening, forgets all devices and notifies listeners
			// asynchronously. A connect calls init, which does nothing if the receiver is already
			// running.
			if (!NetworkConnectChangedReceiver.isWifiConnected) {
				stop();
				LG.i("Wifi disconnected. BRReceiver clear ip list.");
				id_ts_Map.clear();
				id_msg_Map.clear();
				onClearMsg();
			} else {
				init();
			}
		}
	}

	/**
	 * A null id yields false rather than a map lookup.
	 */
	public boolean isDeviceAvailable(String id) {
		return id != null ? id_msg_Map.containsKey(id) : false;
	}

	/**
	 * Returns null for a null id or an unknown device.
	 */
	public String GetDeviceIp(String id) {
		BRMsg msg = id != null ? id_msg_Map.get(id) : null;
		return msg != null ? msg.ip : null;
	}

	/**
	 * The isRunning guard means repeated calls while running never start a second timer or receive
	 * loop.
	 */
	public synchronized void init() {
		if (!isRunning) {
			LG.d("BRReceiver init-----------------------------------");
			isRunning = true;
			isClosed = false;
			checkTimer();
			brSocketThread();
		} else {
			LG.d("BRReceiver isRunning.init return-----------------------------------");
		}
	}

	/**
	 * Binds the broadcast socket, retrying until it succeeds or stop is called, then receives
	 * until isRunning turns false, and finally closes the socket.
	 */
	private synchronized void brSocketThread() {
		LG.d("brSocket thread start-----------------------------------");
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				DatagramPacket dp = null;
				InetAddress destAddress = null;
				// One buffer is reused for every datagram; bytes beyond 1024 in a datagram are
				// dropped by receive.
				byte[] buf = new byte[1024];

				// Closes any socket left from an earlier run before binding again.
				if (brSocket != null) {
					try {
						brSocket.close();
					} catch (Exception e) {
						System.out.println(e);
					}
					brSocket = null;
				}
				// A BindException (port already in use) switches to brport2 for the next attempt;
				// other failures retry the same port. Retries follow at once, with no delay.
				int port = Constants.brport;
				while (isRunning) {
					try {
						destAddress = InetAddress.getByName(Constants.BROADCASTIP);
						brSocket = new DatagramSocket(port);
						// receive overwrites the packet's address and port, so only the buffer and
						// length matter here.
						dp = new DatagramPacket(buf, buf.length, destAddress, port);
						break;
					} catch (Exception e) {
						LG.d("brSocket init failed-----------------------------------" + e.toString());
						System.out.println(e);
						if (e instanceof BindException) {
							port = Constants.brport2;
						}
					}
				}
				LG.d("brSocket init success-----------------------------------");
				// Each call blocks in receive. Closing the socket from stop makes receive throw,
				// which ends the blocking so the loop can see isRunning false.
				while (isRunning) {
					onReceiveMessage(brSocket, dp, buf);
				}

				if (brSocket != null) {
					try {
						brSocket.close();
					} catch (Exception e) {
						System.out.println(e);
					}
					brSocket = null;
				}
				LG.d("brSocket thread exit......................................");
			}
		});
	}

	/**
	 * Any exception, including a receive on a closed socket or an unparsable payload, is printed
	 * and swallowed so the calling loop keeps going.
	 */
	private void onReceiveMessage(DatagramSocket brSocket, DatagramPacket dp, byte[] buf) {
		try {
			brSocket.receive(dp);
			// Only the received length is decoded, using the platform default charset.
			String str = new String(buf, 0, dp.getLength());
			BRMsg broadcastMsg = JsonUtils.getObject(str, BRMsg.class);
			// Only type 1 touches the maps: a repeat announcement for the same data replaces the
			// stored message and refreshes its timestamp. Other types leave both maps unchanged.
			if (broadcastMsg.msgType == 1) {
				id_ts_Map.put(broadcastMsg.data, System.currentTimeMillis());
				id_msg_Map.put(broadcastMsg.data, broadcastMsg);
			} else if (broadcastMsg.msgType == 0) {
				if (id_msg_Map.containsKey(broadcastMsg.data)) {
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Same receive pattern as brSocketThread, but on a multicast socket that joins the
	 * MutiBROADCASTIP group on mutiport, runs on its own thread, and feeds the same maps.
	 */
	private synchronized void multiBrSocketThread() {
		LG.d("multiSocket thread start-----------------------------------");
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramPacket multidp = null;
				InetAddress multidestAddress = null;
				byte[] multibuf = new byte[1024];
				// 此处先尝试关闭之前打开的socket
				if (multiSocket != null) {
					try {
						multiSocket.leaveGroup(multidestAddress);
					} catch (Exception e) {
						LG.d(e.getLocalizedMessage());
						System.out.println(e);
					}
					try {
						multiSocket.close();
					} catch (Exception e) {
						System.out.println(e);
					}
					multiSocket = null;
				}
				while (isRunning) {
					try {
						multidestAddress = InetAddress.getByName(Constants.MutiBROADCASTIP);
						multiSocket = new MulticastSocket(Constants.mutiport);

						multiSocket.joinGroup(multidestAddress);
						
						multidp = new DatagramPacket(multibuf, multibuf.length, multidestAddress, Constants.mutiport);
						LG.d("multidp. ip = " + Constants.MutiBROADCASTIP + ",mutiport" + Constants.mutiport);
						break;
					} catch (Exception e) {
						LG.d(e.getLocalizedMessage());
						System.out.println(e);
					}
				}

				LG.d("multiSocket joinGroup success-----------------------------------");

				while (isRunning) {
					onReceiveMessage(multiSocket, multidp, multibuf);
				}

				if (multiSocket != null) {
					try {
						multiSocket.leaveGroup(multidestAddress);
					} catch (Exception e) {
						LG.d(e.getLocalizedMessage());
						System.out.println(e);
					}
					try {
						multiSocket.close();
					} catch (Exception e) {
						System.out.println(e);
					}
					multiSocket = null;
				}
				LG.d("multiSocket thread exit......................................");
			}
		}).start();
	}

	/**
	 * isRunning is cleared before the sockets are closed, so loops unblocked by the close exit
	 * instead of receiving again. Known devices are not cleared here.
	 */
	private synchronized void stop() {
		LG.d("BRReceiver stop......................................");
		isRunning = false;

		if (brSocket != null) {
			try {
				brSocket.close();
			} catch (Exception e) {
				System.out.println(e);
			}
			brSocket = null;
		}

		if (multiSocket != null) {
			try {
				InetAddress multidestAddress = InetAddress.getByName(Constants.MutiBROADCASTIP);
				multiSocket.leaveGroup(multidestAddress);
			} catch (Exception e) {
				LG.d(e.getLocalizedMessage());
				System.out.println(e);
			}
			try {
				multiSocket.close();
			} catch (Exception e) {
				System.out.println(e);
			}
			multiSocket = null;
		}

		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}
	/**
	 * Besides stopping, this marks the receiver closed and drops the singleton, so network changes
	 * are ignored and Instance() builds a new receiver.
	 */
	public synchronized void close() {
		LG.d("BRReceiver close......................................");
		stop();
		isClosed = true;
		instance = null;
	}

	/**
	 * onClear is delivered on the pool, so it may arrive after this method returns.
	 */
	private void onClearMsg() {
		LG.d("BRReceiver onClearMsg-----------------------------------");
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mReceivers) {
					for (IBRReceiver receiver : mReceivers) {
						receiver.onClear();
					}
				}
			}
		});
	}

	/**
	 * 添加接收者
	 * 
	 * @param receiver
	 */
	public void addReceivers(IBRReceiver receiver) {
		LG.d("BRReceiver addReceivers.");
		synchronized (mReceivers) {
			// Replaces any existing listener and forgets all known devices; the new listener
			// learns of devices again only as fresh type 1 broadcasts arrive.
			mReceivers.clear();
			mReceivers.add(receiver);
			id_ts_Map.clear();
			id_msg_Map.clear();
		}
	}

	public boolean isClosed() {
		return isClosed;
	}
}
