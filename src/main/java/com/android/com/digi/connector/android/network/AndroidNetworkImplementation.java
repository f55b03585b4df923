/*
 * Answers the connector's network questions from Android system services and NetworkUtils, and
 * opens plain or SSL sockets to the server. Where a value can't be read it falls back: NO_MAC for
 * the address, DEFAULT_LINK_SPEED for the speed and DEFAULT_PHONE_NUMBER for the number.
 */
package com.android.com.digi.connector.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.android.com.digi.connector.android.utils.NetworkUtils;
import com.android.com.digi.connector.core.network.INetworkImplementation;
import com.android.com.digi.connector.core.network.ISocket;
import com.android.com.digi.connector.core.network.MacAddress;
import com.android.com.digi.connector.core.utils.HexUtils;

/**
 * The network of an Android device.
 */
public class AndroidNetworkImplementation implements INetworkImplementation {

	// Reported when the device has no MAC address to read.
	private static final String NO_MAC = "00:00:00:00:00:00";

	private final Context context;

	public AndroidNetworkImplementation(Context context) {
		this.context = context;
	}

	@Override
	public int getActiveNetwork() {
		return NetworkUtils.getNetworkConnectionType(context);
	}

	@Override
	public String getLocalIpAddress() {
		return NetworkUtils.getLocalIpAddress();
	}

	@Override
	public MacAddress getPrimaryMac() {
		MacAddress mac = NetworkUtils.getPrimaryMac(context);
		// A null from NetworkUtils becomes NO_MAC, so this method never returns null.
		return mac != null ? mac : new MacAddress(NO_MAC);
	}

	@Override
	public byte[] getPPPLinkSpeed() {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No capabilities for the active network gives DEFAULT_LINK_SPEED. Otherwise Kbps times
		// 1000L gives bits per second in long arithmetic: 54000 Kbps becomes 54,000,000, which
		// HexUtils packs into 4 bytes.
		NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
		if (capabilities == null)
			return DEFAULT_LINK_SPEED;
		// Bits per second.
		return HexUtils.longTo4ByteArray(capabilities.getLinkDownstreamBandwidthKbps() * 1000L);
	}

	@Override
	public byte[] getPPPPhoneNumber() {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = null;
		// getLine1Number throws SecurityException without the phone permission; catching it leaves
		// number null.
		try {
			number = tm.getLine1Number();
		} catch (SecurityException e) {
			// Without the phone permission the number is unknown.
		}
		// A null or empty number gives DEFAULT_PHONE_NUMBER; otherwise the number's bytes in the
		// platform default charset.
		return number == null || number.length() == 0 ? DEFAULT_PHONE_NUMBER : number.getBytes();
	}

	@Override
	public boolean internetAvailable() {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = cm.getActiveNetwork();
		// Only checks that an active network exists, not that it actually reaches the internet.
		return network != null;
	}

	/**
	 * The SSL socket gets the context as well; the plain socket below does not.
	 */
	@Override
	public ISocket getSSLSocket(String remoteHost, int port) throws Exception {
		return new AndroidSSLSocket(context, remoteHost, port);
	}

	@Override
	public ISocket getSocket(String remoteHost, int port) throws Exception {
		return new AndroidSocket(remoteHost, port);
	}
}
