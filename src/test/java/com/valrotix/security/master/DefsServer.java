/*
 * Runs an in-process HTTP server on a free loopback port that answers each request with a file
 * from stubs/defs-server, or with a body from replies, and logs every requested name. The
 * constructor starts the server and only then writes its base URL to pref_defsServer, so it must
 * be built before the code under test reads that preference. close stops it with no grace period;
 * tests use it in try-with-resources.
 */
package com.valrotix.security.master;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the definitions-server stand-in, stubs/defs-server, on 127.0.0.1 inside the JVM and points
 * the app's pref_defsServer setting at it.
 */
class DefsServer implements AutoCloseable {
    /**
     * Requested names in arrival order; synchronized because the server's handler thread appends
     * while the test thread reads.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Bodies served in place of the stand-in's files, by name. */
    final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    /** When set, a blacklist stops halfway and the rest never comes. */
    volatile boolean stall;
    private final HttpServer server;

    DefsServer(Context context) throws IOException {
        Path root = Paths.get("stubs", "defs-server");
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash, so "/version.html" becomes "version.html".
            String name = exchange.getRequestURI().getPath().substring(1);
            requests.add(name);
            byte[] body = replies.containsKey(name) ? replies.get(name) : Files.readAllBytes(root.resolve(name));
            // Content-Length always states the full body, so when cut the client is promised more
            // bytes than it receives.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                boolean cut = stall && name.startsWith("blacklist");
                // Writes half the body when cut, e.g. 50 of 100 bytes.
                out.write(body, 0, cut ? body.length / 2 : body.length);
                out.flush();
                if (cut) {
                    // Holds the connection open for 3000 ms before the stream closes.
                    Thread.sleep(3000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_defsServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
