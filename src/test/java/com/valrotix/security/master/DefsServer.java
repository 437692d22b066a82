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

/**
 * Serves the definitions-server stand-in, stubs/defs-server, on 127.0.0.1 inside the JVM and points
 * the app's pref_defsServer setting at it.
 */
class DefsServer implements AutoCloseable {
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    DefsServer(Context context) throws IOException {
        Path root = Paths.get("stubs", "defs-server");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            requests.add(name);
            byte[] body = Files.readAllBytes(root.resolve(name));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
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
