/*
 * Stand-in for the cloud server, for tests and the example on this machine only. It is not the
 * real server: it speaks the connector's protocol as this project's code writes and reads it,
 * takes one device at a time on 127.0.0.1 port 3197 (and 3199 with TLS when given a key store),
 * and does the real work of what it answers: it assigns device IDs, stores uploaded files under
 * its own folder, and sends device requests, file system, RCI, firmware and connection control
 * messages typed on its console (type "help"), printing every message that it receives.
 *
 * Run: java stubs/CloudServer.java [storage folder]
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {

	public static final int PORT = 3197;
	public static final int SECURE_PORT = 3199;

	public static final int MESSAGING = 0xC0, RCI = 0xA0, FIRMWARE = 0x70, CLIENT_LOOPBACK = 0xFF00,
			SERVER_LOOPBACK = 0xFF01, CONNECTION_CONTROL = 0xFFFF;
	static final int CHUNK = 1400, WINDOW = 16384, TIMEOUT = 20;

	/** Every message received, in readable form. */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/** Facility messages received, keyed by facility code, for facilities that answer asynchronously. */
	public final Map<Integer, BlockingQueue<byte[]>> facilityMessages = new HashMap<Integer, BlockingQueue<byte[]>>();
	/** Settings of the set-up: the device ID last seen and the keep-alive times the device asked for. */
	public volatile String deviceId;
	public volatile int serverKeepAlive, deviceKeepAlive, waitTimes;
	/** When set, a device that doesn't send this password gets a security failure. */
	public volatile String requiredPassword;
	/** The status that uploads are answered with (0 success). */
	public volatile int uploadStatus = 0;

	private final String host;
	private final File storage;
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final List<Thread> listenerThreads = new ArrayList<Thread>();
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
	private volatile Socket device;
	private volatile OutputStream out;
	private volatile boolean ready;
	private int nextTransaction = 0;
	// Transfers in progress, keyed by transaction ID and request flag.
	private final Map<String, Incoming> incoming = new HashMap<String, Incoming>();
	private final Map<String, long[]> acknowledged = new HashMap<String, long[]>();
	private final Map<Integer, CompletableFuture<byte[]>> replies = new HashMap<Integer, CompletableFuture<byte[]>>();
	private final ByteArrayOutputStream rciReply = new ByteArrayOutputStream();
	private volatile CompletableFuture<byte[]> rciFuture;
	private volatile boolean rciCompressed;
	private volatile CompletableFuture<byte[]> loopbackFuture;

	public CloudServer(String host, File storage) {
		this.host = host;
		this.storage = storage;
		for (int code : new int[] {FIRMWARE, CONNECTION_CONTROL})
			facilityMessages.put(code, new LinkedBlockingQueue<byte[]>());
	}

	/** Listens on port 3197, and on 3199 with TLS when a key store is given. */
	public CloudServer start(KeyStore keyStore, char[] password) throws Exception {
		listen(new ServerSocket(PORT, 5, InetAddress.getByName(host)));
		if (keyStore != null) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			listen(tls.getServerSocketFactory().createServerSocket(SECURE_PORT, 5, InetAddress.getByName(host)));
		}
		return this;
	}

	private void listen(final ServerSocket listener) {
		listeners.add(listener);
		Thread t = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					closeConnection();
					device = socket;
					out = socket.getOutputStream();
					print("Device connected from " + socket.getRemoteSocketAddress());
					serve(socket);
				} catch (IOException e) {
					// Closed.
				}
			}
		}, "CloudServer " + listener.getLocalPort());
		t.setDaemon(true);
		listenerThreads.add(t);
		t.start();
	}

	public void close() {
		closeConnection();
		for (ServerSocket listener : listeners) {
			try {
				listener.close();
			} catch (IOException e) {
				// Already closed.
			}
		}
		// A listener blocked in accept lets its port go only when its thread has left accept.
		for (Thread t : listenerThreads) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		timer.shutdownNow();
	}

	/** Closes the connection to the device. */
	public void closeConnection() {
		Socket socket = device;
		device = null;
		ready = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// Already closed.
			}
		}
	}

	/** Waits until a device has finished its set-up; false after the timeout. */
	public boolean awaitDevice(long seconds) {
		long deadline = System.currentTimeMillis() + seconds * 1000;
		while (!ready && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return ready;
	}

	private void print(String line) {
		System.out.println("[server] " + line);
		received.add(line);
	}

	// ---------------------------------------------------------------- frames

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int type = in.readUnsignedShort();
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				handleFrame(type, payload);
			}
		} catch (IOException e) {
			if (device == socket) {
				ready = false;
				print("Device disconnected");
			}
		}
	}

	private synchronized void writeFrame(int type, byte[] payload) throws IOException {
		if (out == null)
			throw new IOException("No device connected");
		byte[] frame = new byte[4 + payload.length];
		frame[0] = (byte)(type >> 8);
		frame[1] = (byte)type;
		frame[2] = (byte)(payload.length >> 8);
		frame[3] = (byte)payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		out.write(frame);
		out.flush();
	}

	/** Sends a message on a facility. */
	public void sendFacility(int facility, byte[] data) throws IOException {
		writeFrame(0x40, concat(new byte[] {0, 0, (byte)(facility >> 8), (byte)facility}, data));
	}

	private void handleFrame(int type, byte[] payload) throws IOException {
		switch (type) {
		case 0x04:
			print("Version " + hex(payload));
			writeFrame(0x10, new byte[0]);
			break;
		case 0x20:
			serverKeepAlive = number(payload);
			print("Server keep-alive " + serverKeepAlive + " s");
			final Socket socket = device;
			timer.scheduleAtFixedRate(() -> {
				try {
					if (device == socket)
						writeFrame(0x30, new byte[0]);
				} catch (IOException e) {
					// Gone.
				}
			}, serverKeepAlive, serverKeepAlive, TimeUnit.SECONDS);
			break;
		case 0x21:
			deviceKeepAlive = number(payload);
			print("Device keep-alive " + deviceKeepAlive + " s");
			break;
		case 0x22:
			waitTimes = number(payload);
			print("Wait times " + waitTimes);
			break;
		case 0x30:
			print("Keep-alive");
			break;
		case 0x40:
			if ((payload[0] & 0xFF) == 0x80)
				handleIdentity(payload);
			else
				handleFacility(number(new byte[] {payload[2], payload[3]}), java.util.Arrays.copyOfRange(payload, 4, payload.length));
			break;
		default:
			print("Unknown frame type " + type + ": " + hex(payload));
			closeConnection();
		}
	}

	private void handleIdentity(byte[] p) throws IOException {
		int i = 1;
		byte[] id = java.util.Arrays.copyOfRange(p, i + 1, i + 1 + (p[i] & 0xFF));
		i += 1 + id.length;
		byte[] vendor = java.util.Arrays.copyOfRange(p, i + 1, i + 1 + (p[i] & 0xFF));
		i += 1 + vendor.length;
		String url = string(p, i);
		i += 2 + number(new byte[] {p[i], p[i + 1]});
		String deviceType = string(p, i);
		i += 2 + number(new byte[] {p[i], p[i + 1]});
		int authorization = p[i++];
		String password = string(p, i);
		print("Identity: device ID " + (id.length == 0 ? "(none)" : hex(id)) + ", vendor ID " + hex(vendor) + ", URL " + url
				+ ", device type " + deviceType + ", authorization " + (authorization == 1 ? "basic" : "none"));
		if (requiredPassword != null && !requiredPassword.equals(password)) {
			writeFrame(0x40, new byte[] {(byte)0x85});
			return;
		}
		if (id.length == 0) {
			id = new byte[16];
			new Random().nextBytes(id);
			java.util.Arrays.fill(id, 0, 8, (byte)0);
			writeFrame(0x40, concat(new byte[] {(byte)0x81}, id));
		}
		deviceId = formatId(id);
		writeFrame(0x40, new byte[] {0});
	}

	private void handleFacility(int facility, byte[] data) throws IOException {
		switch (facility) {
		case MESSAGING:
			handleMessaging(data);
			break;
		case RCI:
			handleRci(data);
			break;
		case CLIENT_LOOPBACK:
			print("Client loopback: " + new String(data, StandardCharsets.ISO_8859_1));
			if (loopbackFuture != null)
				loopbackFuture.complete(data);
			break;
		case CONNECTION_CONTROL:
			print((data[0] == 5 ? "Connection report: " : data[0] == 4 ? "Redirect report: " : "Connection control: ") + hex(data));
			facilityMessages.get(facility).add(data);
			break;
		case FIRMWARE:
			print((data[0] == 0 ? "Firmware targets: " : "Firmware: ") + hex(data));
			facilityMessages.get(facility).add(data);
			break;
		default:
			print("Facility " + Integer.toHexString(facility) + ": " + hex(data));
		}
	}

	// ---------------------------------------------------------------- messaging

	private static class Incoming {
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		int service;
		boolean compressed;
		long acked;
	}

	private void handleMessaging(byte[] m) throws IOException {
		int opcode = m[0], flags = m[1];
		boolean request = (flags & 1) != 0, last = (flags & 2) != 0;
		int id = m.length > 3 ? number(new byte[] {m[2], m[3]}) : 0;
		String key = id + "/" + request;
		switch (opcode) {
		case 0:
			print("Messaging capabilities: " + hex(m));
			if ((flags & 1) != 0)
				sendFacility(MESSAGING, new byte[] {0, 0, 1, 0, 0, 0, (byte)(WINDOW >> 8), (byte)WINDOW, 1, (byte)0xFF, 0, 3, 0, 0, 0, 1, 0, 2});
			ready = true;
			break;
		case 1:
		case 2: {
			Incoming transfer;
			int start;
			synchronized (incoming) {
				if (opcode == 1) {
					transfer = new Incoming();
					transfer.service = number(new byte[] {m[4], m[5]});
					transfer.compressed = (m[6] & 0xFF) == 0xFF;
					incoming.put(key, transfer);
					start = 7;
				} else {
					transfer = incoming.get(key);
					start = 4;
				}
			}
			if (transfer == null) {
				print("Data for unknown transaction " + id);
				return;
			}
			transfer.data.write(m, start, m.length - start);
			if (last) {
				synchronized (incoming) {
					incoming.remove(key);
				}
				byte[] data = transfer.data.toByteArray();
				if (transfer.compressed)
					data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
				finishTransfer(id, request, transfer.service, data, transfer.compressed ? ", compressed" : "");
			} else if (transfer.data.size() - transfer.acked >= WINDOW / 2) {
				transfer.acked = transfer.data.size();
				sendFacility(MESSAGING, concat(new byte[] {3, (byte)(request ? 1 : 0), m[2], m[3]}, int4(transfer.acked), int4(WINDOW)));
			}
			break;
		}
		case 3:
			synchronized (acknowledged) {
				long[] ack = acknowledged.get(key);
				if (ack != null) {
					ack[0] = number(java.util.Arrays.copyOfRange(m, 4, 8));
					ack[1] = number(java.util.Arrays.copyOfRange(m, 8, 12));
					acknowledged.notifyAll();
				}
			}
			break;
		case 4: {
			print("Messaging error " + m[4] + " for transaction " + id);
			CompletableFuture<byte[]> reply;
			synchronized (replies) {
				reply = replies.remove(id);
			}
			if (reply != null)
				reply.completeExceptionally(new IOException("Messaging error " + m[4]));
			break;
		}
		default:
			print("Messaging: " + hex(m));
		}
	}

	private void finishTransfer(int id, boolean request, int service, byte[] data, String compressed) throws IOException {
		if (!request) {
			CompletableFuture<byte[]> reply;
			synchronized (replies) {
				reply = replies.remove(id);
			}
			print("Reply " + id + " (" + data.length + " bytes)");
			if (reply != null)
				reply.complete(data);
			return;
		}
		if (service == 1 && data.length > 0 && data[0] == 0)
			send(id, false, 1, handleUpload(data, compressed), false);
		else
			print("Unhandled request for service " + service);
	}

	private byte[] handleUpload(byte[] data, String compressed) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		in.readUnsignedByte();
		byte[] path = new byte[in.readUnsignedByte()];
		in.readFully(path);
		String contentType = "";
		boolean append = false;
		for (int count = in.readUnsignedByte(); count > 0; count--) {
			int parameter = in.readUnsignedByte();
			if (parameter == 0) {
				byte[] value = new byte[in.readUnsignedByte()];
				in.readFully(value);
				contentType = new String(value, StandardCharsets.ISO_8859_1);
			} else if (parameter == 2) {
				append = in.readUnsignedByte() == 1;
			} else {
				in.readUnsignedByte();
			}
		}
		byte[] content = in.readAllBytes();
		String name = new String(path, StandardCharsets.ISO_8859_1);
		print("Upload " + name + " (" + contentType + ", " + content.length + " bytes" + (append ? ", append" : "") + compressed + ")"
				+ (contentType.startsWith("text") ? ":\n" + new String(content, StandardCharsets.ISO_8859_1) : ""));
		File file = uploadedFile(name);
		if (uploadStatus != 0 || file.getCanonicalPath().indexOf(storage.getCanonicalPath()) != 0)
			return concat(new byte[] {1, (byte)(uploadStatus != 0 ? uploadStatus : 1)}, "Refused".getBytes());
		file.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(file, append)) {
			os.write(content);
		}
		return concat(new byte[] {1, 0}, "OK".getBytes());
	}

	/** Where an upload to the given path is kept. */
	public File uploadedFile(String path) {
		return new File(storage, path);
	}

	/** Sends a transfer in chunks, keeping the unacknowledged bytes inside the device's window. */
	private void send(final int id, final boolean request, final int service, final byte[] content, final boolean compress) {
		timer.execute(() -> {
			String key = id + "/" + request;
			try {
				byte[] data = compress ? deflate(content) : content;
				long[] ack = new long[] {0, 10240};
				synchronized (acknowledged) {
					acknowledged.put(key, ack);
				}
				int sent = 0;
				do {
					int length = Math.min(CHUNK, data.length - sent);
					synchronized (acknowledged) {
						while (sent + length - ack[0] > ack[1])
							acknowledged.wait(TIMEOUT * 1000L);
					}
					boolean last = sent + length == data.length;
					byte flags = (byte)((request ? 1 : 0) | (last ? 2 : 0));
					byte[] header = sent == 0 ? new byte[] {1, flags, (byte)(id >> 8), (byte)id, (byte)(service >> 8), (byte)service, (byte)(compress ? 0xFF : 0)}
							: new byte[] {2, flags, (byte)(id >> 8), (byte)id};
					sendFacility(MESSAGING, concat(header, java.util.Arrays.copyOfRange(data, sent, sent + length)));
					sent += length;
				} while (sent < data.length);
			} catch (Exception e) {
				print("Send failed: " + e);
			} finally {
				synchronized (acknowledged) {
					acknowledged.remove(key);
				}
			}
		});
	}

	/** Sends a request to a messaging service and returns the reply. */
	public byte[] request(int service, byte[] data, boolean compress) throws Exception {
		CompletableFuture<byte[]> reply = new CompletableFuture<byte[]>();
		int id;
		synchronized (replies) {
			id = nextTransaction++;
			replies.put(id, reply);
		}
		send(id, true, service, data, compress);
		return reply.get(TIMEOUT, TimeUnit.SECONDS);
	}

	/** Sends a device request and returns the reply: status byte, then the answer. */
	public byte[] deviceRequest(String target, byte[] payload) throws Exception {
		byte[] t = target.getBytes(StandardCharsets.ISO_8859_1);
		byte[] reply = request(1, concat(new byte[] {2, (byte)t.length}, t, new byte[] {0}, payload), false);
		return java.util.Arrays.copyOfRange(reply, 1, reply.length);
	}

	public byte[] echo(byte[] data) throws Exception {
		return request(0, data, false);
	}

	/** Sends a file system request (ls, get, put, rm as the device's service reads them). */
	public byte[] fileSystem(byte[] data) throws Exception {
		return request(2, data, false);
	}

	public byte[] clientLoopback(byte[] data) throws Exception {
		loopbackFuture = new CompletableFuture<byte[]>();
		sendFacility(CLIENT_LOOPBACK, data);
		return loopbackFuture.get(TIMEOUT, TimeUnit.SECONDS);
	}

	// ---------------------------------------------------------------- RCI

	private void handleRci(byte[] m) throws IOException {
		int opcode = m[0] & 0xFF;
		if (opcode == 0xB0) {
			print("RCI compression capability: " + hex(m));
			if (m[1] == 1)
				sendFacility(RCI, new byte[] {(byte)0xB0, 0, 1, (byte)0xFF});
			return;
		}
		if (opcode == 0xE0) {
			print("RCI error " + m[1]);
			if (rciFuture != null)
				rciFuture.completeExceptionally(new IOException("RCI error " + m[1]));
			return;
		}
		long size = 0;
		int start = 1;
		if (opcode == 4) {
			rciReply.reset();
			rciCompressed = (m[1] & 0xFF) == 0xFF;
			size = number(java.util.Arrays.copyOfRange(m, rciCompressed ? 6 : 2, rciCompressed ? 10 : 6));
			start = rciCompressed ? 10 : 6;
		}
		rciReply.write(m, start, m.length - start);
		if (opcode == 6 || (opcode == 4 && rciReply.size() >= size)) {
			byte[] reply = rciReply.toByteArray();
			if (rciCompressed)
				reply = new InflaterInputStream(new ByteArrayInputStream(reply)).readAllBytes();
			print("RCI reply: " + new String(reply, StandardCharsets.ISO_8859_1));
			if (rciFuture != null)
				rciFuture.complete(reply);
		}
	}

	/** Sends an RCI request and returns the reply. */
	public String rci(String xml, boolean compress) throws Exception {
		byte[] data = xml.getBytes(StandardCharsets.ISO_8859_1);
		byte[] payload = compress ? deflate(data) : data;
		byte[] header = compress ? concat(new byte[] {1, (byte)0xFF}, int4(data.length), int4(payload.length)) : concat(new byte[] {1, 0}, int4(data.length));
		rciFuture = new CompletableFuture<byte[]>();
		int first = Math.min(payload.length, 1400);
		sendFacility(RCI, concat(header, java.util.Arrays.copyOfRange(payload, 0, first)));
		for (int sent = first; sent < payload.length; sent += 1400) {
			int end = Math.min(payload.length, sent + 1400);
			sendFacility(RCI, concat(new byte[] {(byte)(end == payload.length ? 3 : 2)}, java.util.Arrays.copyOfRange(payload, sent, end)));
		}
		return new String(rciFuture.get(TIMEOUT, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
	}

	// ---------------------------------------------------------------- connection control

	public void disconnect() throws IOException {
		sendFacility(CONNECTION_CONTROL, new byte[] {0});
	}

	public void redirect(String... urls) throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		m.write(3);
		m.write(urls.length);
		for (String url : urls) {
			m.write(url.length() >> 8);
			m.write(url.length());
			m.write(url.getBytes(StandardCharsets.ISO_8859_1));
		}
		sendFacility(CONNECTION_CONTROL, m.toByteArray());
	}

	public void reboot() throws IOException {
		sendFacility(CONNECTION_CONTROL, new byte[] {6});
	}

	public void restrict(int level) throws IOException {
		sendFacility(CONNECTION_CONTROL, new byte[] {7, (byte)level});
	}

	/** Waits for the next message of a facility that is kept in facilityMessages. */
	public byte[] nextMessage(int facility) throws InterruptedException {
		return facilityMessages.get(facility).poll(TIMEOUT, TimeUnit.SECONDS);
	}

	// ---------------------------------------------------------------- helpers

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	static byte[] int4(long value) {
		return new byte[] {(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
	}

	static int number(byte[] b) {
		int value = 0;
		for (byte x : b)
			value = (value << 8) | (x & 0xFF);
		return value;
	}

	private static String string(byte[] p, int i) {
		return new String(p, i + 2, number(new byte[] {p[i], p[i + 1]}), StandardCharsets.ISO_8859_1);
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	static String formatId(byte[] id) {
		String h = hex(id);
		return h.substring(0, 8) + "-" + h.substring(8, 16) + "-" + h.substring(16, 24) + "-" + h.substring(24);
	}

	static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(data);
		}
		return out.toByteArray();
	}

	static byte[] fsPath(int opcode, String path, byte[] rest) {
		return concat(new byte[] {(byte)opcode}, path.getBytes(StandardCharsets.ISO_8859_1), new byte[] {0}, rest);
	}

	// ---------------------------------------------------------------- console

	public static void main(String[] args) throws Exception {
		File storage = new File(args.length > 0 ? args[0] : "target/cloud-server");
		KeyStore keyStore = null;
		File keyFile = new File("stubs/server.p12");
		if (keyFile.exists()) {
			keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyFile)) {
				keyStore.load(in, "changeit".toCharArray());
			}
		}
		CloudServer server = new CloudServer("127.0.0.1", storage).start(keyStore, "changeit".toCharArray());
		System.out.println("Cloud server stand-in on 127.0.0.1:" + PORT + (keyStore != null ? " and " + SECURE_PORT + " (TLS)" : "") + ", storage " + storage + ". Type help.");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			String[] w = line.trim().split(" ", 3);
			try {
				switch (w[0]) {
				case "request":
					byte[] answer = server.deviceRequest(w[1], w.length > 2 ? w[2].getBytes() : new byte[0]);
					System.out.println("Status " + answer[0] + ": " + new String(answer, 1, answer.length - 1));
					break;
				case "echo":
					System.out.println(new String(server.echo(line.substring(5).getBytes())));
					break;
				case "loopback":
					System.out.println(new String(server.clientLoopback(line.substring(9).getBytes())));
					break;
				case "serverloop":
					server.sendFacility(SERVER_LOOPBACK, line.substring(11).getBytes());
					break;
				case "ls":
					System.out.println(hex(server.fileSystem(fsPath(5, w[1], new byte[] {(byte)(w.length > 2 ? Integer.parseInt(w[2]) : 0)}))));
					break;
				case "get": {
					String[] a = line.trim().split(" ");
					long offset = a.length > 3 ? Long.parseLong(a[3]) : 0, length = a.length > 4 ? Long.parseLong(a[4]) : -1;
					byte[] reply = server.fileSystem(fsPath(1, a[1], concat(int4(offset), int4(length))));
					if (reply[0] == 2)
						Files.write(new File(a[2]).toPath(), java.util.Arrays.copyOfRange(reply, 1, reply.length));
					System.out.println(reply[0] == 2 ? "Saved " + (reply.length - 1) + " bytes to " + a[2] : hex(reply));
					break;
				}
				case "put": {
					String[] a = line.trim().split(" ");
					long offset = a.length > 3 ? Long.parseLong(a[3]) : 0;
					int flags = a.length > 4 && a[4].equals("truncate") ? 1 : 0;
					byte[] content = Files.readAllBytes(new File(a[1]).toPath());
					System.out.println(hex(server.fileSystem(fsPath(3, a[2], concat(new byte[] {(byte)flags}, int4(offset), content)))));
					break;
				}
				case "rm":
					System.out.println(hex(server.fileSystem(fsPath(7, w[1], new byte[0]))));
					break;
				case "rci":
					System.out.println(server.rci(line.substring(4).startsWith("@") ? new String(Files.readAllBytes(new File(line.substring(5)).toPath())) : line.substring(4), false));
					break;
				case "rciz":
					System.out.println(server.rci(line.substring(5), true));
					break;
				case "info":
					server.sendFacility(FIRMWARE, new byte[] {1, (byte)Integer.parseInt(w[1])});
					break;
				case "abort":
					server.sendFacility(FIRMWARE, new byte[] {7, (byte)Integer.parseInt(w[1]), (byte)(w.length > 2 ? Integer.parseInt(w[2]) : 0)});
					break;
				case "reset":
					server.sendFacility(FIRMWARE, new byte[] {10, (byte)Integer.parseInt(w[1])});
					break;
				case "download": {
					String[] a = line.trim().split(" ");
					System.out.println(server.download(Integer.parseInt(a[1]), new File(a[2]), a.length > 3 ? a[3] : a[2]));
					break;
				}
				case "disconnect":
					server.disconnect();
					break;
				case "redirect":
					server.redirect(line.substring(9).trim().split(" "));
					break;
				case "reboot":
					server.reboot();
					break;
				case "restrict":
					server.restrict(Integer.parseInt(w[1]));
					break;
				case "close":
					server.closeConnection();
					break;
				case "quit":
					server.close();
					return;
				default:
					System.out.println("Commands: request TARGET TEXT | echo TEXT | loopback TEXT | serverloop TEXT | ls PATH [HASH 0-3]"
							+ " | get PATH LOCALFILE [OFFSET LENGTH] | put LOCALFILE PATH [OFFSET [truncate]] | rm PATH | rci XML|@FILE | rciz XML"
							+ " | info TARGET | download TARGET LOCALFILE [NAME] | abort TARGET [REASON] | reset TARGET | disconnect | redirect URL [URL] | reboot | restrict 0-2 | close | quit");
				}
			} catch (Exception e) {
				System.out.println("Failed: " + e);
			}
		}
	}

	/**
	 * Downloads a file to a firmware target in blocks, each acknowledged, then completes it with
	 * the CRC32 of the content (or the given one). Returns the device's answers in readable form.
	 */
	public String download(int target, File file, String name) throws Exception {
		byte[] content = Files.readAllBytes(file.toPath());
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(content);
		return download(target, content, name, int4(crc.getValue()));
	}

	public String download(int target, byte[] content, String name, byte[] crc) throws Exception {
		BlockingQueue<byte[]> answers = facilityMessages.get(FIRMWARE);
		answers.clear();
		sendFacility(FIRMWARE, concat(new byte[] {3, (byte)target, 1, 0, 0, 0}, int4(content.length), ("\n\n" + name).getBytes()));
		byte[] answer = nextMessage(FIRMWARE);
		if (answer == null || answer[0] != 4 || answer[2] != 0)
			return "Download refused: " + (answer == null ? "no answer" : hex(answer));
		for (int offset = 0; offset < content.length; offset += 1024) {
			byte[] block = java.util.Arrays.copyOfRange(content, offset, Math.min(content.length, offset + 1024));
			sendFacility(FIRMWARE, concat(new byte[] {5, (byte)target, 1}, int4(offset), block));
			byte[] ack = nextMessage(FIRMWARE);
			if (ack == null || ack[0] != 6 || ack[6] != 0)
				return "Block at " + offset + " refused: " + (ack == null ? "no answer" : hex(ack));
		}
		sendFacility(FIRMWARE, concat(new byte[] {8, (byte)target}, int4(content.length), crc));
		byte[] complete = nextMessage(FIRMWARE);
		return complete == null ? "No answer to complete" : "Complete, status " + complete[10];
	}
}
