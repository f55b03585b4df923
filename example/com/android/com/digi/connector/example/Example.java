/*
 * Runs the Android connector inside a Robolectric test on the JVM. It first makes sure the BC
 * security provider is registered, then builds the connector from the test application context and
 * points it at localhost. It registers a listener that prints every event and a device request
 * listener that answers with a short text. Both registrations happen before start, and stop is
 * called once the sleep ends.
 */
package com.android.com.digi.connector.example;

import android.content.Context;

import com.android.com.digi.connector.android.AndroidCloudConnector;
import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;
import com.android.com.digi.connector.core.events.EventsListener;
import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.events.RCIEvent;
import com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

/**
 * An app's part: creates the connector, prints its events, answers device requests and stays
 * connected until it is stopped (Ctrl+C, or after -Dexample.seconds). Runs under Robolectric,
 * against the stand-in server: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// Android has the BC provider that a secure connection needs built in; the JVM gets it here.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		// Robolectric's application stands in as the Android context from which the connector's
		// parts get system services and settings.
		Context context = RuntimeEnvironment.getApplication();
		AndroidCloudConnector connector = new AndroidCloudConnector(context);
		connector.getPreferencesManager().setURLString("localhost");
		// Every callback prints the event's toString, so the output lists connection, data push,
		// data point, file system, RCI and firmware events in the order they arrive.
		connector.registerEventsListener(new EventsListener() {
			public void notifyConnectionEvent(ConnectionEvent event) {
				System.out.println("Event: " + event);
			}

			public void notifyDataPushEvent(DataPushEvent event) {
				System.out.println("Event: " + event);
			}

			public void notifyDataPointEvent(DataPointEvent event) {
				System.out.println("Event: " + event);
			}

			public void notifyFileSystemEvent(FileSystemEvent event) {
				System.out.println("Event: " + event);
			}

			public void notifyRCIEvent(RCIEvent event) {
				System.out.println("Event: " + event);
			}

			public void notifyFirmwareEvent(FirmwareEvent event) {
				System.out.println("Event: " + event);
			}
		});
		// The returned string is the reply, with one overload for each payload kind. Binary data
		// is answered with its size, so 12 bytes for target "foo" give "Received 12 bytes for
		// foo". Text is echoed back in quotes.
		connector.registerDeviceRequestListener(new IDeviceRequestListener() {
			public String handleDeviceRequest(String target, byte[] data) {
				return "Received " + data.length + " bytes for " + target;
			}

			public String handleDeviceRequest(String target, String message) {
				return "Received '" + message + "' for " + target;
			}
		});
		connector.start();
		// The default of Long.MAX_VALUE / 1000 keeps seconds * 1000 from overflowing, so without
		// the property the sleep lasts until the process is stopped. With -Dexample.seconds=30 it
		// sleeps 30000 ms.
		long seconds = Long.getLong("example.seconds", Long.MAX_VALUE / 1000);
		Thread.sleep(seconds * 1000);
		// Reached only after the sleep returns normally.
		connector.stop();
	}
}
