/*
 * Sends each request on a new thread as multipart/form-data, whether or not a file is among the
 * params, and posts to the main looper the reply text, cast to T, or the exception wrapped in b.
 */
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.b.b;
import com.c.a.c.a.d;
import com.c.a.c.b.c_2;
import com.c.a.c.e;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the xUtils 2 HttpUtils client (obfuscated com.c.a.a_2). Sends the params as a
 * multipart/form-data request with HttpURLConnection on a background thread and calls the callback
 * back on the main looper with the reply text or the failure.
 */
public class a_2 {

    private static final String BOUNDARY = "----xUtilsStandInBoundary";
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils 2 HttpUtils.send, which returns a handler that can cancel the
     * request.
     */
    public <T> void a(final c_2.a_2 method, final String url, final com.c.a.c.d params, final d<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = send(method, url, params);
                    handler.post(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callBack.a(new e<T>((T) text));
                        }
                    });
                } catch (final Exception ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            b error = new b(ex);
                            callBack.a(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String send(c_2.a_2 method, String url, com.c.a.c.d params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        for (com.c.a.c.d.Part part : params.parts) {
            out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
            if (part.file == null) {
                out.write(("Content-Disposition: form-data; name=\"" + part.name + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(part.value.getBytes("UTF-8"));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                        + part.file.getName() + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n").getBytes("UTF-8"));
                copy(new FileInputStream(part.file), out);
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        int code = connection.getResponseCode();
        if (code >= 300) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        copy(connection.getInputStream(), reply);
        connection.disconnect();
        return reply.toString("UTF-8");
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
