package com.android.com.digi.connector.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;
import com.android.com.digi.connector.core.events.Event;
import com.android.com.digi.connector.core.events.EventsListener;
import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.events.RCIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the real connector under Robolectric against the stand-in server on this machine.
 */
public abstract class ConnectorTest {

	/**
	 * Gives each test fresh folders, for the server here and for storage roots or logs in
	 * subclasses, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Context context;
	protected CloudServer server;
	protected AndroidCloudConnector connector;
	/**
	 * Filled by the listener on the connector's threads and drained by the test thread; events
	 * skipped by next() are removed, so a later wait cannot see them.
	 */
	protected final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// start(null, null) passes no key store or password; SecureConnectionTest closes this
		// server and starts one with a key store.
		server = new CloudServer("127.0.0.1", folder.newFolder("server")).start(null, null);
		setting("url", "127.0.0.1");
		setting("reconnect_time", "1");
		// Reconnection stays off unless a test enables it, as ConnectionTest does before
		// connecting.
		setting("enable_reconnect", "false");
	}

	@After
	public void stopAll() {
		// connector is null when a test never created one, as in the tests that only build device
		// IDs or descriptors.
		if (connector != null)
			connector.stop();
		server.close();
	}

	/** Stores a setting as an app does, in the connector's shared preferences. */
	protected void setting(String name, String value) {
		SharedPreferences preferences = context.getSharedPreferences("connector_preferences", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is stored before the connector is created
		// and reads it.
		preferences.edit().putString(name, value).commit();
	}

	/** Creates the connector, starts it and waits for its connected event. */
	protected AndroidCloudConnector connect() throws Exception {
		return connect(new AndroidCloudConnector(context));
	}

	protected AndroidCloudConnector connect(AndroidCloudConnector created) throws Exception {
		connector = created;
		connector.registerEventsListener(listener());
		connector.start();
		// Blocks up to 30 seconds and fails the test if no connected event arrives.
		awaitConnection(ConnectionEvent.CONNECTION_CONNECTED);
		return connector;
	}

	/** Waits for the next connection event of the given kind, skipping others. */
	protected ConnectionEvent awaitConnection(int type) throws InterruptedException {
		ConnectionEvent event = next(ConnectionEvent.class, e -> e.getConnectionEventType() == type);
		assertNotNull("no connection event " + type, event);
		return event;
	}

	protected <T extends Event> T next(Class<T> kind) throws InterruptedException {
		return next(kind, e -> true);
	}

	protected <T extends Event> T next(Class<T> kind, java.util.function.Predicate<T> wanted) throws InterruptedException {
		// One 30-second deadline covers the whole search, so each poll waits only the remaining
		// time; events of another class or failing the predicate are discarded, and null is
		// returned on timeout, which awaitConnection turns into a failure.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			Event event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (event != null && kind.isInstance(event) && wanted.test(kind.cast(event)))
				return kind.cast(event);
		}
		return null;
	}

	/** Waits until the server has printed a line that contains the text, and returns it. */
	protected String serverLine(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			// Lines without the text are discarded; unlike next(), a timeout here throws
			// AssertionError instead of returning null.
			String line = server.received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (line != null && line.contains(text))
				return line;
		}
		throw new AssertionError("server never printed " + text);
	}

	protected EventsListener listener() {
		return new Listener();
	}

	/**
	 * Every callback only enqueues, so tests see all event kinds in one ordered queue.
	 */
	private class Listener implements EventsListener {
		public void notifyConnectionEvent(ConnectionEvent event) {
			events.add(event);
		}

		public void notifyDataPushEvent(DataPushEvent event) {
			events.add(event);
		}

		public void notifyDataPointEvent(DataPointEvent event) {
			events.add(event);
		}

		public void notifyFileSystemEvent(FileSystemEvent event) {
			events.add(event);
		}

		public void notifyRCIEvent(RCIEvent event) {
			events.add(event);
		}

		public void notifyFirmwareEvent(FirmwareEvent event) {
			events.add(event);
		}
	}
}
