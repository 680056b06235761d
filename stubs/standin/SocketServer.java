/*
 * Stand-in for the command socket server (TCP port 56801, the AIRCMD server of the login reply),
 * which can't be had here. It listens on loopback, takes the app's connections (RemoteSocketService
 * in the foreground, MessageService in the background), reads the command frames uwtSdk.exe_oper
 * builds, keeps each device's state, and answers every command with a 10005 status frame that
 * echoes the command's sn. Keep-alives, alarm acks and a muted device's commands get no answer.
 * It never closes a connection itself. A caller can push an alarm or a business message to every
 * connected app, deliver a command from elsewhere (the cloud) to a device, mute a device, and read
 * a device's state. The frame format is uwtSdk's (see the top of that file).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galdarix.internet.conditioner.v2.jni.uwtSdk;

public class SocketServer {
	public static final int PORT = 56801;

	/** A device's state as it starts: an air conditioner switched off, 26 degrees, auto mode and wind. */
	private static final String[][] AC_START = { { "20e001", "30e001" }, { "20e002", "26" }, { "20e004", "30e0W6" },
			{ "20e005", "30e001" }, { "20e007", "30e0M1" }, { "20e006", "30e001" }, { "20e00a", "30e001" },
			{ "20e00b", "30e001" }, { "20e00c", "30e001" }, { "20e00d", "30e001" }, { "20e00e", "30e001" },
			{ "20e00o", "30e001" }, { "20e00q", "30e001" }, { "20e009", "30e001" }, { "60e003", "27" } };
	/** A purifier switched off, child lock and humidifier off, auto wind, mode off. */
	private static final String[][] PURIFIER_START = { { "221002", "221002" }, { "221003", "321001" },
			{ "221004", "221004" }, { "221006", "221006" }, { "221008", "321001" }, { "221009", "321001" },
			{ "22100a", "321001" }, { "22100b", "321002" }, { "621006", "321001" }, { "621007", "321001" } };
	/** Purifier keys that come in pairs: setting one drops the other (on/off, lock, humidifier). */
	private static final String[][] PAIRS = { { "221001", "221002" }, { "221004", "221005" }, { "221006", "221007" } };

	private ServerSocket server;
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final Map<String, LinkedHashMap<String, String>> devices = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	private final List<String> sessions = new CopyOnWriteArrayList<String>();
	private final List<uwtSdk.Frame> commands = new CopyOnWriteArrayList<uwtSdk.Frame>();
	/** Devices that take commands but answer none (macs). */
	private final java.util.Set<String> muted = java.util.concurrent.ConcurrentHashMap.newKeySet();

	private class Connection implements Runnable {
		final Socket socket;
		final OutputStream out;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				InputStream in = socket.getInputStream();
				for (byte[] bytes; (bytes = uwtSdk.readFrame(in)) != null;) {
					uwtSdk.Frame frame = uwtSdk.decodeFrame(bytes);
					if (frame.session.length() > 0 && !sessions.contains(frame.session)) {
						sessions.add(frame.session);
					}
					if (frame.type == uwtSdk.TYPE_COMMAND) {
						commands.add(frame);
						byte[] reply = answer(frame.mac, frame.text(), frame.sn);
						if (reply != null) {
							send(reply);
						}
					}
				}
			} catch (IOException e) {
				// the app went away
			} finally {
				connections.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		synchronized void send(byte[] frame) throws IOException {
			out.write(frame);
			out.flush();
		}
	}

	public SocketServer start() throws IOException {
		return start(PORT);
	}

	public SocketServer start(int port) throws IOException {
		server = new ServerSocket(port, 50, CloudServer.loopback(AccountApi.SOCKET_HOST));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Connection c = new Connection(server.accept());
					connections.add(c);
					Thread t = new Thread(c, "standin-socket-" + c.socket.getPort());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed, or one failed accept
				}
			}
		}, "standin-socket-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
		for (Connection c : connections) {
			c.socket.close();
		}
	}

	/** Applies a command to the device's state; its status frame with this sn, or null for an alarm ack or a muted device. */
	private synchronized byte[] answer(String mac, String cmd, int sn) {
		if (cmd.contains("ZX")) {
			return null;
		}
		LinkedHashMap<String, String> state = devices.get(mac);
		if (state == null) {
			state = startState(isPurifierCommand(cmd));
			devices.put(mac, state);
		}
		for (Map.Entry<String, String> e : uwtSdk.parseCommand(cmd).entrySet()) {
			if (e.getValue().isEmpty()) {
				continue;
			}
			for (String[] pair : PAIRS) {
				if (pair[0].equals(e.getKey()) || pair[1].equals(e.getKey())) {
					state.remove(pair[0]);
					state.remove(pair[1]);
				}
			}
			state.put(e.getKey(), e.getValue());
		}
		return muted.contains(mac) ? null : uwtSdk.buildStatusFrame(mac, sn, state);
	}

	/**
	 * A command that reaches the device from elsewhere (the cloud): the device applies it and
	 * reports its status with this sn to every connected app. Returns how many apps got it.
	 */
	public int deliver(String mac, String cmd, int sn) {
		byte[] status = answer(mac, cmd, sn);
		return status == null ? 0 : pushAll(status);
	}

	/** A muted device still takes commands (its state changes) but answers none, until unmuted. */
	public void mute(String mac, boolean mute) {
		if (mute) {
			muted.add(mac);
		} else {
			muted.remove(mac);
		}
	}

	private static boolean isPurifierCommand(String cmd) {
		return cmd.startsWith("0000") || cmd.startsWith("221") || cmd.startsWith("621");
	}

	private static LinkedHashMap<String, String> startState(boolean purifier) {
		LinkedHashMap<String, String> state = new LinkedHashMap<String, String>();
		for (String[] kv : purifier ? PURIFIER_START : AC_START) {
			state.put(kv[0], kv[1]);
		}
		return state;
	}

	/** Makes a device known (in its start state) before the app sends it anything. */
	public synchronized void addDevice(String mac, boolean purifier) {
		if (!devices.containsKey(mac)) {
			devices.put(mac, startState(purifier));
		}
	}

	/** A copy of a device's state (key to value, e.g. "20e001" to "30e002"), or null if unknown. */
	public synchronized Map<String, String> state(String mac) {
		LinkedHashMap<String, String> state = devices.get(mac);
		return state == null ? null : new LinkedHashMap<String, String>(state);
	}

	/** One value of a device's state, or null. */
	public synchronized String state(String mac, String key) {
		LinkedHashMap<String, String> state = devices.get(mac);
		return state == null ? null : state.get(key);
	}

	/** Pushes an alarm (10005 ALARM) for a device to every connected app; no codes means the alarm is cleared. */
	public int pushAlarm(String mac, String... codes) {
		return pushAll(uwtSdk.buildAlarmFrame(mac, 0, Arrays.asList(codes)));
	}

	/** Pushes a business message (10008) to every connected app, e.g. "M0002,<mac>" or "offline<MAC>". */
	public int pushMessage(String text) {
		return pushAll(uwtSdk.buildBusinessFrame(text));
	}

	private int pushAll(byte[] frame) {
		int sent = 0;
		for (Connection c : connections) {
			try {
				c.send(frame);
				sent++;
			} catch (IOException e) {
				// that app went away
			}
		}
		return sent;
	}

	/** How many app connections are open now. */
	public int connectionCount() {
		return connections.size();
	}

	/** The sessions seen in the frames the apps sent (keep-alives and commands), oldest first. */
	public List<String> sessions() {
		return new ArrayList<String>(sessions);
	}

	/** The command frames received, oldest first (mac, session, sn, and text()). */
	public List<uwtSdk.Frame> commands() {
		return new ArrayList<uwtSdk.Frame>(commands);
	}

	public static void main(String[] args) throws Exception {
		new SocketServer().start();
		System.out.println("command socket stand-in on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}
}
