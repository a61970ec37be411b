/*
 * Stand-in for the Lapa backend server, which cannot be had: the app's HTTP API under /v3/ (the
 * request signature k, the [-1, token] handshake, reply strings encrypted in the app's scheme,
 * Crypto), an S3-compatible photo store (path-style PUT, GET, HEAD, DELETE of objects), company
 * logos (/logos/<id>.png), themes' tile images (/themes/<id>.png) and image archives
 * (/themes/<id>.zip), and two admin paths: /admin/confirm?e=<e-mail> (the link of an account's
 * confirmation mail) and /admin/theme?b=<Bluetooth id>&t=<theme id> (a lapa's theme; no t:
 * none). JDK only. Keys: the app's settings LAPA_PRIVATE_KEY, LAPA_ENCRYPT_KEY and
 * LAPA_ENCRYPT_MASTER_KEY from the environment. Start alone: main [port]; in-process: start(0).
 */
package lanratia.lapaapp.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;


public class BackendServer {
    // The app appends the key settings as strings, so an unset one signs as "null".
    private final String privateKey = String.valueOf(System.getenv("LAPA_PRIVATE_KEY"));
    private final String encryptKey = System.getenv("LAPA_ENCRYPT_KEY");
    private final String masterKey = System.getenv("LAPA_ENCRYPT_MASTER_KEY");
    private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/]+)/|^AWS ([^:]+):");

    public final Backend backend = new Backend();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Long> modified = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server on this port (0: a free one) of the loopback address. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Lapa backend stand-in: API " + server.apiUrl() + " (lapa.api.url), S3 " + server.s3Url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API's base URL, the value of the app's setting lapa.api.url. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/v3/";
    }

    /** The S3 endpoint, the value of the app's setting lapa.s3.url. */
    public String s3Url() {
        return "http://127.0.0.1:" + port();
    }

    /** Confirms the account with this e-mail, as /admin/confirm does; null if there is none. */
    public Integer confirm(String email) {
        return backend.confirm(email);
    }

    /** Gives the lapa with this Bluetooth id a theme (null: none), as /admin/theme does; false if there is none. */
    public boolean theme(String bluetoothId, Integer themeId) {
        return backend.theme(bluetoothId, themeId);
    }

    /** Sets the form of the lapa's in-range notice (true: short), as /admin/notification does; false if there is none. */
    public boolean compactNotification(String bluetoothId, boolean compact) {
        return backend.compactNotification(bluetoothId, compact);
    }

    /** The notification receipts stored: {user id, type, unique id, received, opened}. */
    public List<Object[]> receipts() {
        synchronized (backend) {
            return new ArrayList<>(backend.receipts);
        }
    }

    /** The push token and time zone a user's device last sent (updateToken); null: no such user. */
    public String[] pushToken(int userId) {
        synchronized (backend) {
            Backend.User user = backend.users.get(userId);
            return user == null ? null : new String[] {user.fcmToken, user.timeZone};
        }
    }

    /** The low-battery reports of tiles: {lapa id, name, user id, time}. */
    public List<Object[]> lowBatteryReports() {
        synchronized (backend) {
            return new ArrayList<>(backend.lowBatteryReports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v3/")) {
            api(exchange, path.substring(4));
        } else if (path.startsWith("/admin/confirm")) {
            Integer id = confirm(query(exchange).getOrDefault("e", List.of("")).get(0));
            send(exchange, id == null ? 404 : 200, "application/json", ("[" + id + "]").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/admin/theme")) {
            Map<String, List<String>> query = query(exchange);
            String theme = query.getOrDefault("t", List.of("")).get(0);
            boolean known = theme(query.getOrDefault("b", List.of("")).get(0), theme.isEmpty() ? null : Integer.valueOf(theme));
            send(exchange, known ? 200 : 404, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/admin/notification")) {
            Map<String, List<String>> query = query(exchange);
            boolean known = compactNotification(query.getOrDefault("b", List.of("")).get(0), query.getOrDefault("compact", List.of("")).get(0).equals("1"));
            send(exchange, known ? 200 : 404, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/logos/\\d+\\.png")) {
            logo(exchange, Integer.parseInt(path.replaceAll("\\D", "")));
        } else if (path.matches("/themes/\\d+\\.png")) {
            send(exchange, 200, "image/png", square(Integer.parseInt(path.replaceAll("\\D", "")) * 0.27f % 1f));
        } else if (path.matches("/themes/\\d+\\.zip")) {
            theme(exchange, Integer.parseInt(path.replaceAll("\\D", "")));
        } else {
            s3(exchange, path.substring(1));
        }
    }

    // ---- the API

    private void api(HttpExchange exchange, String name) throws IOException {
        Backend.Endpoint endpoint = backend.endpoints.get(name);
        if (endpoint == null) {
            send(exchange, 404, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, List<String>> lists = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : query(exchange).entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("[]")) {
                lists.put(key.substring(0, key.length() - 2), entry.getValue());
            } else {
                params.put(key, entry.getValue().get(0));
            }
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            Object body = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (body instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) body).entrySet()) {
                    if (entry.getValue() instanceof List) {
                        List<String> values = new ArrayList<>();
                        for (Object value : (List<?>) entry.getValue()) values.add(String.valueOf(value));
                        lists.put(String.valueOf(entry.getKey()), values);
                    } else {
                        params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
        }
        String k = params.remove("k");
        String signed = params.get(endpoint.keyParam);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String reply;
        synchronized (backend) {
            Backend.Session session = null;
            for (Backend.Session s : backend.sessions.values()) {
                if (signed != null && md5(signed + "_" + s.token + "_" + privateKey).equals(k)) session = s;
            }
            boolean tokenless = signed != null && md5(signed + "__" + privateKey).equals(k);
            if (session == null && !tokenless) {
                send(exchange, 403, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (session == null || session.retired) {
                // Handshake: the token, encrypted with the master key; the client signs again.
                String token = Crypto.encrypt(backend.newSession().token, masterKey);
                reply = Json.write(Backend.reply(-1, token), null);
            } else {
                params.replaceAll((key, value) -> decrypt(value));
                lists.values().forEach(values -> values.replaceAll(this::decrypt));
                reply = Json.write(endpoint.handler.apply(new Backend.Req(params, lists, session, host)), encryptKey);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** A parameter's value, decrypted when it was encrypted with the app's key. */
    private String decrypt(String value) {
        try {
            return Crypto.decrypt(value, encryptKey);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** Query parameters, each name with its values in order (a list parameter x[] has several). */
    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), key -> new ArrayList<>())
                    .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String md5(String text) {
        return md5(text.getBytes());
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- photos (S3, path style: /<bucket>/<key>) and logos

    private void s3(HttpExchange exchange, String path) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = ACCESS_KEY.matcher(auth == null ? "" : auth);
        // Only the access key id is read from the Authorization header and the signature is never
        // checked. S3 instead rejects a request whose signature does not match.
        Backend.User user = matcher.find()
                ? backend.userByAccessKey(matcher.group(1) != null ? matcher.group(1) : matcher.group(2)) : null;
        int slash = path.indexOf('/');
        if (user == null || slash <= 0) {
            s3Error(exchange, 403, "AccessDenied");
            return;
        }
        // Any first path segment is accepted as the bucket. S3 instead answers NoSuchBucket for a
        // bucket that does not exist.
        String key = URLDecoder.decode(path.substring(slash + 1), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        byte[] data = objects.get(path);
        if (method.equals("PUT")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            // The chunk signatures of an aws-chunked body are dropped without being checked,
            // unlike S3, which verifies each one.
            if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
            if (!backend.photoChanged(key, user, true)) {
                s3Error(exchange, 403, "AccessDenied");
                return;
            }
            objects.put(path, body);
            modified.put(path, System.currentTimeMillis());
            exchange.getResponseHeaders().set("ETag", etag(body));
            send(exchange, 200, null, new byte[0]);
        } else if (data == null) {
            s3Error(exchange, 404, "NoSuchKey");
        } else if (method.equals("DELETE")) {
            if (!backend.photoChanged(key, user, false)) {
                s3Error(exchange, 403, "AccessDenied");
                return;
            }
            objects.remove(path);
            send(exchange, 204, null, null);
        } else {
            exchange.getResponseHeaders().set("ETag", etag(data));
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(modified.get(path)), ZoneOffset.UTC)));
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the start of a Range is read, so bytes=10-19 sends everything from byte 10 to
            // the end, and bytes=0-99 gives 200 with the whole object. S3 instead sends just the
            // asked bytes with 206.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            byte[] part = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), data.length);
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, -1);
            } else {
                send(exchange, from > 0 ? 206 : 200, "application/octet-stream", part);
            }
        }
    }

    /** The payload of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int end = pos;
            while (end + 1 < body.length && !(body[end] == '\r' && body[end + 1] == '\n')) end++;
            String header = new String(body, pos, end - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, end + 2, size);
            pos = end + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) {
        return '"' + md5(data).toLowerCase() + '"';
    }

    private static void s3Error(HttpExchange exchange, int status, String code) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message></Error>";
        send(exchange, status, "application/xml", "HEAD".equals(exchange.getRequestMethod()) ? null : xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A company's logo: a plain square in a colour of its own. */
    private void logo(HttpExchange exchange, int companyId) throws IOException {
        if (!backend.companies.containsKey(companyId)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", square((companyId * 0.27f) % 1f));
    }

    /** A theme's images as the app unzips them: its main picture and its ring picture, plain squares. */
    private void theme(HttpExchange exchange, int themeId) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            String[] names = {"main.png", "ring.png"};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(square((themeId * 0.27f + i * 0.5f) % 1f));
                out.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", zip.toByteArray());
    }

    /** A 64-pixel PNG square of one colour (hue 0..1). */
    private static byte[] square(float hue) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
