package com.quadavio.sdk.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Blocking JSON POSTs for the pay screens' background tasks. A 2xx answer returns its body; any
 * other answer, a time-out or a failed connection throws HttpErrorException.
 */
public class HttpUtils {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    public static String httpPost(String url, JSONObject body) throws HttpErrorException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = (body != null ? body.toString() : "{}").getBytes("utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                return _readAll(conn.getInputStream());
            }
            HttpErrorException e = new HttpErrorException();
            e.code = code;
            e.errorInfo = _readAll(conn.getErrorStream());
            throw e;
        } catch (SocketTimeoutException ex) {
            HttpErrorException e = new HttpErrorException();
            e.isTimeout = true;
            e.errorInfo = ex.toString();
            throw e;
        } catch (IOException ex) {
            // No HTTP answer at all (bad URL, refused connection): code -1.
            HttpErrorException e = new HttpErrorException();
            e.code = -1;
            e.errorInfo = ex.toString();
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Like httpPost, but an answer whose status says the order is still being processed throws
     * with that answer as errorInfo, so the polling task waits and asks again.
     */
    public static String httpPost_Polling(String url, JSONObject body) throws HttpErrorException {
        String response = httpPost(url, body);
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception ignored) {
        }
        if (json != null && json.optInt("status", -1) == Consts.CONFIRM_ORDER_RESULT_NOT_YET) {
            HttpErrorException e = new HttpErrorException();
            e.code = 200;
            e.errorInfo = response;
            throw e;
        }
        return response;
    }

    private static String _readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "utf-8");
        } finally {
            in.close();
        }
    }
}
