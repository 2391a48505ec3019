/*
 * The constructor starts the server, and stop shuts it down without waiting for open exchanges.
 */
package unnamed;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The common part of the stand-ins for outside back ends: a small HTTP server on this machine's
 * loopback ("localhost", a free port) that hands every request to the subclass.
 */
public abstract class LoopbackServer implements HttpHandler {

    private final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
