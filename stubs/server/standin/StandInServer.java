/*
 * Stand-in for the servers the app calls, which can't be had here. One small HTTP server on
 * 127.0.0.1 at ports 5003, 5000 and 80; stubs/hosts points the code's host names at it.
 *  - The wallpaper server, a working replacement: /image pages the image files of a folder
 *    (setting standin.wallpapers), /images and /thumbs serve them, /package answers the version of
 *    setting standin.versionCode, /feedback keeps the texts it gets, /pushsystem/sp.do records
 *    the push registration.
 *  - The app-wall ad server, a plain stand-in: the apps of stubs/data/apps.json through
 *    /pushsystem/integral and /pushsystem/newservice, their images, every APK the code or the data
 *    names (with Range), and the call-minutes service /gprs/ma.asp (login, minutes, call), which
 *    refuses a request without the app's key (vc).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    public static final int[] PORTS = {5003, 5000, 80};
    private static final int PAGE_SIZE = 18;
    private static final String WALLPAPER_HOST = "http://api.example:5003";
    private static final String WALL_HOST = "http://down.example";
    private static StandInServer running;

    /** What the server was told: feedback texts, push registrations, app reports (fg=code&sid=id). */
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    public final List<String> registrations = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** The Range headers asked for, each after its path. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /** Phone number to account, and account to its call minutes. */
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Integer> minutes = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer server = new StandInServer();
            for (int port : PORTS) {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
                    http.createContext("/", server::handle);
                    http.setExecutor(Executors.newCachedThreadPool());
                    http.start();
                    server.servers.add(http);
                } catch (BindException e) {
                    throw new IOException("port " + port + " is taken: is the stand-in already running?", e);
                }
            }
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server listening on 127.0.0.1 ports " + Arrays.toString(PORTS));
    }

    static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/data"));
    }

    static File wallpaperDir() {
        return new File(System.getProperty("standin.wallpapers", new File(dataDir(), "wallpapers").getPath()));
    }

    static JSONObject catalog() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "apps.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The bytes of a served APK: made from its name, the same on every request. */
    public static byte[] apkBytes(String name) {
        byte[] data = new byte[60000 + Math.abs(name.hashCode() % 5000)];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (name.charAt(i % name.length()) + i / 7);
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), false);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(parse(new String(body, StandardCharsets.UTF_8), true));
            }
            if (path.equals("/image")) {
                sendJson(exchange, imagePage(Integer.parseInt(query.getOrDefault("page", "1"))));
            } else if (path.startsWith("/images/") || path.startsWith("/img/")) {
                sendFile(exchange, new File(wallpaperDir(), name(path)), false);
            } else if (path.startsWith("/thumbs/")) {
                sendFile(exchange, new File(wallpaperDir(), name(path)), true);
            } else if (path.equals("/package")) {
                int versionCode = Integer.parseInt(System.getProperty("standin.versionCode", "3"));
                String url = WALLPAPER_HOST + "/apk/belnevik-" + versionCode + ".apk";
                JSONObject result = new JSONObject().put("versionCode", versionCode).put("url", url);
                sendJson(exchange, new JSONObject().put("status", "success").put("versionCode", versionCode).put("url", url).put("result", result));
            } else if (path.equals("/feedback")) {
                feedback.add(query.getOrDefault("content", ""));
                sendJson(exchange, new JSONObject().put("status", "success"));
            } else if (path.equals("/pushsystem/sp.do")) {
                registrations.add(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".apk")) {
                sendRange(exchange, apkBytes(name(path)));
            } else if (path.equals("/pushsystem/integral")) {
                sendJson(exchange, integral(query));
            } else if (path.equals("/pushsystem/newservice")) {
                sendJson(exchange, banner());
            } else if (path.equals("/gprs/ma.asp")) {
                send(exchange, 200, "text/xml; charset=UTF-8", callService(query).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static List<String> wallpapers() {
        String[] names = wallpaperDir().list((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
        List<String> list = new ArrayList<>(names == null ? List.of() : Arrays.asList(names));
        list.sort(null);
        return list;
    }

    private static JSONObject imagePage(int page) throws Exception {
        List<String> names = wallpapers();
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(names.size(), page * PAGE_SIZE); i++) {
            result.put(new JSONObject().put("thumbs", WALLPAPER_HOST + "/thumbs/" + names.get(i))
                    .put("image", WALLPAPER_HOST + "/images/" + names.get(i)));
        }
        return new JSONObject().put("status", "success").put("result", result);
    }

    private JSONObject integral(Map<String, String> query) throws Exception {
        String fg = query.getOrDefault("fg", "");
        JSONObject answer = new JSONObject().put("code", "0");
        JSONArray apps = catalog().getJSONArray("apps");
        if (fg.equals("4001")) {
            JSONArray results = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                if (apps.getJSONObject(i).getString("ltype").equals(query.get("ltype"))) {
                    results.put(app(apps.getJSONObject(i)));
                }
            }
            return answer.put("results", results);
        }
        JSONObject app = null;
        for (int i = 0; i < apps.length(); i++) {
            if (String.valueOf(apps.getJSONObject(i).getInt("sourceinfoid")).equals(query.get("sid"))) {
                app = apps.getJSONObject(i);
            }
        }
        if (!fg.equals("4003")) {
            reports.add("fg=" + fg + "&sid=" + query.get("sid"));
        }
        if (app == null) {
            return new JSONObject().put("code", "404").put("results", new JSONObject());
        }
        if (fg.equals("4003")) {
            JSONObject detail = app(app).put("version", app.getString("version")).put("language", app.getString("language"))
                    .put("smalltypename", app.getString("smalltypename")).put("content", app.getString("content"));
            JSONArray images = new JSONArray();
            for (int i = 0; i < app.getJSONArray("images").length(); i++) {
                images.put(WALL_HOST + "/img/" + app.getJSONArray("images").getString(i));
            }
            return answer.put("results", detail.put("images", images));
        }
        if (fg.equals("4006")) {
            // The granted minutes go to the account that opened the app.
            int granted = app.getInt("integral");
            synchronized (minutes) {
                minutes.merge(query.getOrDefault("account", ""), granted, Integer::sum);
            }
            return answer.put("results", new JSONObject().put("message", "赠送" + granted + "分钟"));
        }
        return answer.put("results", new JSONObject());
    }

    private static JSONObject app(JSONObject app) throws Exception {
        return new JSONObject().put("sourceinfoid", app.getInt("sourceinfoid"))
                .put("icon", WALL_HOST + "/img/" + app.getString("icon")).put("title", app.getString("title"))
                .put("grad", app.getInt("grad")).put("downbyte", app.getString("downbyte"))
                .put("downcount", app.getInt("downcount")).put("integral", app.getInt("integral"))
                .put("package", app.getString("package"))
                .put("downurl", WALL_HOST + "/apk/" + app.getString("package") + ".apk");
    }

    private static JSONObject banner() throws Exception {
        JSONObject banner = catalog().getJSONObject("banner");
        JSONObject task = new JSONObject().put("softname", banner.getString("softname")).put("pkg", banner.getString("pkg"))
                .put("adimage", WALL_HOST + "/img/" + banner.getString("adimage"))
                .put("adurl", WALL_HOST + "/apk/" + banner.getString("apk"));
        return new JSONObject().put("status", "success")
                .put("results", new JSONObject().put("taskid", banner.getInt("taskid")).put("tasks", new JSONArray().put(task)));
    }

    /** The call-minutes service answers in XML, by the request's cd. */
    private String callService(Map<String, String> query) {
        String cd = query.getOrDefault("cd", "");
        String vc = query.getOrDefault("vc", "");
        if (vc.isEmpty() || vc.equals("null")) {
            return "<response error=\"4\" description=\"客户端未授权\"/>";
        }
        if (cd.equals("0017")) {
            String phone = query.getOrDefault("pn", "");
            if (!phone.matches("\\d{11}")) {
                return "<response error=\"1\" description=\"手机号码有误\"/>";
            }
            String account;
            synchronized (accounts) {
                account = accounts.computeIfAbsent(phone, p -> "8" + p.substring(3));
            }
            return "<response error=\"0\" description=\"登录成功\" account=\"" + account + "\" pwd=\"" + password(account) + "\"/>";
        }
        // ap carries "account,password[,phone,callee]", each char as four hex digits of percent-encoded text.
        String[] ap = decodeAp(query.getOrDefault("ap", "")).split(",");
        if (ap.length < 2 || !password(ap[0]).equals(ap[1])) {
            return "<response error=\"2\" description=\"帐号或密码错误\"/>";
        }
        if (cd.equals("0007")) {
            int left;
            synchronized (minutes) {
                left = minutes.getOrDefault(ap[0], 0);
            }
            return "<response error=\"0\" description=\"\"><contentText cellMin=\"" + left + "\"/></response>";
        }
        if (cd.equals("0001") && ap.length >= 4 && !ap[3].isEmpty()) {
            return "<response error=\"0\" description=\"正在为您回拨 " + ap[3] + "，请注意接听\"/>";
        }
        return "<response error=\"3\" description=\"请求无效\"/>";
    }

    private static String password(String account) {
        return Integer.toString(Math.abs(account.hashCode()) % 1000000);
    }

    static String decodeAp(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            text.append((char) Integer.parseInt(hex.substring(i + 2, i + 4), 16));
        }
        return URLDecoder.decode(text.toString().replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A form body decodes '+' as a space; a query keeps it as '+'. */
    private static Map<String, String> parse(String raw, boolean form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A pair with no '=' or an empty name is dropped. Standard form decoding keeps "a"
                // as the name a with an empty value.
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(form ? pair.substring(eq + 1) : pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void sendFile(HttpExchange exchange, File file, boolean thumbnail) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!thumbnail) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            return;
        }
        BufferedImage image = ImageIO.read(file);
        int width = 120;
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    /** Honours "Range: bytes=N-", as the app wall's three-part download asks. */
    private void sendRange(HttpExchange exchange, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended "bytes=N-" form of HTTP Range is honoured. "bytes=N-M", suffix and
        // multi-range requests fall to the else branch and get the whole file with 200, as HTTP
        // lets a server do when it ignores Range; they are not recorded in ranges either.
        if (range != null && range.matches("bytes=\\d+-")) {
            ranges.add(exchange.getRequestURI().getPath() + " " + range);
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(data, from, data.length));
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", data);
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws Exception {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
