package com.android.com.digi.connector.android.network;

import android.net.TrafficStats;

import com.android.com.digi.connector.core.network.ISocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class is the Android implementation of the {@link ISocket} interface.
 * 
 */
public class AndroidSocket implements ISocket {

	// Constants.
	// Tag to track sockets within a given thread.
	private static final int THREAD_STATS_TAG = AndroidSocket.class.getName()
			.hashCode();

	// Variables.
	private String host;
	private int port;
	private Socket socket;

	/**
	 * Class constructor. Instantiates a new {@code AndroidSocket} with the
	 * given parameters.
	 * 
	 * @param host
	 *            The host to which this socket should connect.
	 * @param port
	 *            The port number to which this socket should connect.
	 */
	public AndroidSocket(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.com.digi.connector.core.network.ISocket#close()
	 */
	@Override
	public void close() throws Exception {
		if (socket != null) {
			socket.close();
			socket = null;
			TrafficStats.clearThreadStatsTag();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.com.digi.connector.core.network.ISocket#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws Exception {
		// Connects on first use, and again whenever the previous socket has been closed.
		if (socket == null || socket.isClosed()) {
			TrafficStats.setThreadStatsTag(THREAD_STATS_TAG);
			socket = new Socket(host, port);
		}

		return socket.getInputStream();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.com.digi.connector.core.network.ISocket#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws Exception {
		if (socket == null || socket.isClosed()) {
			TrafficStats.setThreadStatsTag(THREAD_STATS_TAG);
			socket = new Socket(host, port);

			// No-delay is applied only when this getter opens the connection.
			socket.setTcpNoDelay(true);
		}

		return socket.getOutputStream();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.com.digi.connector.core.network.ISocket#isClosed()
	 */
	@Override
	public boolean isClosed() {
		// Reports only whether close() was called here, not the state of the connection.
		return (socket == null);
	}

	public Socket getSocketConnection() {
		return socket;
	}
}
