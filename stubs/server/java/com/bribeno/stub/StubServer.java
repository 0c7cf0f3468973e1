/*
 * Stand-in for the app's backend (the service behind WebMethod's base URL and StaticData.BASE_URL),
 * which cannot be had. A small HTTPS server on 127.0.0.1 that keeps its state in memory and answers
 * the calls the app makes (see Api). Point the app at it with the system property
 * "bribeno.backend" = start(). The OTP it issues stands in for an SMS: read it with lastOtp(mobile)
 * or from its log.
 */
package com.bribeno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** A multipart file part as received. */
    static final class Part {
        final String name, filename;
        final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
    }

    /** One request: path (no leading slash, no query), fields from query, form or multipart, files. */
    static final class Req {
        String path, token;
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        Db.User me;
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        Part file(String name) { for (Part f : files) if (f.name.equals(name)) return f; return null; }
    }

    public final Db db;
    private final Api api;
    private final HttpsServer server;
    private final Path uploads;
    private final String base;

    /** Binds 127.0.0.1 (so seeding may come before start) and loads the data files. */
    public StubServer() throws Exception {
        db = new Db(new File(System.getProperty("bribeno.stub.data", "stubs/server/data")));
        api = new Api(this, db);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(db.dir.getParentFile(), "keystore.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        uploads = Files.createTempDirectory("bribeno-stub");
        Files.createDirectories(uploads.resolve("anthems"));
        for (Map<String, Object> song : db.songs)   // song thumbnails, served under the URLs spotify/search returns
            Files.write(uploads.resolve("anthems/" + song.get("song_id") + ".png"), png(song.hashCode()));
        // The port of the "bribeno.backend" setting when one is given (the test JVM's) and free, else any free one.
        HttpsServer bound;
        try {
            bound = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                    Math.max(0, java.net.URI.create(System.getProperty("bribeno.backend", "https://localhost/")).getPort())), 0);
        } catch (java.net.BindException e) {
            bound = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server = bound;
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        base = "https://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Starts serving and returns the base URL, e.g. https://localhost:40123/ */
    public String start() {
        server.start();
        System.out.println("[stub-server] listening at " + base);
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last OTP issued for this number (register, resend or mobile change), or null. */
    public String lastOtp(String mobile) {
        synchronized (db) { return db.otps.get(Db.digits(mobile)); }
    }

    // ---- seeding helpers for tests (each does what the matching requests would do) ----

    /** A user with basic info filled in (email, age, height, city); returns the user id. */
    public String addUser(String mobile, String name, String gender, int age) {
        synchronized (db) {
            Db.User u = db.newUser(mobile);
            u.email = name.toLowerCase().replaceAll("[^a-z0-9]", "") + u.id + "@example.com";
            u.info.put("name", name);
            u.info.put("gender", gender);
            u.info.put("age", String.valueOf(age));
            u.info.put("date_of_birth", "01-01-" + (java.time.Year.now().getValue() - age));
            u.info.put("height", "170.2");
            u.info.put("city_name", "Austin");
            u.info.put("country_id", "1");
            u.info.put("zipcode", "73301");
            return u.id;
        }
    }

    /** Mints a session token for the user, as otp/verify does; returns it. */
    public String signIn(String userId) {
        synchronized (db) { return db.newToken(db.user(userId)); }
    }

    public Db.User user(String userId) {
        synchronized (db) { return db.user(userId); }
    }

    /** Adds a photo (a small generated PNG) with an optional text caption; returns the image id. */
    public String addPhoto(String userId, String caption) throws IOException {
        synchronized (db) {
            Db.User u = db.user(userId);
            Db.Photo p = new Db.Photo(db.nextId());
            p.path = p.original = save(new Part("image_file", "photo" + p.id + ".png", png(Integer.parseInt(p.id))), "profile-images");
            p.name = "photo" + p.id + ".png";
            if (!caption.isEmpty()) { p.captionType = "text"; p.captionText = caption; }
            u.photos.add(p);
            return p.id;
        }
    }

    /** Adds a prompt answer: text, or (when text is null) an audio answer of the given length. */
    public String addPrompt(String userId, String questionId, String text, int audioSeconds) throws IOException {
        synchronized (db) {
            Db.Prompt s = new Db.Prompt(db.nextId());
            s.questionId = questionId;
            if (text != null) s.text = text;
            else {
                s.type = "audio";
                s.name = "answer" + s.id + ".mp3";
                s.path = save(new Part("answer_file", s.name, new byte[16]), "summary-audio");
                s.dur = String.valueOf(audioSeconds);
            }
            db.user(userId).prompts.add(s);
            return s.id;
        }
    }

    /** Three photos and three answers (one of them audio), which the app counts as a complete profile. */
    public void completeProfile(String userId) throws IOException {
        for (int i = 1; i <= 3; i++) addPhoto(userId, i == 1 ? "Hello there" : "");
        addPrompt(userId, "1", "Coffee and a long walk", 0);
        addPrompt(userId, "2", "Somewhere with live music", 0);
        addPrompt(userId, "3", null, 5);
    }

    /** from likes the first photo of to; returns true when this made a match. */
    public boolean like(String fromId, String toId, String likeType, String comment) {
        synchronized (db) {
            Db.User to = db.user(toId);
            String item = to.photos.isEmpty() ? "0" : to.photos.get(0).id;
            return db.like(db.user(fromId), to, to.photos.isEmpty() ? "about" : "photo", item, likeType, comment) != null;
        }
    }

    /** Makes a and b a match (both like each other's first photo). */
    public void match(String a, String b) {
        like(a, b, "simple", "");
        like(b, a, "simple", "");
    }

    /** A chat message (audio or video, with a small file) from one match to the other; returns its id. */
    public String message(String fromId, String toId, String type, int seconds) throws IOException {
        synchronized (db) {
            String name = System.currentTimeMillis() + (type.equals("audio") ? ".mp3" : ".mp4");
            Db.Msg m = db.addMessage(db.user(fromId), db.user(toId), type,
                    save(new Part(type, name, new byte[16]), "chat"), name, String.valueOf(seconds));
            return m.id;
        }
    }

    /** by ends the match with other, leaving other an unmatch entry with the message. */
    public void unmatch(String byId, String otherId, String message) {
        synchronized (db) { db.unmatch(db.user(byId), db.user(otherId), message); }
    }

    /** Sets the user's balance so that remaining_notes is the given number. */
    public void setNotes(String userId, int remaining) {
        synchronized (db) {
            Db.User u = db.user(userId);
            u.purchased += Math.max(0, remaining - db.totalNotes(u));
            u.used = db.totalNotes(u) - remaining;
        }
    }

    /** The user's remaining notes. */
    public int notes(String userId) {
        synchronized (db) { return db.remaining(db.user(userId)); }
    }

    /** Premium for the given number of months from now (0 ends it), as a confirmed purchase would. */
    public void setPremium(String userId, int months) {
        synchronized (db) {
            db.user(userId).premiumUntil = months == 0 ? 0 : Db.plusMonths(System.currentTimeMillis(), months);
        }
    }

    // ---- transport ----

    /** A small one-colour PNG. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, seed * 0x3F6A91 & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    String url(String relative) { return relative.isEmpty() ? "" : base + relative; }

    /** Stores an uploaded file under uploads/<dir>/ and returns its relative path, served at GET /<path>. */
    String save(Part f, String dir) throws IOException {
        String name = db.nextId() + "_" + f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Path target = uploads.resolve(dir).resolve(name);
        Files.createDirectories(target.getParent());
        Files.write(target, f.data);
        return "uploads/" + dir + "/" + name;
    }

    /** The stored bytes behind a path this server returned, or null. */
    byte[] stored(String path) throws IOException {
        if (!path.startsWith("uploads/")) return null;
        Path f = uploads.resolve(path.substring(8)).normalize();
        return f.startsWith(uploads) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("uploads/")) { serveFile(ex, path); return; }
            Req r = new Req();
            r.path = path;
            parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) parseMultipart(body, ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else parseForm(new String(body, StandardCharsets.UTF_8), r);
            r.token = ex.getRequestHeaders().getFirst("x-access-token");
            if (r.token == null) r.token = r.s("token");
            Object answer = api.answer(r);
            System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " " + r.p.keySet() + " -> "
                    + (answer == null ? 404 : "200"));
            if (answer == null) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
            send(ex, 200, "application/json; charset=utf-8", Db.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** GET uploads/...: the stored file, with a Content-Type from its name and single-range support. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = stored(path);
        if (data == null) { send(ex, 404, "text/plain", new byte[0]); return; }
        String n = path.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") || n.endsWith(".m4a") ? "audio/mp4"
                : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && data.length > 0) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
            int end = se[0].isEmpty() || se[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(se[1]));
            if (start <= end) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
                byte[] slice = java.util.Arrays.copyOfRange(data, start, end + 1);
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(206, slice.length);
                ex.getResponseBody().write(slice);
                ex.close();
                return;
            }
        }
        send(ex, 200, type, data);
    }

    /**
     * The app's form bodies are not fully URL-encoded (only "+" becomes %2B): split on "&" and the
     * first "=", decode %XX where valid, and append a segment without "=" to the previous value.
     */
    private static void parseForm(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        String last = null;
        for (String seg : s.split("&")) {
            int eq = seg.indexOf('=');
            if (eq < 0 && last != null) r.p.put(last, r.p.get(last) + "&" + decode(seg));
            else if (eq > 0) r.p.put(last = decode(seg.substring(0, eq)), decode(seg.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else out.write(b[i] == '+' ? ' ' : b[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = head.replaceFirst("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) r.files.add(new Part(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), data));
                else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Manual runs: starts the server with three other users to discover and prints its URL (stop with Ctrl-C). */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer();
        String[][] people = {{"+15550000001", "Ana", "Female", "29"}, {"+15550000002", "Ben", "Male", "31"}, {"+15550000003", "Cleo", "Female", "27"}};
        for (String[] p : people) s.completeProfile(s.addUser(p[0], p[1], p[2], Integer.parseInt(p[3])));
        System.out.println(s.start());
    }
}
