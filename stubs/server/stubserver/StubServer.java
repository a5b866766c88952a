// Stand-in for the servers the app talks to and that can't be had here (the petition server, its
// captcha, OCR and room lookup, the video service sign-in and the usage-statistics endpoint): one
// HTTP server on loopback over in-memory state seeded from petition-data.json beside this file.
// Each group of endpoints registers itself in the constructor. Run alone: StubServer.main([port]).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One endpoint: answers an object sent as JSON, or a byte[] sent as it is (e.g. a PNG). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** The parameters of a request: query string, url-encoded form and the text parts of a multipart body. */
    public static class Request {
        public final Map<String, List<String>> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<>() : values;
        }
    }

    public static final Gson GSON = new Gson();

    /** The in-memory state, seeded from petition-data.json; endpoints change it under synchronized (data). */
    public final JsonObject data;
    /** The code of the last captcha image handed out. */
    public volatile String captchaCode;
    /** The text lines that the OCR stand-in answers; its runner (a test, or a file for main) sets them. */
    public volatile List<String> ocrLines = new ArrayList<>();
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/petition-data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        PetitionEndpoints.register(this);
        ComplaintEndpoints.register(this);
        VideoEndpoints.register(this);
        StatsEndpoint.register(this);
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address, ending in "/", as ServerUrls and the other settings take it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** "host:port", the form of the video service's private cloud address. */
    public String hostAndPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        int status = HttpURLConnection.HTTP_OK;
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            if (endpoint == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = endpoint.handle(parse(exchange));
                if (answer instanceof byte[]) {
                    body = (byte[]) answer;
                    type = "image/png";
                } else {
                    body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        addForm(request, exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(request.headers.get("content-type"));
        if (contentType.startsWith("multipart/form-data")) {
            addMultipart(request, body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            addForm(request, new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    private static void addForm(Request request, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            request.params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** Splits a multipart body at its boundary; parts with a filename are kept as files, the others as params. */
    private static void addMultipart(Request request, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.files.put(name, bytes);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** The usual answer of the petition server: code, msg and data. */
    public static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("stub server at " + server.url());
    }
}
