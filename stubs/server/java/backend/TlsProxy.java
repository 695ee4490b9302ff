// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

/**
 * For the app's https:// calls: an https proxy port that answers "CONNECT host:443", ends the TLS of the tunnel
 * itself (an SSLSocket of the JVM's first TLS provider: Conscrypt under Robolectric, where a JDK HttpsServer's
 * handshake never completes) and passes the plain requests to an internal HttpServer with the same handler.
 * Its certificate (tls/backend-tls.p12, password "backend") names the app's https hosts; a client trusts it with
 * -Djavax.net.ssl.trustStore=stubs/server/tls/backend-trust.p12 -Djavax.net.ssl.trustStorePassword=backend and reaches it with -Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=<BackendServer.httpsProxyPort()>.
 */
final class TlsProxy {
    private final HttpServer inner;
    private final KeyManagerFactory kmf;
    private SSLContext ssl;
    private final ServerSocket proxy;

    TlsProxy(Path keyStore, com.sun.net.httpserver.HttpHandler handler, java.util.concurrent.Executor pool) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, "backend".toCharArray());
        }
        kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "backend".toCharArray());
        inner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        inner.setExecutor(pool);
        inner.createContext("/", handler);
        inner.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "backend-tls-proxy");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return proxy.getLocalPort();
    }

    void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        inner.stop(0);
    }

    private void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket s = proxy.accept();
                Thread t = new Thread(() -> tunnel(s), "backend-tls-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Made at the first tunnel: by then Robolectric has put Conscrypt first, which breaks the JDK's own TLS. */
    private synchronized SSLContext tls() throws IOException {
        if (ssl == null) {
            try {
                ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return ssl;
    }

    /** Reads the CONNECT request head, answers 200 and pipes both ways to the internal HttpServer. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0 || head.size() > 16384) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            Socket server = new Socket("127.0.0.1", inner.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Thread back = new Thread(() -> pump(server, tls), "backend-tls-pump");
            back.setDaemon(true);
            back.start();
            pump(tls, server);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed: close both below
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
            // already gone
        }
    }
}
