package com.android.com.digi.connector.android;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;

import stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SecureConnectionTest extends ConnectorTest {

	private static final char[] PASSWORD = "changeit".toCharArray();

	@Before
	public void secure() {
		// Android has the BC provider built in; the JVM under Robolectric gets it here.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		setting("enable_secure_connection", "true");
		server.close();
	}

	private void startServer(File keyFile) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			keyStore.load(in, PASSWORD);
		}
		server = new CloudServer("127.0.0.1", folder.newFolder()).start(keyStore, PASSWORD);
	}

	@Test
	public void connectsOnTheSecurePortAndUploads() throws Exception {
		startServer(new File("stubs/server.p12"));
		connect();
		connector.sendDataToRemoteFile("over TLS", "/tls.txt");
		assertEquals(DataPushEvent.STATUS_SUCCESS, next(DataPushEvent.class).getStatus());
		assertEquals("over TLS", new String(Files.readAllBytes(server.uploadedFile("/tls.txt").toPath())));
	}

	@Test
	public void untrustedServerGivesAConnectionError() throws Exception {
		File keyFile = new File(folder.getRoot(), "untrusted.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keyFile.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		startServer(keyFile);
		connector = new AndroidCloudConnector(context);
		connector.registerEventsListener(listener());
		connector.start();
		awaitConnection(ConnectionEvent.CONNECTION_ERROR);
		assertFalse(connector.isConnected());
	}
}
