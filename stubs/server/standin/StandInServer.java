/*
 * Stand-in for the app's backends (every host in the code is a placeholder *.example that can't be had): one small
 * JDK-only HTTP server. The app reaches it through the JVM's proxy settings (surefire's -Dhttp.proxyHost/-Dhttp.proxyPort,
 * and -Dhttps.proxyHost/-Dhttps.proxyPort for https), so it serves by Host header and path; each endpoint answers from
 * its data files in stubs/server/data and the request. A proxy's CONNECT is tunnelled to the HTTPS side, whose key
 * (-Dstandin.keystore, made by build/standin-tls.sh) names every https host of the code; the JVM trusts it through
 * -Djavax.net.ssl.trustStore. Tests and the start runner call start() before the app runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The port surefire's -Dhttp.proxyPort names. */
    public static final int PORT = Integer.getInteger("http.proxyPort", 18765);
    static final File DATA = new File("stubs/server/data");

    /** One endpoint: answers a request with a reply body (JSON or text). */
    public interface Route {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        com.sun.net.httpserver.Headers headers;

        Request(String method, String host, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        /** A request header, or null. */
        public String header(String name) {
            return headers == null ? null : headers.getFirst(name);
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** A reply without body (e.g. 204), or a redirect (3xx) to location. */
        public static Reply status(int status, String location) {
            Reply reply = new Reply(status, "text/plain", new byte[0]);
            reply.location = location;
            return reply;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The system property that holds the serving copy's switch (see start()). */
    private static final String SWITCH = "standin.switch";
    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    private static HttpServer server;
    private static HttpsServer https;
    private static ServerSocket proxy;

    private StandInServer() {
    }

    /** Registers an endpoint under host + path, e.g. "api.campusapp.example/member/login". */
    static void route(String hostAndPath, Route route) {
        ROUTES.put(hostAndPath, route);
    }

    /**
     * Starts the server, or again the one that a test stopped. Each Robolectric sandbox loads its own copy of this class;
     * the first copy started serves them all, and its switch, open(), is kept in the system properties, which every class
     * loader of the JVM shares, so that any copy starts and stops that one server.
     */
    public static void start() throws IOException {
        turn(true);
    }

    /** Stops the server, whichever copy of this class serves: the app's requests fail until start(). */
    public static void stop() throws IOException {
        turn(false);
    }

    @SuppressWarnings("unchecked")
    private static void turn(boolean on) throws IOException {
        IOException failed = ((Function<Boolean, IOException>) System.getProperties()
                .computeIfAbsent(SWITCH, key -> (Function<Boolean, IOException>) StandInServer::open)).apply(on);
        if (failed != null) {
            throw failed;
        }
    }

    /** This copy's switch: starts (true) or stops (false) its server; the failure, or null. */
    private static synchronized IOException open(boolean on) {
        try {
            if (on && server == null) {
                listen();
            } else if (!on && server != null) {
                proxy.close();
                server.stop(0);
                https.stop(0);
                server = null;
            }
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    private static void listen() throws IOException {
        AccountApi.register();
        HomeApi.register();
        CountdownApi.register();
        ShellApi.register();
        ExtraAppsApi.register();
        WlanPortalApi.register();
        ReadingApi.register();
        RobotApi.register();
        NewsApi.register();
        LibraryApi.register();
        ScheduleApi.register();
        GradesApi.register();
        OldAppApi.register();
        proxy = new ServerSocket(PORT, 50, java.net.InetAddress.getByName("127.0.0.1"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer each : new HttpServer[] {server, https}) {
            each.createContext("/", StandInServer::serve);
            each.start();
        }
        int plain = server.getAddress().getPort();
        int secure = https.getAddress().getPort();
        ServerSocket front = proxy;
        daemon(() -> {
            while (true) {
                Socket client = front.accept();
                daemon(() -> proxy(client, plain, secure));
            }
        });
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the peer went away
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static SSLContext tls() throws IOException {
        try {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * One proxy connection: a CONNECT is answered and tunnelled to the HTTPS side; a SOCKS 5 connect (-DsocksProxyHost,
     * which plain sockets such as Apache's DefaultHttpClient follow) is answered and tunnelled to the HTTP side, which
     * serves by the Host header; anything else is a plain HTTP request for the HTTP side.
     */
    private static void proxy(Socket client, int plain, int secure) throws IOException {
        InputStream in = client.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c = in.read();
        boolean socks = c == 5;
        if (socks) {
            socks(new java.io.DataInputStream(in), client.getOutputStream());
        }
        while (!socks && c != -1) {
            head.write(c);
            c = c == '\n' ? -1 : in.read();
        }
        boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
        if (connect) {
            int last = 0;
            while (last != 0x0d0a0d0a && (c = in.read()) != -1) {
                last = (last << 8) | c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        Socket target = new Socket("127.0.0.1", connect ? secure : plain);
        if (!connect) {
            target.getOutputStream().write(head.toByteArray());
        }
        daemon(() -> pipe(target.getInputStream(), client.getOutputStream(), client));
        pipe(in, target.getOutputStream(), target);
    }

    /** The SOCKS 5 handshake after its version byte: no authentication, then a connect to any address, granted. */
    private static void socks(java.io.DataInputStream in, OutputStream out) throws IOException {
        in.readFully(new byte[in.read()]);
        out.write(new byte[] {5, 0});
        byte[] request = new byte[4];
        in.readFully(request);
        in.readFully(new byte[(request[3] == 1 ? 4 : request[3] == 4 ? 16 : in.read()) + 2]);
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
    }

    private static void pipe(InputStream from, OutputStream to, Socket closing) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) != -1) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } finally {
            closing.close();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String host = exchange.getRequestURI().getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(), params, body);
            request.headers = exchange.getRequestHeaders();
            Route route = ROUTES.get(host + request.path);
            Reply reply = route == null ? Reply.notFound() : route.handle(request);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a tab-separated data file: the first line names the columns, one record a line. */
    static List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** A JSON string literal. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    /** The app's usual envelope: {"status":200,"data":...}. */
    static Reply ok(String dataJson) {
        return Reply.json("{\"status\":200,\"data\":" + dataJson + "}");
    }

    /** The app's usual refusal, sent in ok(): {"type":false,"msg":...}. */
    static String failure(String msg) {
        return "{\"type\":false,\"msg\":" + quote(msg) + "}";
    }

    /** The plain text of hex-encoded DES under key, as the app encrypts credentials; null when it is not that. */
    static String decrypt(String hex, String key) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** The items of the page that the request names (page, from 1; 1 when none), psize (or size) a page. */
    static <T> List<T> page(List<T> items, Request request, int size) {
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        return page(items, page, request.param("psize").isEmpty() ? size : Integer.parseInt(request.param("psize")));
    }

    /** The items of a page (from 1) of a list, size a page; none past its end. */
    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.min(items.size(), Math.max(0, (page - 1) * size));
        return items.subList(from, Math.max(from, Math.min(items.size(), page * size)));
    }
}
