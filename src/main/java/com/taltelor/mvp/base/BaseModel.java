package com.taltelor.mvp.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the models' requests off the main thread and hands the answer to the callback.
 * The system property "shop.host" (scheme and host, e.g. http://127.0.0.1:8080) replaces the
 * scheme and host of every URL; unset, the URLs go out as written.
 */
public class BaseModel {
    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * @param method GET (0) or POST (1, the form url-encoded in the body)
     * @param token  the user's token, sent as the Authorization header
     */
    public void submitDataRequst(final int method, final String url, final Map<String, String> form,
                                 final IDataRequestCallBack callback, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.OnSuccessReturn(request(method, url, form, token));
                } catch (Exception e) {
                    callback.OnErrorReturn(e.toString());
                }
            }
        }).start();
    }

    private String request(int method, String url, Map<String, String> form, String token) throws Exception {
        String host = System.getProperty("shop.host");
        if (host != null && !host.isEmpty()) {
            url = url.replaceFirst("^[a-z]+://[^/]+", host);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        if (method == GET && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (token != null && !token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (method == POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new Exception("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
