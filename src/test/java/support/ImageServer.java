/*
 * Draws a solid red bitmap of the requested size, compresses it to PNG once, and serves those
 * bytes from a JDK HttpServer bound to loopback on a port the system chooses. A single handler
 * counts each request, then routes it by path prefix. A path starting with /missing gets 404, one
 * starting with /cut gets a truncated body, and any other path gets the whole PNG. url only works
 * once the constructor has bound the server, and stop ends it at once.
 */
package support;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves one PNG, drawn in the test, on 127.0.0.1 at a free port (404 under /missing; under /cut half of
 * it, then the connection drops once the gate is open), and counts the requests.
 */
public final class ImageServer {
    /**
     * The exact bytes served. /cut sends png.length / 2 of them, so a 201-byte PNG sends 100.
     */
    public final byte[] png;
    /**
     * Incremented before routing, so 404 and /cut requests count too.
     */
    public final AtomicInteger hits = new AtomicInteger();
    /**
     * Count 1, so one countDown releases every /cut handler waiting on it.
     */
    public final CountDownLatch gate = new CountDownLatch(1);
    private final HttpServer server;

    public ImageServer(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // Port 0 lets the system pick a free port; backlog 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (exchange.getRequestURI().getPath().startsWith("/cut")) {
                // A length of 0 selects chunked encoding, so no Content-Length tells the client
                // how much to expect.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(png, 0, png.length / 2);
                exchange.getResponseBody().flush();
                try {
                    // The await result is ignored, so after 20 seconds the handler carries on as
                    // if the gate had opened.
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The exception leaves the handler before the chunked body is ended, so the
                // client's read fails partway through.
                throw new IOException("cut");
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }
}
