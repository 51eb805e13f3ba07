/*
 * Runs an HTTP server on the loopback address with a port the system picks, and registers one
 * handler on "/" that answers from fixed bodies looked up by exact request path. Tests register
 * bodies with the chainable serve, build addresses with url, and read hits, which the handler
 * threads append to. Bodies and types live in concurrent maps, so serve may be called while
 * requests are being handled. close stops the server and then its two-thread pool.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loopback-only HTTP server for tests: serves fixed bodies (single Range requests too) and records the requests. */
public final class LocalHttpServer implements AutoCloseable {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /** "METHOD /path?query" of each request, in order. */
    public final List<String> hits = new CopyOnWriteArrayList<>();

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port, and url reads the actual port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Matching uses the URI path without its query, so a body under "/log" also answers
     * "/log?client=t". Serving the same path again replaces both the body and its type.
     */
    public LocalHttpServer serve(String path, String contentType, byte[] body) {
        bodies.put(path, body);
        types.put(path, contentType);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        // The request is recorded before the lookup, so 404 and HEAD requests appear too, each
        // with the full URI including its query.
        hits.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] body = bodies.get(path);
        // try-with-resources closes the exchange on every path, including the early returns.
        try (HttpExchange e = ex) {
            if (body == null) {
                e.sendResponseHeaders(404, -1);
                return;
            }
            e.getResponseHeaders().set("Content-Type", types.get(path));
            e.getResponseHeaders().set("Accept-Ranges", "bytes");
            int start = 0, end = body.length - 1, status = 200;
            if (range != null && range.startsWith("bytes=")) {
                // The -1 limit keeps the trailing empty field, so "bytes=100-" gives ["100", ""]
                // and end stays at the last byte. On a 1000-byte body, "bytes=100-" sends 900
                // bytes, and "bytes=100-199" sends 100 bytes with "bytes 100-199/1000".
                String[] se = range.substring(6).split("-", -1);
                start = Integer.parseInt(se[0]);
                // A requested end past the body is clamped, so "bytes=0-5000" on 1000 bytes ends
                // at 999.
                if (se.length > 1 && !se[1].isEmpty()) end = Math.min(end, Integer.parseInt(se[1]));
                status = 206;
                e.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            // A start beyond the end yields 0 instead of a negative length, e.g. start 1200 on
            // 1000 bytes gives -200, which becomes 0.
            int len = Math.max(0, end - start + 1);
            if ("HEAD".equals(e.getRequestMethod())) {
                e.sendResponseHeaders(status, -1);
                return;
            }
            // The JDK server reads 0 as chunked of unknown length, so an empty body is sent as -1,
            // meaning no body.
            e.sendResponseHeaders(status, len == 0 ? -1 : len);
            if (len > 0) {
                try (OutputStream os = e.getResponseBody()) {
                    os.write(body, start, len);
                }
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
