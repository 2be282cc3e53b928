// Stands in for Instagram (its OAuth login page, token exchange and the account's recent media,
// at the setting "oblevex.instagram.base") and for Facebook (the login page of the SDK's web login
// and the Graph API's albums, at "oblevex.graph.base"), which cannot be reached here. Each has one
// account, already signed in on its login page; codes and tokens are issued here and kept in memory.
package mobi.oblevex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Keeps all issued codes and tokens in one shared in-memory state: handle sends each request to
 * the Instagram or Facebook branch under the instance lock, and reset empties that state.
 */
public final class SocialStub {

    public static final String INSTAGRAM_BASE = System.getProperty("oblevex.instagram.base", "http://127.0.0.1:8091/");
    public static final String GRAPH_BASE = System.getProperty("oblevex.graph.base", "http://127.0.0.1:8092/");
    private static final int PHOTOS = 3;
    private static final long TOKEN_SECONDS = 60L * 24 * 3600;
    private static final String INSTAGRAM_USER = "17841400000000001", FACEBOOK_USER = "100000000000001";

    private static SocialStub instance;

    /** Instagram login codes, each with the "client_id redirect_uri" it was given for; one use. */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> instagramTokens = new HashSet<>();
    private final Set<String> facebookTokens = new HashSet<>();
    private int sequence;

    private SocialStub() throws IOException {
        listen(INSTAGRAM_BASE, true);
        listen(GRAPH_BASE, false);
    }

    /** Starts both servers once per JVM. */
    public static synchronized SocialStub start() {
        if (instance == null) {
            try {
                instance = new SocialStub();
            } catch (IOException e) {
                throw new IllegalStateException("social stand-in cannot listen", e);
            }
        }
        return instance;
    }

    /** Forgets every code and token given out. */
    public synchronized void reset() {
        codes.clear();
        instagramTokens.clear();
        facebookTokens.clear();
    }

