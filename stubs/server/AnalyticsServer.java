/*
 * Stand-in for the analytics servers that FormAnalytics.setEnvironment names, which can't be
 * reached from here: an HTTP server on 127.0.0.1, on a free port, that answers 200 to a POST and
 * keeps each body that it received. Point AnalyticsState.serverUrl at url().
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AnalyticsServer {

    public final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                code = 200;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/formAnalytics/";
    }

    public void stop() {
        server.stop(0);
    }
}
