/*
 * Sends one JSON POST over HttpURLConnection and reads the whole answer as UTF-8 text. Each call
 * opens and disconnects its own connection, so no state is shared between calls.
 */
package com.bravirel.uniplugin.http;

import com.alibaba.fastjson.JSON;
import com.bravirel.uniplugin.bean.BaseReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {
    /**
     * POSTs the request's body as JSON with each header and returns the answer's text. Throws when
     * the server can't be reached or answers with an HTTP error.
     */
    public static String postJson(String url, BaseReq<?> req, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, so a Content-Type entry in headers replaces it.
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // headers must not be null; an empty map sends only the content type.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                // Only req.data is serialised, so the body is the bare object, not {"data":...};
                // writing it sends the request.
                out.write(JSON.toJSONString(req.data).getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an HTTP status of 400 or more, so error answers never
            // reach the caller as text.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
