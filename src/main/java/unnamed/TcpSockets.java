package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The engine's TCP connections, by the engine's socket id. What a socket receives goes to the engine
 * in base64 through {@link InfraBridge#onTcpData}, then its end or error. A socket may be turned to TLS
 * later (STARTTLS); the server's certificate is checked against the host, unless no_cert.
 */
public class TcpSockets {
    private static final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static void connect(String socketId, String host, int port, boolean ssl, boolean noCert)
            throws IOException, GeneralSecurityException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 30000);
        Connection connection = new Connection(socketId, socket, host, port, noCert);
        if (ssl) {
            connection.secure();
        }
        connections.put(socketId, connection);
        new Thread(connection, "tcp-" + socketId).start();
    }

    public static void send(String socketId, String base64) throws IOException {
        Connection connection = connections.get(socketId);
        if (connection == null) {
            throw new IOException("socket " + socketId + " is not open");
        }
        connection.socket.getOutputStream().write(Base64.decode(base64, Base64.DEFAULT));
        connection.socket.getOutputStream().flush();
    }

    public static void close(String socketId) {
        Connection connection = connections.remove(socketId);
        if (connection != null) {
            try {
                connection.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The reading thread makes the TLS handshake at its next turn; this waits for it, so that what is
     * sent next on the socket goes over TLS.
     */
    public static void upgradeToSecure(String socketId) {
        Connection connection = connections.get(socketId);
        if (connection != null) {
            CountDownLatch upgraded = new CountDownLatch(1);
            connection.upgrade = upgraded;
            try {
                upgraded.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static class Connection implements Runnable {
        final String id;
        final String host;
        final int port;
        final boolean noCert;
        volatile Socket socket;
        volatile CountDownLatch upgrade;

        Connection(String id, Socket socket, String host, int port, boolean noCert) throws IOException {
            this.id = id;
            this.socket = socket;
            this.host = host;
            this.port = port;
            this.noCert = noCert;
            socket.setSoTimeout(200);
        }

        void secure() throws IOException, GeneralSecurityException {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            if (noCert) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                factory = context.getSocketFactory();
            }
            SSLSocket secure = (SSLSocket) factory.createSocket(socket, host, port, true);
            if (!noCert) {
                SSLParameters parameters = secure.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                secure.setSSLParameters(parameters);
            }
            secure.setSoTimeout(30000);
            secure.startHandshake();
            secure.setSoTimeout(200);
            socket = secure;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[16384];
            try {
                while (connections.get(id) == this) {
                    CountDownLatch upgraded = upgrade;
                    if (upgraded != null) {
                        upgrade = null;
                        try {
                            secure();
                        } finally {
                            upgraded.countDown();
                        }
                    }
                    int count;
                    try {
                        InputStream in = socket.getInputStream();
                        count = in.read(buffer);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (count < 0) {
                        break;
                    }
                    InfraBridge.onTcpData(id, Base64.encodeToString(buffer, 0, count, Base64.NO_WRAP));
                }
                InfraBridge.onTcpEnd(id);
            } catch (IOException | GeneralSecurityException e) {
                if (connections.get(id) == this) {
                    InfraBridge.onTcpError(id, e);
                }
            }
            close(id);
        }
    }
}
