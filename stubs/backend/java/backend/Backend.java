/*
 * Backend stand-in: a small working replacement for the app's servers (the hosts in
 * common/BuildConfig), which can't be had here. It answers the form POSTs that the app
 * sends with the {code, msg, data} envelope that HttpUtils reads. State lives in memory,
 * seeded from stubs/backend/data.json. Each area's endpoints are in a class of its own
 * (*Api) with a static register(Backend).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import java.util.concurrent.Executors;

public final class Backend {

    /** The areas' endpoint classes; each has a static register(Backend). */
    private static final String[] APIS = {"AccountApi", "HomeApi", "StarApi", "LiveApi", "ChatApi", "SearchApi",
            "SquareApi", "MeApi", "ActApi", "UploadApi", "PushApi", "CoreApi"};

    public interface Handler {
        /** Returns the reply's data (a JSON value), or a {@link Reply} for a refusal or raw body. */
        Object handle(Request request) throws Exception;
    }

    /** A refusal ({code, msg}) or a body that is not the envelope. */
    public static final class Reply {
        final String code, msg;
        final byte[] raw;
        final String type;
        /** HTTP status of a raw body (e.g. an object store's 403). */
        int status = 200;
        /** Response headers of a raw body. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        Reply(String code, String msg, byte[] raw, String type) {
            this.code = code;
            this.msg = msg;
            this.raw = raw;
            this.type = type;
        }
    }

    public static final class Request {
        public final String path;
        public final Map<String, String> form;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        public final String method;

        Request(String method, String path, Map<String, String> form, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        public String param(String key) {
            return form.get(key);
        }

        public String param(String key, String def) {
            String v = form.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(form.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    public final JSONObject data;
    public final File home;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public Backend(File home) throws IOException {
        this.home = home;
        this.data = load(home);
        for (String api : APIS) {
            try {
                Class.forName("backend." + api).getMethod("register", Backend.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // that area has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(api, e);
            }
        }
    }

    private static JSONObject load(File home) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(home, "data.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Back to the data file's state (tests start each class from it). */
    public void reset() throws IOException {
        JSONObject fresh = load(home);
        data.clear();
        data.putAll(fresh);
    }

    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The data file's list under key, as the live list that the endpoints change. */
    public JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        return a;
    }

    /** The logged-in user that the request's uid and token name, or null. */
    public JSONObject user(Request r) {
        String uid = r.param("uid"), token = r.param("token");
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (uid != null && uid.equals(u.getString("uid")) && token != null && token.equals(u.getString("token"))) {
                return u;
            }
        }
        return null;
    }

    /** The first row of list key whose field equals value, or null. */
    public JSONObject find(String key, String field, Object value) {
        for (Object o : list(key)) {
            JSONObject row = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg, null, null);
    }

    public static Reply raw(byte[] body, String type) {
        return new Reply(null, null, body, type);
    }

    public static Reply raw(int status, byte[] body, String type) {
        Reply r = raw(body, type);
        r.status = status;
        return r;
    }

    /** One page of a list: page (from 1) and pageSize (or size) from the request. */
    public static List<Object> page(List<?> all, Request r, int defaultSize) {
        int size = r.intParam("pageSize", r.intParam("size", defaultSize));
        int page = Math.max(1, r.intParam("page", 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value of -Dmglive.host that points the app at this server. */
    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toByteArray();
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            parseForm(ex.getRequestURI().getRawQuery(), form);
        }
        Handler h = routes.get(path);
        // a path registered with a trailing "/" takes everything below it (e.g. the object store)
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                h = e.getValue();
            }
        }
        Object out;
        int status = 200;
        if (h == null) {
            status = 404;
            out = fail("404", "no such path: " + path);
        } else {
            try {
                out = h.handle(new Request(ex.getRequestMethod(), path, form, ex.getRequestHeaders(), body));
            } catch (Exception e) {
                e.printStackTrace();
                out = fail("500", String.valueOf(e));
            }
        }
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";
        if (out instanceof Reply && ((Reply) out).raw != null) {
            bytes = ((Reply) out).raw;
            contentType = ((Reply) out).type;
            status = ((Reply) out).status;
            for (Map.Entry<String, String> e : ((Reply) out).headers.entrySet()) {
                exactHeader(ex.getResponseHeaders(), e.getKey(), e.getValue());
            }
        } else {
            JSONObject env = new JSONObject(true);
            if (out instanceof Reply) {
                env.put("code", ((Reply) out).code);
                env.put("msg", ((Reply) out).msg);
            } else {
                env.put("code", "0");
                env.put("msg", "ok");
                env.put("data", out);
            }
            bytes = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        String shown = contentType.matches(".*(json|text|xml).*") ? new String(bytes, 0, Math.min(bytes.length, 300), StandardCharsets.UTF_8)
                + (bytes.length > 300 ? "..." : "") : bytes.length + " bytes of " + contentType;
        System.out.println("[backend] " + path + " " + form + " -> " + shown);
        exactHeader(ex.getResponseHeaders(), "Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Sets a response header with its name as given: the JDK server writes names as "Etag", but
     * object-store clients read "ETag" exactly (its Headers keeps them in the field "map").
     */
    private static void exactHeader(com.sun.net.httpserver.Headers headers, String name, String value) {
        try {
            java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
            @SuppressWarnings("unchecked")
            Map<String, List<String>> map = (Map<String, List<String>>) u.getObject(headers,
                    u.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map")));
            map.put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException e) {
            headers.set(name, value);
        }
    }

    static void parseForm(String s, Map<String, String> form) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "8080"));
        Backend b = new Backend(new File(System.getProperty("backend.home", "stubs/backend"))).start(port);
        System.out.println("backend stand-in on " + b.host() + " (run the app with -Dmglive.host=" + b.host() + ")");
    }
}