    private void listen(String base, boolean instagram) throws IOException {
        URI uri = URI.create(base);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath().isEmpty() ? "/" : uri.getPath(), ex -> handle(ex, uri.getPath(), instagram));
        server.start();
    }

    private void handle(HttpExchange ex, String basePath, boolean instagram) throws IOException {
        String rel = ex.getRequestURI().getPath().substring(Math.min(basePath.length(), ex.getRequestURI().getPath().length()));
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (rel.matches("media/\\d+\\.png")) {
            send(ex, 200, "image/png", photo(Integer.parseInt(rel.replaceAll("\\D", ""))));
            return;
        }
        Object[] reply;
        synchronized (this) {
            reply = instagram ? instagram(rel, params) : facebook(rel, params);
        }
        if (reply[1] instanceof String) ex.getResponseHeaders().set("Location", (String) reply[1]);
        send(ex, (Integer) reply[0], "application/json; charset=utf-8",
                (reply[1] instanceof String ? "" : reply[1].toString()).getBytes(StandardCharsets.UTF_8));
    }

    /** {status, Location or JSON body} */
    private Object[] instagram(String rel, Map<String, String> p) {
        String clientAndRedirect = p.get("client_id") + " " + p.get("redirect_uri");
        if (rel.matches("oauth/authorize/?")) {
            if (empty(p.get("client_id")) || empty(p.get("redirect_uri")) || !"code".equals(p.get("response_type"))) {
                return instagramError("OAuthException", "Invalid client_id, redirect_uri or response_type");
            }
            String code = "igc" + (++sequence);
            codes.put(code, clientAndRedirect);
            return new Object[]{302, p.get("redirect_uri") + (p.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code};
        }
        if (rel.equals("oauth/access_token")) {
            String code = p.get("code");
            // Unlike Instagram, the exchange never checks client_secret and takes any HTTP method;
            // it compares only grant_type, the code, and the same client_id and redirect_uri.
            if (!"authorization_code".equals(p.get("grant_type")) || code == null || !clientAndRedirect.equals(codes.remove(code))) {
                return instagramError("OAuthException", "Matching code was not found or was already used.");
            }
            String token = INSTAGRAM_USER + ".ig" + (++sequence);
            instagramTokens.add(token);
            JsonObject user = new JsonObject();
            user.addProperty("id", INSTAGRAM_USER);
            user.addProperty("username", "tiles.photographer");
            JsonObject r = new JsonObject();
            r.addProperty("access_token", token);
            r.add("user", user);
            return new Object[]{200, r};
        }
        if (rel.matches("v1/users/self/media/recent/?")) {
            if (!instagramTokens.contains(p.get("access_token"))) {
                return instagramError("OAuthAccessTokenException", "The access_token provided is invalid.");
            }
            JsonArray data = new JsonArray();
            for (int i = 1; i <= PHOTOS; i++) {
                JsonObject images = new JsonObject();
                images.add("thumbnail", image(INSTAGRAM_BASE, "url", i, 150));
                images.add("low_resolution", image(INSTAGRAM_BASE, "url", i, 320));
                images.add("standard_resolution", image(INSTAGRAM_BASE, "url", i, 640));
                JsonObject item = new JsonObject();
                item.addProperty("id", i + "_" + INSTAGRAM_USER);
                item.add("images", images);
                data.add(item);
            }
            JsonObject r = new JsonObject();
            r.add("data", data);
            // The media list is always a single page: pagination stays empty, whereas Instagram
            // gives a next_url when more media exist.
            r.add("pagination", new JsonObject());
            return new Object[]{200, r};
        }
        return instagramError("APINotFoundError", "This endpoint does not exist: " + rel);
    }

    private Object[] facebook(String rel, Map<String, String> p) {
        if (rel.matches("(v[\\d.]+/)?dialog/oauth")) {
            if (empty(p.get("client_id")) || empty(p.get("redirect_uri"))) {
                return graphError(400, "Invalid client_id or redirect_uri");
            }
            // Any non-empty client_id is accepted without a registered app or redirect check, and
            // the token stays valid until reset, although expires_in says sixty days.
            String token = "EAAfb" + (++sequence);
            facebookTokens.add(token);
            JsonObject signed = new JsonObject();
            signed.addProperty("algorithm", "HMAC-SHA256");
            signed.addProperty("issued_at", Instant.now().getEpochSecond());
            signed.addProperty("user_id", FACEBOOK_USER);
            // Facebook signs the payload with HMAC-SHA256 under the app secret and encodes both
            // parts as base64url. Here the payload is standard Base64 and the signature part is
            // fixed text, so a signature check fails.
            String payload = Base64.getEncoder().encodeToString(signed.toString().getBytes(StandardCharsets.UTF_8));
            return new Object[]{302, p.get("redirect_uri") + "#access_token=" + token + "&expires_in=" + TOKEN_SECONDS
                    + "&signed_request=" + encode("stand-in." + payload) + "&granted_scopes=" + encode(p.getOrDefault("scope", ""))
                    + "&denied_scopes=&state=" + encode(p.getOrDefault("state", ""))};
        }
        // The fields parameter is ignored here: the Graph API returns only the fields asked for,
        // while this album always comes with its photos embedded.
        if (rel.matches("v[\\d.]+/me/albums")) {
            if (!facebookTokens.contains(p.get("access_token"))) {
                return graphError(400, "Invalid OAuth access token.");
            }
            JsonArray photos = new JsonArray();
            for (int i = 1; i <= PHOTOS; i++) {
                JsonArray sizes = new JsonArray();
                sizes.add(image(GRAPH_BASE, "source", i, 720));
                sizes.add(image(GRAPH_BASE, "source", i, 130));
                JsonObject photo = new JsonObject();
                photo.addProperty("id", String.valueOf(1000 + i));
                photo.addProperty("source", GRAPH_BASE + "media/" + i + ".png");
                photo.add("images", sizes);
                photo.addProperty("created_time", "2020-01-0" + i + "T10:00:00+0000");
                photos.add(photo);
            }
            JsonObject cover = new JsonObject();
            cover.addProperty("id", "1001");
            cover.addProperty("created_time", "2020-01-01T10:00:00+0000");
            JsonObject album = new JsonObject();
            album.addProperty("id", "2001");
            album.addProperty("name", "Mobile Uploads");
            album.add("cover_photo", cover);
            JsonObject page = new JsonObject();
            page.add("data", photos);
            album.add("photos", page);
            JsonArray albums = new JsonArray();
            albums.add(album);
            JsonObject r = new JsonObject();
            r.add("data", albums);
            return new Object[]{200, r};
        }
        return graphError(404, "Unknown path components: /" + rel);
    }

    /** An image of the given width (3:4), as the media lists give them. */
    private static JsonObject image(String base, String urlKey, int photo, int width) {
        JsonObject o = new JsonObject();
        o.addProperty(urlKey, base + "media/" + photo + ".png");
        o.addProperty("width", width);
        o.addProperty("height", width * 4 / 3);
        return o;
    }

    /** Photo n: one solid colour, 48 x 64. */
    private static byte[] photo(int n) throws IOException {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((n * 0.27f) % 1f, 0.6f, 0.8f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Object[] instagramError(String type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_type", type);
        o.addProperty("code", 400);
        o.addProperty("error_message", message);
        JsonObject r = new JsonObject();
        r.add("meta", o);
        return new Object[]{400, r};
    }

    private static Object[] graphError(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("type", "OAuthException");
        o.addProperty("code", status == 404 ? 2500 : 190);
        JsonObject r = new JsonObject();
        r.add("error", o);
        return new Object[]{status, r};
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
