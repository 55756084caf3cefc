/*
 * Stand-in for the Rx2AndroidNetworking library, which no registry here serves: just the chain
 * that kay.api.Observables calls. post(url).addBodyParameter(..).build().getObjectObservable(T)
 * gives an Observable that, when subscribed, posts the form (x-www-form-urlencoded, UTF-8) with
 * java.net and parses the JSON reply into T with Gson. An HTTP error status or an I/O error goes
 * to onError.
 */
package com.rx2androidnetworking;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class Rx2AndroidNetworking {
    private static final Gson GSON = new Gson();

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static class PostRequestBuilder {
        private final String mUrl;
        private final Map<String, String> mBody = new LinkedHashMap<>();

        PostRequestBuilder(String url) {
            mUrl = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            mBody.put(key, value);
            return this;
        }

        public PostRequest build() {
            return new PostRequest(mUrl, mBody);
        }
    }

    public static class PostRequest {
        private final String mUrl;
        private final Map<String, String> mBody;

        PostRequest(String url, Map<String, String> body) {
            mUrl = url;
            mBody = body;
        }

        public <T> Observable<T> getObjectObservable(final Class<T> type) {
            return Observable.fromCallable(new Callable<T>() {
                @Override
                public T call() throws IOException {
                    return GSON.fromJson(post(), type);
                }
            });
        }

        private String post() throws IOException {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : mBody.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            byte[] bytes = form.toString().getBytes(StandardCharsets.UTF_8);

            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    // An error status reaches onError as a plain IOException in this stub, whereas
                    // the library delivers an ANError that carries the response code.
                    throw new IOException("HTTP " + status + " from " + mUrl);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        reply.write(buffer, 0, n);
                    }
                    return new String(reply.toByteArray(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
