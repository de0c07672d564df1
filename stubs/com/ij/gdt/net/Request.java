/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One blocking HTTP request over HttpURLConnection; GET params go in the query string, POST params in the body. */
public class Request {
    private final Builder builder;

    private Request(Builder builder) {
        this.builder = builder;
    }

    public static Request newRequest(Builder builder) {
        return new Request(builder);
    }

    public Response execute() {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : builder.params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            boolean get = builder.method == HttpMethod.GET;
            String url = get && query.length() > 0 ? builder.url + "?" + query : builder.url;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(builder.method.name());
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            byte[] body = builder.body != null ? builder.body.getBytes(StandardCharsets.UTF_8)
                    : get ? null : query.toString().getBytes(StandardCharsets.UTF_8);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(buffer);
                }
            }
            return new Response(code, buffer.toString(StandardCharsets.UTF_8), connection.getResponseMessage());
        } catch (Exception e) {
            return new Response(-1, null, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class Builder {
        private String url;
        private HttpMethod method = HttpMethod.GET;
        private String body;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder headers(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder params(String name, String value) {
            params.put(name, value);
            return this;
        }

        Builder body(String body) {
            this.body = body;
            return this;
        }
    }
}
