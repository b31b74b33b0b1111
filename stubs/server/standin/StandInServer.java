/*
 * Stand-in for the app's backends (every host in the code is a placeholder *.example that can't be had): one small
 * JDK-only HTTP server. The app reaches it through the JVM's proxy setting (surefire's -Dhttp.proxyHost/-Dhttp.proxyPort),
 * so it serves by Host header and path; each endpoint answers from its data files in stubs/server/data and the request.
 * Tests and the start runner call start() before the app runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

        Request(String method, String host, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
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

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    private static HttpServer server;

    private StandInServer() {
    }

    /** Registers an endpoint under host + path, e.g. "api.campusapp.example/member/login". */
    static void route(String hostAndPath, Route route) {
        ROUTES.put(hostAndPath, route);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        AccountApi.register();
        HomeApi.register();
        ScheduleApi.register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException e) {
            return; // already serving, started by another class loader of this JVM
        }
        server.createContext("/", StandInServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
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
            Route route = ROUTES.get(host + request.path);
            Reply reply = route == null ? Reply.notFound() : route.handle(request);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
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
}
