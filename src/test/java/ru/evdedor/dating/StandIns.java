package ru.evdedor.dating;

import backend.Backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Brings up the stand-ins on this machine once per JVM: the REST backend on https port 443 of the address that
 * app/stand-in.hosts gives its host name, and the XMPP server it makes the chat accounts on (see README, "Stand-ins").
 */
public final class StandIns {
    private static Backend backend;

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            xmpp();
            backend = Backend.start(new InetSocketAddress(InetAddress.getByName("rest-backend.example"), 443), Backend.ssl(System.getProperty("stand-in.keystore"), "changeit"));
        }
        return backend;
    }

    private static boolean xmpp;

    /** The XMPP server: one ejabberd for this machine (stubs/xmpp/start.sh), started unless running, its certificate trusted. */
    public static synchronized void xmpp() throws Exception {
        if (!xmpp) {
            Process start = new ProcessBuilder("sh", "../stubs/xmpp/start.sh", System.getProperty("java.io.tmpdir") + "/stand-in-xmpp",
                    System.getProperty("stand-in.keystore")).inheritIO().start();
            if (start.waitFor() != 0) throw new IllegalStateException("stubs/xmpp/start.sh failed");
            xmpp = true;
        }
    }

    /** One call to the backend stand-in's HTTP API (path under https://rest-backend.example/v2/), as the app makes it; its JSON answer. */
    public static JsonObject api(String method, String path, String token, String json) {
        return new JsonParser().parse(request(method, path, token, "application/json",
                json == null ? null : json.getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
    }

    /** One request to the backend stand-in with a body of the given type; the text of its answer. */
    public static String request(String method, String path, String token, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://rest-backend.example/v2/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("X-Mts-Dating-Token", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
