// Stand-in for the app's API and file servers (config, channel and parser zips, custom list, ad, APK, streams), used by the tests and the start command.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ApiStandIn {

    public static final String DEFAULT_ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
    private static final String[] CHANNEL_FILES = {"channel_list.txt", "source_list0.txt", "source_list1.txt", "replay_list0.txt"};
    private static final Path DATA = Path.of(System.getProperty("standin.data", "stubs/data"));

    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> OVERRIDES = Collections.synchronizedMap(new LinkedHashMap<>());
    private static volatile List<String> failedHosts = List.of();
    private static volatile String zipPassword = DEFAULT_ZIP_PASSWORD;
    private static volatile int statusDelayMillis;

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port = 18931;

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ApiStandIn.port = port;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ApiStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void reset() {
        OVERRIDES.clear();
        failedHosts = List.of();
        zipPassword = DEFAULT_ZIP_PASSWORD;
        statusDelayMillis = 0;
        LOG.clear();
    }

    public static String self() {
        return "http://127.0.0.1:" + port;
    }

    /** Each request as "host path": the host with its port if any, the path without the query. */
    public static List<String> requests() {
        return Collections.unmodifiableList(LOG);
    }

    /** Sets a field of the config before it is encrypted, e.g. put("updateData.apkVersion", 200). */
    public static void put(String dottedPath, Object value) {
        OVERRIDES.put(dottedPath, value);
    }

    /** get_status2024 answers HTTP 500 to hosts starting with one of these prefixes. */
    public static void failHosts(String... hostPrefixes) {
        failedHosts = List.of(hostPrefixes);
    }

    /** get_status2024 answers only after this many milliseconds, as a slow host would. */
    public static void delayStatus(int millis) {
        statusDelayMillis = millis;
    }

    public static void zipPassword(String password) {
        zipPassword = password;
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18931);
        System.out.println("API stand-in on " + self());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null
                ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                : ex.getRequestHeaders().getFirst("Host");
        String path = uri.getPath() == null ? "" : uri.getPath();
        LOG.add(host + " " + path);
        try {
            route(ex, host, path, uri.getQuery() == null ? "" : uri.getQuery());
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String host, String path, String query) throws Exception {
        switch (path) {
            case "/api/get_status2024.php" -> {
                Thread.sleep(statusDelayMillis);
                if (failedHosts.stream().anyMatch(host::startsWith)) {
                    sendText(ex, 500, "text/plain", "server error");
                } else {
                    sendText(ex, 200, "text/plain", encrypt(config()));
                }
            }
            case "/img/ad.png" -> send(ex, 200, "image/png", Files.readAllBytes(DATA.resolve("ad.png")));
            case "/apk/app.apk" -> send(ex, 200, "application/vnd.android.package-archive", apk());
            case "/zdy/tvlist.txt" -> sendText(ex, 200, "text/plain", data("tvlist.txt"));
            case "/stream/rtmp" -> sendText(ex, 200, "text/plain", self() + "/live/rtmp.m3u8");
            case "/stream/tvie" -> {
                ex.getResponseHeaders().add("Set-Cookie", "sid=tvie123; Path=/");
                sendText(ex, 200, "text/plain", "tvie ok");
            }
            case "/shjd/index.m3u8" -> sendText(ex, 200, "application/vnd.apple.mpegurl", data("shjd.m3u8"));
            case "/api/get_web_play_info.php" -> {
                if (query.contains("webPlayId=")) {
                    sendText(ex, 200, "application/javascript", data("web_play.js"));
                } else {
                    sendText(ex, 404, "text/plain", "no webPlayId");
                }
            }
            case "/web/page.html", "/ad/link.html" -> sendText(ex, 200, "text/html", data(path.substring(path.lastIndexOf('/') + 1)));
            default -> {
                if (path.startsWith("/jm/") && path.endsWith(".zip")) {
                    send(ex, 200, "application/zip", channelZip());
                } else if (path.startsWith("/js/") && path.endsWith(".zip")) {
                    send(ex, 200, "application/zip", jsZip());
                } else if (path.startsWith("/live/") && path.endsWith(".m3u8")) {
                    sendText(ex, 200, "application/vnd.apple.mpegurl", liveM3u8(path));
                } else if ((path.startsWith("/live/") || path.startsWith("/shjd/")) && path.endsWith(".ts")) {
                    send(ex, 200, "video/mp2t", segment());
                } else if (path.startsWith("/ip/")) {
                    sendText(ex, 200, "application/javascript", "_jqjsp({\"ip\":\"::1\"})");
                } else {
                    sendText(ex, 404, "text/plain", "not found");
                }
            }
        }
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static String data(String name) throws IOException {
        return Files.readString(DATA.resolve(name)).replace("${self}", self());
    }

    private static String config() throws IOException {
        String text = Files.readString(DATA.resolve("config.json"));
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initSafeStandardObjects();
            Scriptable root = (Scriptable) NativeJSON.parse(cx, scope, text, (c, s, thisObj, args) -> args[1]);
            ScriptableObject.putProperty(root, "servTime", System.currentTimeMillis() / 1000);
            synchronized (OVERRIDES) {
                for (Map.Entry<String, Object> e : OVERRIDES.entrySet()) {
                    String[] keys = e.getKey().split("\\.");
                    Scriptable object = root;
                    for (int i = 0; i < keys.length - 1; i++) {
                        object = (Scriptable) ScriptableObject.getProperty(object, keys[i]);
                    }
                    ScriptableObject.putProperty(object, keys[keys.length - 1], Context.javaToJS(e.getValue(), scope));
                }
            }
            return ((String) NativeJSON.stringify(cx, scope, root, null, null)).replace("${self}", self());
        } finally {
            Context.exit();
        }
    }

    private static String encrypt(String json) throws Exception {
        String salt = System.getenv("TVHD_SALT") == null ? "" : System.getenv("TVHD_SALT");
        byte[] key = MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] channelZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, zipPassword.toCharArray())) {
            for (String name : CHANNEL_FILES) {
                ZipParameters params = new ZipParameters();
                params.setEncryptFiles(true);
                params.setEncryptionMethod(EncryptionMethod.AES);
                params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                params.setFileNameInZip(name);
                zip.putNextEntry(params);
                zip.write(data(name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] jsZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("encrypt_root.js"));
            zip.write(data("encrypt_root.js").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] apk() {
        byte[] apk = new byte[20 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        return apk;
    }

    private static String liveM3u8(String path) {
        String base = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
        long seq = System.currentTimeMillis() / 6000;
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n"
                + "#EXTINF:6.000,\n" + base + "-" + seq + ".ts\n"
                + "#EXTINF:6.000,\n" + base + "-" + (seq + 1) + ".ts\n";
    }

    /** Two MPEG-TS null packets. */
    private static byte[] segment() {
        byte[] ts = new byte[2 * 188];
        Arrays.fill(ts, (byte) 0xFF);
        for (int p = 0; p < ts.length; p += 188) {
            ts[p] = 0x47;
            ts[p + 1] = 0x1F;
            ts[p + 2] = (byte) 0xFF;
            ts[p + 3] = 0x10;
        }
        return ts;
    }
}
