/*
 * Sends a blocking form-encoded POST and returns the response body as UTF-8 text. The body is
 * built from the map in its iteration order and written out. Any status other than 200 becomes an
 * IOException, and the finally block disconnects on every path.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequestService {
    private static final int TIMEOUT_MS = 10000;

    /**
     * POSTs params form-encoded to url and returns the answer's body. Throws IOException when the
     * request fails or the server does not answer 200.
     */
    public static String startPostRequest(Context context, String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The '&' goes only between pairs, so {a=1, b=2} gives a=1&b=2 with no leading or
            // trailing separator.
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are percent-encoded as UTF-8, so a space becomes + and an '&' inside
            // a value cannot split a pair.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // A connect or read that exceeds 10 s throws a SocketTimeoutException, which is an
            // IOException.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing this stream finishes the body before getResponseCode reads the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            // readString also closes the response stream.
            return FileUtils.readString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
