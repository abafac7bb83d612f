/*
 * Sends POST requests with HttpURLConnection and reports the outcome in an HttpCallResult instead
 * of throwing. request writes a form body in the given charset, and upload builds a multipart body
 * in UTF-8. Both go through open, which sets timeouts and output mode, and read, which stores the
 * status and the response or error body and then disconnects. Any IOException is logged and sets
 * the state to STATE_FAILED, and result is left null.
 */
package com.eltator.sdk.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 请求：表单请求和 multipart 文件上传。
 */
public class HttpUtility {
    private static final String TAG = "HttpUtility";
    public static final int STATE_FAILED = -1;
    /**
     * In milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public enum HttpMethod {
        POST
    }

    public static HttpCallResult request(String url, String charset, String params, HttpMethod method) {
        HttpCallResult result = new HttpCallResult();
        try {
            HttpURLConnection conn = open(url, method);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // The body bytes must use the charset named in Content-Type. An unknown charset name
            // throws UnsupportedEncodingException, which is an IOException, so the call ends as
            // STATE_FAILED.
            conn.getOutputStream().write(params.getBytes(charset));
            read(conn, charset, result);
        } catch (IOException e) {
            Log.e(TAG, "request " + url + " failed: " + e);
            result.state = STATE_FAILED;
        }
        return result;
    }

    /** multipart/form-data 上传：params 为表单字段，files 的键为字段名 */
    public static HttpCallResult upload(String url, Map<String, File> files, Map<String, String> params) {
        HttpCallResult result = new HttpCallResult();
        // A random UUID makes it unlikely that the boundary appears inside a field value or a
        // file's content.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = open(url, HttpMethod.POST);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Text fields go first, then files. Both maps must be non-null; an empty map simply
            // adds no parts.
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Each file is read whole into memory before it is written.
                out.write(Files.readAllBytes(file.getValue().toPath()));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter ends the boundary with --; without it the body is not a
            // complete multipart message.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            read(conn, "UTF-8", result);
        } catch (IOException e) {
            Log.e(TAG, "upload " + url + " failed: " + e);
            result.state = STATE_FAILED;
        }
        return result;
    }

    private static HttpURLConnection open(String url, HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        // Required before getOutputStream may be called, and both callers write a body.
        conn.setDoOutput(true);
        return conn;
    }

    private static void read(HttpURLConnection conn, String charset, HttpCallResult result) throws IOException {
        result.state = conn.getResponseCode();
        // Codes of 400 and above are read from the error stream, which may be null; in that case
        // result becomes an empty string.
        InputStream in = result.state < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // The response is decoded in the same charset as the request; upload always passes UTF-8.
        result.result = bytes.toString(charset);
        conn.disconnect();
    }
}
