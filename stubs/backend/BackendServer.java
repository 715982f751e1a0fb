// Stands in for the app's own backend server: HTTP on 127.0.0.1, parameter parsing, uploaded files, routing to Store.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BackendServer implements HttpHandler {
    private static final String AD_PNG = "iVBORw0KGgoAAAANSUhEUgAAAGAAAAAgCAIAAABiouoDAAAARElEQVR42u3QQQkAAAgEsGtmNKNZzQb+hcESLNXDIQoECRIkSJAgQYIQJEiQIEGCBAlCkCBBggQJEiQIQYIECRIk6K8Fy57dAPprpvIAAAAASUVORK5CYII=";
    private final HttpServer http;
    private final File dir;
    private final Store store;
    private int fileSeq = 1;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        dir = Files.createTempDirectory("backend").toFile();
        store = new Store(url());
        store.seed(save("ad", "ad.png", Base64.getDecoder().decode(AD_PNG)));
    }

    /** Binds a free port of 127.0.0.1 and starts serving. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.http.start();
        return s;
    }

    /** The base URL in the form Config.Url takes (endpoint names are appended to it). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/MivaVex/";
    }

    public void stop() throws IOException {
        http.stop(0);
        try (java.util.stream.Stream<java.nio.file.Path> w = Files.walk(dir.toPath())) {
            w.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** The last verification code issued to the phone (null if none). */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** The operator's approval: identity (1 to 2) and consultant (1 to 2) applications under review pass. */
    public boolean approve(String rpid) {
        synchronized (store) {
            Store.User u = store.users.get(rpid);
            if (u == null) return false;
            if (u.auth == 1) u.auth = 2;
            if (u.cons == 1) u.cons = 2;
            return true;
        }
    }

    /** Publishes a newer app version with its apk file. */
    public void setUpdate(String version, byte[] apk) throws IOException {
        String u = save("apk", "app.apk", apk);
        synchronized (store) {
            store.version = version;
            store.apkUrl = u;
        }
    }

    private synchronized String save(String kind, String name, byte[] data) throws IOException {
        String rel = "upload/" + kind + "/" + (fileSeq++) + "-" + (name == null || name.isEmpty() ? "f" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        File f = new File(dir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return url() + rel;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString(), query = "";
            int q = raw.indexOf('?');
            if (q >= 0) {
                query = raw.substring(q + 1);
                raw = raw.substring(0, q);
            }
            if (raw.matches("(?i)https?://.*")) raw = raw.substring(raw.indexOf('/', raw.indexOf("//") + 2));
            String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
            int up = path.indexOf("/upload/");
            if (up >= 0) {
                File f = new File(dir, path.substring(up + 1));
                if (path.contains("..") || !f.isFile()) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String n = f.getName().toLowerCase();
                    reply(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                            : n.matches(".*\\.(jpe?g|jpg)$") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            path = path.replaceFirst("^/?(MivaVex/)?", "").replaceFirst("\\.do$", "");
            Map<String, String> p = new HashMap<String, String>();
            Map<String, String> files = new TreeMap<String, String>((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            form(query, p);
            byte[] body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            } else if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, ct.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), p, files, path.substring(path.lastIndexOf('/') + 1));
            }
            String data = p.get("data");
            if (data != null && data.trim().startsWith("{")) {
                for (Map.Entry<String, Object> e : JSON.parseObject(data).entrySet()) {
                    if (!p.containsKey(e.getKey())) p.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            JSONObject r;
            synchronized (store) {
                r = store.handle(path, p, files);
            }
            if (r == null) {
                reply(ex, 404, "application/json;charset=UTF-8", "{\"ret\":\"1\",\"msg\":\"unknown endpoint\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "application/json;charset=UTF-8", ("{\"ret\":\"1\",\"msg\":" + JSON.toJSONString(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, String> files, String kind) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            String name = head.replaceFirst("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.matches("(?is).*\\bfilename=.*")) {
                files.put(name, save(kind, head.replaceFirst("(?is).*\\bfilename=\"([^\"]*)\".*", "$1"), bytes));
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
