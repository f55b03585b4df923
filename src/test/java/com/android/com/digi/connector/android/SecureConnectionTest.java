/*
 * Runs the connector with secure connection enabled against a CloudServer started with a PKCS12
 * key store, after closing the plain server ConnectorTest started. One test connects and uploads
 * over TLS. Two expect a connection error, one for a freshly generated key and one for the usual
 * key served on 127.0.0.2. The last uses SSLSupport directly to store the server's certificate
 * path in the app's files.
 */
package com.android.com.digi.connector.android;

import com.android.com.digi.connector.android.network.SSLSupport;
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
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPath;

import javax.net.ssl.SSLSocket;

import stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SecureConnectionTest extends ConnectorTest {

	/**
	 * Password of the key store read from stubs/server.p12 and of the one keytool generates below.
	 */
	private static final char[] PASSWORD = "changeit".toCharArray();

	@Before
	public void secure() {
		// Android has the BC provider built in; the JVM under Robolectric gets it here.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		setting("enable_secure_connection", "true");
		// The base class's @Before runs first, so its plain server is closed here and startServer
		// can start the secure one.
		server.close();
	}

	private void startServer(String host, File keyFile) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			keyStore.load(in, PASSWORD);
		}
		// Replaces the base class's server field, so stopAll closes this one.
		server = new CloudServer(host, folder.newFolder()).start(keyStore, PASSWORD);
	}

	private void expectConnectionError() throws Exception {
		connector = new AndroidCloudConnector(context);
		connector.registerEventsListener(listener());
		connector.start();
		awaitConnection(ConnectionEvent.CONNECTION_ERROR);
		assertFalse(connector.isConnected());
	}

	@Test
	public void connectsOnTheSecurePortAndUploads() throws Exception {
		startServer("127.0.0.1", new File("stubs/server.p12"));
		connect();
		connector.sendDataToRemoteFile("over TLS", "/tls.txt");
		// The upload's status arrives as a DataPushEvent, and the server has stored the content
		// under the remote name.
		assertEquals(DataPushEvent.STATUS_SUCCESS, next(DataPushEvent.class).getStatus());
		assertEquals("over TLS", new String(Files.readAllBytes(server.uploadedFile("/tls.txt").toPath())));
	}

	@Test
	public void untrustedServerGivesAConnectionError() throws Exception {
		File keyFile = new File(folder.getRoot(), "untrusted.p12");
		// keytool from the running JDK makes a new RSA key pair for CN=localhost in a PKCS12
		// store; the test fails if keytool exits non-zero.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keyFile.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		startServer("127.0.0.1", keyFile);
		expectConnectionError();
	}

	@Test
	public void trustedCertificateOfAnotherHostGivesAConnectionError() throws Exception {
		setting("url", "127.0.0.2");
		startServer("127.0.0.2", new File("stubs/server.p12"));
		expectConnectionError();
	}

	@Test
	public void storesTheServerCertificatePathInTheAppsFiles() throws Exception {
		startServer("127.0.0.1", new File("stubs/server.p12"));
		// No connector is started: the socket connects straight to SECURE_PORT, and
		// storeCertificate writes a serialized CertPath to CertPath.dat, read back holding one
		// certificate.
		try (SSLSocket socket = SSLSupport.getSSLSocket(context, "127.0.0.1", CloudServer.SECURE_PORT)) {
			SSLSupport.storeCertificate(context, socket);
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "CertPath.dat")))) {
			assertEquals(1, ((CertPath)in.readObject()).getCertificates().size());
		}
	}
}
