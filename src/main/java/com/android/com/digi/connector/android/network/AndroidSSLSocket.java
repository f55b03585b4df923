package com.android.com.digi.connector.android.network;

import android.content.Context;
import android.net.TrafficStats;

import com.android.com.digi.connector.core.network.ISocket;

import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/**
 * This class is the Android implementation of the {@link ISocket} interface
 * with a {@link SSLSocket}.
 * 
 */
public class AndroidSSLSocket implements ISocket {

	// Constants.
	// Tag to track sockets within a given thread.
	private static final int THREAD_STATS_TAG = AndroidSocket.class.getName()
			.hashCode();

	// Variables.
	private String host;
	private int port;
	private Context context;
	private SSLSocket socket;

	/**
	 * Class constructor. Instantiates a new {@code AndroidSSLSocket} with
	 * the given parameters.
	 * 
	 * @param context
	 *            Android context.
	 * @param host
	 *            The host to which this socket should connect.
	 * @param port
	 *            The port number to which this socket should connect.
	 */
	public AndroidSSLSocket(Context context, String host, int port) {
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
			// Clears the tag that was set on the thread when the socket was created.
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
		// The socket is created by whichever stream getter runs first. A socket closed underneath
		// is replaced with a new connection.
		if (socket == null || socket.isClosed())
			instanceSSLSocket();

		return socket.getInputStream();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.com.digi.connector.core.network.ISocket#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws Exception {
		if (socket == null || socket.isClosed())
			instanceSSLSocket();

		return socket.getOutputStream();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.com.digi.connector.core.network.ISocket#isClosed()
	 */
	@Override
	public boolean isClosed() {
		// Reports only whether close() was called here. A socket closed by the peer still counts
		// as open.
		return (socket == null);
	}

	public SSLSocket getSocketConnection() {
		return socket;
	}

	/**
	 * Initializes a new {@code SSLSocket} with the given parameters.
	 * 
	 * @throws Exception
	 *             if an error occurs while creating or connecting the socket.
	 */
	private void instanceSSLSocket() throws Exception {
		// The tag is set before the socket is created, so its traffic is attributed to this tag.
		TrafficStats.setThreadStatsTag(THREAD_STATS_TAG);
		socket = SSLSupport.getSSLSocket(context, host, port);
		
		// Disables Nagle's algorithm so small messages are sent without delay.
		socket.setTcpNoDelay(true);
	}
}
