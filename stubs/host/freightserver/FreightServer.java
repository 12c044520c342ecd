/*
 * Stand-in for the app's freight server, which can't be had here: the JDK's HTTP server on
 * 127.0.0.1:80, and on 443 with TLS for api.shipper.example, answering the calls the app makes
 * (FreightApi) whatever host name the request carries, absolute request URIs included. Like the
 * real server it takes request lines with raw UTF-8 in them (the app's web-page probe sends
 * Chinese query text unencoded): a small front on port 80 percent-encodes those bytes before the
 * JDK server, which refuses them, reads the request. Tests and the README's start run it
 * in-process; `main` runs it alone.
 */
package freightserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FreightServer {
    private static FreightServer running;
    private volatile FreightApi api;
    private final HttpServer http;
    private final HttpsServer https;

    private FreightServer(FreightApi api, int httpPort, int httpsPort) throws Exception {
        this.api = api;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        ServerSocket front = new ServerSocket(httpPort, 50, local);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> forward(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "freight-server-front");
        accept.setDaemon(true);
        accept.start();
        https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
        https.start();
    }

    /** Starts the server on ports 80 and 443 once per JVM, with the seeded store, and returns it. */
    public static synchronized FreightServer start() throws Exception {
        if (running == null) {
            running = new FreightServer(new FreightApi(), 80, 443);
        }
        return running;
    }

    /** The store as seeded again, as after a restart of the server. */
    public FreightApi reset() throws IOException {
        api = new FreightApi();
        return api;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("freight server stand-in: http://127.0.0.1:80, https://127.0.0.1:443");
    }

    /**
     * Passes one request to the JDK server with its request line's raw bytes percent-encoded and
     * "Connection: close", then the answer back.
     */
    private void forward(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder out = new StringBuilder();
            for (char ch : lines[0].toCharArray()) {
                out.append(ch < 0x80 ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
            }
            out.append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            OutputStream toBackend = backend.getOutputStream();
            toBackend.write(out.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            Thread body = new Thread(() -> {
                try {
                    in.transferTo(toBackend);
                } catch (IOException e) {
                    // the client is done
                }
            });
            body.setDaemon(true);
            body.start();
            backend.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // a client that went away
        }
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/host/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            FreightApi.Response res = api.handle(req);
            ex.getResponseHeaders().set("Content-Type", res.contentType);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** One request: its path below /freight-shipper, and its parameters from the query and the body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(HttpExchange ex) throws IOException {
            String p = ex.getRequestURI().getRawPath();
            path = p.startsWith("/freight-shipper") ? p.substring("/freight-shipper".length()) : p;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = between(headers, "name=\"", "\"");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=\"")) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String between(String s, String start, String end) {
            int i = s.indexOf(start) + start.length();
            return s.substring(i, s.indexOf(end, i));
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
