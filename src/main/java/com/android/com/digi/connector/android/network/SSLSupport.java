/*
 * Builds TLS client sockets whose trust anchors and client keys both come from one bundled
 * keystore, and can save a server's certificate chain to app storage. getSSLSocket asks
 * getSSLContext for a context, which loads the keystore through loadKeyStoreFile and passes it to
 * initTrustManager and initKeyManager before initializing the TLS context. storeCertificate works
 * on its own: it takes an already created socket, completes its handshake and serializes the peer
 * chain. No state is kept between calls, so every socket request reloads the keystore.
 */
package com.android.com.digi.connector.android.network;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLSupport
{

    private static final String KEYSTORE_FILE = "keystore.bks";
    private static final String PASSWORD = "changeit";
    private static final String PROTOCOL = "TLS";
    private static final String KEY_TYPE = "BKS";
    private static final String KEY_PROVIDER = "BC";
    /**
     * Both flags are true, so getSSLContext builds trust managers and key managers from the same
     * keystore and password on every call.
     */
    private static final boolean SERVER_AUTHENTICATION = true;
    private static final boolean CLIENT_AUTHENTICATION = true;

    public static SSLSocket getSSLSocket(Context context, String address, int port) throws Exception
    {
    	SSLContext sslContext = getSSLContext(context);
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        // Creating the socket with a host and port connects over TCP right away, but the TLS
        // handshake waits for the first read, write or startHandshake, so the parameters set below
        // still apply to it.
        SSLSocket socket = (SSLSocket) socketFactory.createSocket(address, port);
        // The handshake also checks that the certificate names the host that was asked for.
        SSLParameters parameters = socket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(parameters);
        return socket;
    }

    private static SSLContext getSSLContext(Context context) throws Exception
    {
        KeyStore ks = KeyStore.getInstance(KEY_TYPE, KEY_PROVIDER);
        loadKeyStoreFile(context, ks, PASSWORD.toCharArray());

        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        TrustManager[] trustManagers = null;
        KeyManager[] keyManagers = null;

        if (SERVER_AUTHENTICATION)
        {
            trustManagers = initTrustManager(ks, algorithm); 
        }
        if (CLIENT_AUTHENTICATION)
        {
        	keyManagers = initKeyManager(ks, PASSWORD.toCharArray(), algorithm);
        }

        SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
        // A null random source makes the context use the platform's default SecureRandom.
        sslContext.init(keyManagers, trustManagers, null);
        sslContext.createSSLEngine(); 

        return sslContext;
    }
    
    public static void storeCertificate(Context context, SSLSocket socket) throws Exception
    {
        FileOutputStream fileStream = null;
        ObjectOutputStream objectStream = null;
        try
        {
            // Forcing the handshake here fills the session with the peer chain; if it fails, the
            // exception propagates and no file is created.
            socket.startHandshake();

            SSLSession session = socket.getSession();

            Certificate[] servercerts =
                    session.getPeerCertificates();

            ArrayList<Certificate> certificates = new ArrayList<Certificate>();

            for (int i = 0; i < servercerts.length; i++)
                certificates.add(servercerts[i]);

            CertificateFactory cf =
                    CertificateFactory.getInstance("X.509");

            // The peer array is copied into a list because generateCertPath takes a List, and its
            // order, with the server's own certificate first, is kept in the path.
            CertPath cp = cf.generateCertPath(certificates);
            // Kept in the application's own files folder.
            fileStream = new FileOutputStream(new File(context.getFilesDir(), "CertPath.dat"));
            objectStream = new ObjectOutputStream(fileStream);
            objectStream.writeObject(cp);
        }
        finally
        {
            // The object stream is closed first, so it flushes into the still open file.
            if (objectStream != null)
            	objectStream.close();
            if (fileStream != null)
            	fileStream.close();
        }
    }
    
    private static void loadKeyStoreFile(Context context, KeyStore ks, char[] password)
    throws IOException,
           NoSuchAlgorithmException,
           CertificateException
    {
        InputStream in = null;
        try
        {
			in = SSLSupport.class.getResourceAsStream(KEYSTORE_FILE);
			// A name without a leading slash is resolved relative to this class's package first;
			// the class loader lookup then tries it from the classpath root.
			if (in == null)
            	in = SSLSupport.class.getClassLoader().getResourceAsStream(KEYSTORE_FILE);
            // If neither lookup finds the file, in is null and KeyStore.load creates an empty
            // store instead of failing.
            ks.load(in, password);
        }
        finally
        {
            if (in != null)
                in.close();
        }

    }

    private static KeyManager[] initKeyManager(KeyStore ks, char[] password, String algorithm)
    throws NoSuchAlgorithmException,
           UnrecoverableKeyException, KeyStoreException
    {
        KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(algorithm);
        // Private keys are recovered with this same password, so each key entry must share the
        // store's password.
        keyFactory.init(ks, password);
        return keyFactory.getKeyManagers();
    }

    private static TrustManager[] initTrustManager(KeyStore ks, String algorithm)
    throws NoSuchAlgorithmException,
           KeyStoreException
    {
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trusted certificate entries of the keystore become the trust anchors that the
        // handshake checks the server chain against.
        trustFactory.init(ks);

        return trustFactory.getTrustManagers();
    }

}
