/*
 * Stand-in for the licence server that online activation posts to (AuthConfig.ACTIVE_DEVICE_PATH),
 * which can't be had. JDK only, on 127.0.0.1: `java stubs/LicenseServer.java <port> <signing secret>`.
 * It checks each request's signature and parameters and never grants a licence: 1001 for a bad
 * signature, 1002 for a missing parameter, else 9998, as it holds no registered app id.
 */
package com.pingan.ai.auth.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers every request with HTTP status 200 and a JSON body holding only code and msg. The
 * Authorization header must equal an HMAC-SHA256, keyed by the signing secret, over the SHA-256
 * hex of a text built from the method, raw path, raw query, the four signed headers and the body's
 * SHA-256 hex. Each required field must appear as a non-empty JSON string. A JDK crypto failure
 * gives 9999.
 */
public class LicenseServer {

    /** The signed headers, lower-case and sorted, as the client lists them. */
    private static final String[] SIGNED_HEADERS = {"content-type", "x-appid", "x-deviceid", "x-timestamp"};
    private static final String[] REQUIRED_FIELDS = {"appId", "encryptContent", "serKind", "imei"};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("licence server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts on 127.0.0.1 at port (0: a free one) and returns the running server. */
    public static HttpServer start(int port, String signingSecret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, signingSecret));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String signingSecret) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String code;
        String msg;
        try {
            if (!signature(exchange, body, signingSecret).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = "1001";
                msg = "signature check failed";
            } else if (!hasRequiredFields(new String(body, StandardCharsets.UTF_8))) {
                code = "1002";
                msg = "parameter check failed";
            } else {
                code = "9998";
                msg = "app id not registered";
            }
        } catch (GeneralSecurityException e) {
            code = "9999";
            msg = "system error";
        }
        byte[] reply = ("{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** HMAC-SHA256 hex of the SHA-256 hex of the request's canonical text. */
    private static String signature(HttpExchange exchange, byte[] body, String signingSecret) throws GeneralSecurityException {
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder canonical = new StringBuilder()
                .append(exchange.getRequestMethod()).append('\n')
                .append(exchange.getRequestURI().getRawPath()).append('\n')
                .append(query == null ? "" : query).append('\n');
        Headers headers = exchange.getRequestHeaders();
        for (String name : SIGNED_HEADERS) {
            canonical.append(name).append(':').append(headers.getFirst(name)).append('\n');
        }
        canonical.append(String.join(";", SIGNED_HEADERS)).append('\n').append(sha256Hex(body));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signingSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] canonicalDigest = sha256Hex(canonical.toString().getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        return HexFormat.of().formatHex(mac.doFinal(canonicalDigest));
    }

    private static String sha256Hex(byte[] data) throws GeneralSecurityException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static boolean hasRequiredFields(String json) {
        for (String field : REQUIRED_FIELDS) {
            Matcher value = Pattern.compile("\"" + field + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
            if (!value.find() || value.group(1).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
