// Stands in for the Firebase Cloud Messaging server's legacy HTTP send endpoint (POST /fcm/send),
// which ShareLevel posts a level to: a small HTTP server on 127.0.0.1. It accepts a post whose
// "authorization: key=..." header holds the configured server key and whose "to" is a token the
// database stand-in's userTable holds, answering 200 with a JSON result; anything else gets an
// error status with an error JSON. Nothing is delivered to a device: the last accepted message is
// kept. Only tests start it (point GameState.fcmUrl at url()).
package com.google.firebase.messaging;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class PushServer {
    private final HttpServer server;
    private final String key;
    private volatile JSONObject lastMessage;
    private int sent;

    private PushServer(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that accepts this server key. */
    public static PushServer start(String serverKey) throws IOException {
        return new PushServer(serverKey);
    }

    /** The send URL, http://127.0.0.1:port/fcm/send. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    /** The last message accepted, as posted; null when none. */
    public JSONObject lastMessage() {
        return lastMessage;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject message = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!("key=" + key).equals(exchange.getRequestHeaders().getFirst("authorization"))) {
                answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
            } else if (message == null) {
                answer(exchange, 400, "{\"error\":\"InvalidJson\"}");
            } else if (!registered(message.optString("to"))) {
                // The real endpoint answers an unknown token with 200, failure 1 and NotRegistered
                // in its results. Here it is a 400.
                answer(exchange, 400, "{\"error\":\"NotRegistered\"}");
            } else {
                lastMessage = message;
                answer(exchange, 200, "{\"multicast_id\":1,\"success\":1,\"failure\":0,\"canonical_ids\":0,"
                        + "\"results\":[{\"message_id\":\"0:" + (++sent) + "\"}]}");
            }
        } finally {
            exchange.close();
        }
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when a record of userTable holds this token. */
    private static boolean registered(String token) {
        Object users = FirebaseDatabase.getInstance().get("userTable");
        if (token.isEmpty() || !(users instanceof Map)) return false;
        for (Object user : ((Map<?, ?>) users).values()) {
            if (user instanceof Map && token.equals(((Map<?, ?>) user).get("userToken"))) return true;
        }
        return false;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("content-type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
