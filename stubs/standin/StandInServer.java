// Stands in for the speed-test server (speedtest.example) and the versioning server (versioning.example), which can't be had.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP server on 127.0.0.1, reached as the JVM's proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so requests come with absolute URIs and are routed by their path.
 * GET /test.bin serves a generated file of the given size, GET /Versioning/datamanager.json
 * the given version document; everything else is 404.
 */
public class StandInServer {

    public static final String SPEED_TEST_PATH = "/test.bin";
    public static final String VERSION_PATH = "/Versioning/datamanager.json";

    private static HttpServer server;
    private static ExecutorService executor;

    /** Starts the server (port 0 takes a free port) and returns the bound port. */
    public static synchronized int start(int port, final long size, String versionJson) throws IOException {
        stop();
        final byte[] version = versionJson.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (!"GET".equals(exchange.getRequestMethod())) {
                        exchange.sendResponseHeaders(404, -1);
                    } else if (SPEED_TEST_PATH.equals(path)) {
                        sendTestFile(exchange, size);
                    } else if (VERSION_PATH.equals(path)) {
                        exchange.getResponseHeaders().set("Content-Type", "application/json");
                        exchange.sendResponseHeaders(200, version.length);
                        exchange.getResponseBody().write(version);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void sendTestFile(HttpExchange exchange, long size) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size > 0 ? size : -1);
        byte[] chunk = new byte[8192];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) i;
        }
        OutputStream out = exchange.getResponseBody();
        for (long left = size; left > 0; left -= chunk.length) {
            out.write(chunk, 0, (int) Math.min(left, chunk.length));
        }
    }

    /**
     * Usage: --port N (0 for a free one) --size BYTES --version JSON-or-file-path
     */
    public static void main(String[] args) throws IOException {
        int port = 8089;
        long size = 1048576;
        String version = "{\"currentVer\":1,\"isForceUpdate\":false}";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--size")) {
                size = Long.parseLong(args[i + 1]);
            } else if (args[i].equals("--version")) {
                version = args[i + 1];
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (!version.trim().startsWith("{")) {
            version = new String(Files.readAllBytes(Paths.get(version)), StandardCharsets.UTF_8);
        }
        System.out.println("StandInServer on 127.0.0.1:" + start(port, size, version));
    }
}
