/*
 * Stand-in for the app's own servers (not the real service): a small HTTP server on 127.0.0.1 that
 * answers every host the app names. The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each request arrives with its absolute URI
 * and is dispatched by host and path; https requests (https.proxyHost/https.proxyPort) arrive through a
 * CONNECT tunnel, which it ends with its own certificate (see keys). Data comes from stubs/server/data (or -Dstubserver.data);
 * accounts, comments, articles, orders and the rest live in memory. It also stands in for the SMS
 * and mail gateways: verification codes and activation links are printed to stdout.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class StubServer implements HttpHandler {
    static final String IMG = "http://img.comicsite.example:8000";
    static final String WEB = "http://m.comicsite.example:8000";

    private static HttpServer server;
    private static int port;
    /** The host names the app reaches by https: the certificate made at start names them. */
    private static final String HTTPS_HOSTS = "dns:recommend.example,dns:res.comics.example,dns:cdn.mangaapp.example,dns:cdn.manga-app.example,dns:portal.example,dns:ad.mangaapp.example,dns:res.manga.example,dns:index.comic-service.example,dns:index.comics.example";
    /** The key store (PKCS12, password "stubserver") with the stand-in's certificate; the client trusts it (javax.net.ssl.trustStore). */
    public static File keys;
    private static javax.net.ssl.SSLSocketFactory tls;
    static Store store;

    public static synchronized int start(int wanted) {
        if (server != null) {
            return port;
        }
        try {
            String dir = System.getProperty("stubserver.data", "stubs/server/data");
            store = new Store(new File(dir));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            server.createContext("/", new StubServer());
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so that its dispatcher thread is a daemon too and a test JVM can exit
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            ServerSocket front = new ServerSocket(wanted, 50, InetAddress.getByName("127.0.0.1"));
            int inner = server.getAddress().getPort();
            keys = File.createTempFile("stubserver", ".p12");
            keys.delete();
            keys.deleteOnExit();
            new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore", keys.getPath(),
                    "-storetype", "PKCS12", "-storepass", "stubserver", "-alias", "stubserver", "-keyalg", "EC", "-dname", "CN=stubserver",
                    "-validity", "3650", "-ext", "SAN=" + HTTPS_HOSTS).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(keys)) {
                ks.load(in, "stubserver".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubserver".toCharArray());
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            tls = ssl.getSocketFactory();
            // the JDK's TLS sets up its named groups now, before a test runner puts another provider first
            tls.createSocket().close();
            daemon(() -> front(front, inner));
            port = front.getLocalPort();
            log("listening on 127.0.0.1:" + port + ", data " + new File(dir).getAbsolutePath());
            return port;
        } catch (java.security.GeneralSecurityException | IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    /** Marks an order (or a phone-bill / H5 payment) paid and delivers it. Only tests call this. */
    public static void markPaid(int orderId) {
        synchronized (store) {
            store.pay(store.orders.get(orderId));
        }
    }

    interface Work {
        void run() throws IOException;
    }

    static void daemon(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (IOException e) {
                // the connection ended
            }
        }, "stubserver");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The port the app's proxy setting names: each connection is passed on to the HTTP server.
     * Java's client sends a proxied URL without a path as is (GET http://www.baidu.com HTTP/1.1),
     * and the HTTP server finds no handler for an empty path, so such a request line gets the
     * path "/", as a proxy passes it on to the site. A CONNECT (an https request) is answered and
     * its tunnel ended here with the stand-in's certificate: the requests inside go on as plain ones.
     */
    private static void front(ServerSocket front, int inner) throws IOException {
        while (true) {
            Socket accepted = front.accept();
            daemon(() -> {
                Socket c = accepted;
                InputStream in = new BufferedInputStream(c.getInputStream());
                in.mark(1 << 16);
                String first = line(in);
                if (first != null && first.startsWith("CONNECT ")) {
                    while (!line(in).isEmpty()) {
                    }
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    c = tls.createSocket(c, null, c.getPort(), true);
                    ((javax.net.ssl.SSLSocket) c).setUseClientMode(false);
                    in = new BufferedInputStream(c.getInputStream());
                } else {
                    in.reset();
                }
                Socket to = c;
                Socket b = new Socket("127.0.0.1", inner);
                daemon(() -> {
                    try (Socket out = to; Socket from = b) {
                        from.getInputStream().transferTo(out.getOutputStream());
                    }
                });
                requests(in, b.getOutputStream());
                b.shutdownOutput();
            });
        }
    }

    /** Passes on each request: its head, then its body by Content-Length or by chunks. */
    private static void requests(InputStream in, OutputStream out) throws IOException {
        String line;
        while ((line = line(in)) != null) {
            StringBuilder head = new StringBuilder(line.replaceFirst("^(\\S+ [a-z]+://[^/?\\s]+)([?\\s])", "$1/$2")).append("\r\n");
            long length = 0;
            boolean chunked = false;
            while ((line = line(in)) != null && !line.isEmpty()) {
                head.append(line).append("\r\n");
                String h = line.toLowerCase();
                if (h.startsWith("content-length:")) {
                    length = Long.parseLong(h.substring(15).trim());
                } else if (h.startsWith("transfer-encoding:") && h.contains("chunked")) {
                    chunked = true;
                }
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            if (chunked) {
                long n;
                do {
                    line = line(in);
                    out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    n = Long.parseLong(line.replaceAll(";.*", "").trim(), 16);
                    copy(in, out, n > 0 ? n + 2 : 0);
                } while (n > 0);
                do {
                    line = line(in);
                    out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                } while (!line.isEmpty());
            } else {
                copy(in, out, length);
            }
            out.flush();
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                if (sb.length() == 0) {
                    return null;
                }
                throw new EOFException();
            }
            sb.append((char) c);
        }
        return sb.toString().replaceAll("\r$", "");
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
            }
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Map<String, String> query = parseForm(uri.getRawQuery());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            Reply r = route(host, uri.getPath(), query, body, ctype == null ? "" : ctype);
            send(ex, r);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, new Reply(500, "text/plain", "error".getBytes(StandardCharsets.UTF_8)));
        }
    }

    private Reply route(String host, String path, Map<String, String> query, byte[] body, String ctype) throws Exception {
        if (path.endsWith("/request.php") || path.equals("/api") || path.equals("/entry.php")) {
            return json(api(parseForm(new String(body, StandardCharsets.UTF_8)), query));
        }
        if (path.endsWith("/req3.php") || path.endsWith("/reqmm.php") || path.endsWith("/reqmmh5.php")) {
            synchronized (store) {
                return Files2.index(path, query);
            }
        }
        if (host.equals("www.baidu.com") || host.equals("www.qq.com") || host.equals("www.sina.com.cn")) {
            return html("<html><body>" + host + "</body></html>");
        }
        if (host.equals("whois.pconline.com.cn")) {
            // a script that hands the address to a callback; the client cuts the object out of it
            // (from two characters before "ip" to the last "}" but two)
            return new Reply(200, "text/javascript; charset=utf-8", ("if(window.IPCallBack) {IPCallBack("
                    + "{\"ip\":\"127.0.0.1\",\"city\":\"本机\",\"region\":\"\",\"addr\":\"局域网\"});}").getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> form = ctype.startsWith("multipart/") ? new HashMap<>() : parseForm(new String(body, StandardCharsets.UTF_8));
        synchronized (store) {
            return Files2.route(host, path, query, form, body, ctype);
        }
    }

    /** The main API: form field i carries the JSON request (URL-encoded, or plain from the network test). */
    private JSONObject api(Map<String, String> form, Map<String, String> query) throws Exception {
        String i = form.containsKey("i") ? form.get("i") : query.get("i");
        if (i == null) {
            return Js.o("ret", 1, "msg", "no request");
        }
        i = i.trim();
        if (!i.startsWith("{")) {
            i = URLDecoder.decode(i, "UTF-8");
        }
        JSONObject q = new JSONObject(i);
        String f = q.optString("f");
        JSONObject r;
        synchronized (store) {
            r = Catalog.call(f, q, form);
            if (r == null) {
                r = Accounts.call(f, q, form);
            }
            if (r == null) {
                r = Money.call(f, q, form);
            }
        }
        if (r == null) {
            r = Js.o("ret", 1, "msg", "unknown function " + f);
        }
        log(f + " -> ret " + r.optInt("ret"));
        return r;
    }

    static class Reply {
        int status;
        String type;
        byte[] data;

        Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String s) {
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        byte[] data = r.data;
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && !r.type.startsWith("image/") && !r.type.startsWith("application/octet")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(data);
            }
            data = bo.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    static byte[] readFile(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }
}
