/*
 * Stand-in for xUtils 2's RequestParams: the body of a POST of the HttpUtils stand-in, sent
 * url-encoded, or as multipart/form-data once a file is added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body parameters are kept in this stub. xUtils' RequestParams also carries headers and
 * query-string parameters (addHeader, addQueryStringParameter), which have no counterpart here.
 */
public class RequestParams {
    private final List<Object[]> params = new ArrayList<Object[]>();
    private boolean multipart;

    public void addBodyParameter(String name, String value) {
        params.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        params.add(new Object[]{name, file});
        multipart = true;
    }

    public void writeTo(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        byte[] body;
        if (multipart) {
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (Object[] p : params) {
                StringBuilder head = new StringBuilder("--" + boundary + "\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
                if (p[1] instanceof File) {
                    head.append("; filename=\"").append(((File) p[1]).getName())
                            .append("\"\r\nContent-Type: application/octet-stream");
                }
                out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(p[1] instanceof File ? Files.readAllBytes(((File) p[1]).toPath())
                        : (p[1] == null ? "" : (String) p[1]).getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body = out.toByteArray();
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (Object[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode((String) p[1], "UTF-8"));
            }
            body = sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        OutputStream os = conn.getOutputStream();
        try {
            os.write(body);
        } finally {
            os.close();
        }
    }
}
