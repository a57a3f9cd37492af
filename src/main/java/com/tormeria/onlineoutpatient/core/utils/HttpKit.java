/*
 * Sends JSON POST requests and header-only GET requests over HttpURLConnection and returns the
 * response body as UTF-8 text. Both public entry points funnel into send, which sets timeouts and
 * headers and writes the body when there is one. send also turns any status of 400 or above into
 * an IOException carrying the error body. jsonPost rewraps that exception as UncheckedIOException
 * so its callers need not declare IOException.
 */
package com.tormeria.onlineoutpatient.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * HTTP 请求工具（UTF-8，JSON）
 */
public final class HttpKit {

    /**
     * Timeouts in milliseconds: 10 s to connect and 30 s of read inactivity before the read fails.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    private HttpKit() {
    }

    /** POST JSON，IO 失败抛 UncheckedIOException */
    public static String jsonPost(String url, String json) {
        try {
            return postNew(url, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** POST JSON，返回响应体 */
    public static String postNew(String url, String json) throws IOException {
        return send("POST", url, json, Collections.<String, Object>emptyMap());
    }

    /** 带请求头的 GET；param 为请求头的 JSON 文本，仅供对照，不发送 */
    public static String doGetHader(String url, String param, Map<String, Object> headers) throws IOException {
        return send("GET", url, null, headers);
    }

    private static String send(String method, String url, String body, Map<String, Object> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            // Caller headers are applied after Accept, so a caller-supplied Accept replaces it.
            // Headers with null values are dropped; the others are sent via String.valueOf.
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            // A null body means no output stream is opened, which keeps GET requests bodiless;
            // Content-Type is set only when a body is written.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", JSON_TYPE);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // For status 400 and above the body comes from getErrorStream, which can be null; read
            // turns a null stream into an empty string.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = read(in);
            if (status >= 400) {
                // The message carries the status, method, URL and response body, so callers that
                // only log it still see what the server returned.
                throw new IOException("HTTP " + status + " " + method + " " + url + ": " + text);
            }
            return text;
        } finally {
            // Runs on both success and failure, releasing the connection after the body has been
            // read in full.
            conn.disconnect();
        }
    }

    /**
     * Reads in 4096-byte chunks until -1 and decodes the whole buffer at once, so a multi-byte
     * UTF-8 character split across chunks is not broken. try-with-resources closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
