package com.jalnetra.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stub server in a new data folder, trusts its certificate and points the analytics
 * runtime at it, as the README tells a client JVM to do.
 */
public class TrustedStubServer {

    public static StubServer start() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("stub-server").toFile());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server.getKeyStore())) {
            store.load(in, StubServer.PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Sets up the JDK's TLS classes now, before Robolectric puts its own security provider first.
        ssl.createSSLEngine();
        System.setProperty("backbone.server", server.getUrl());
        return server;
    }

    /**
     * Waits up to 30 s for the condition.
     */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
