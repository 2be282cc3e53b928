// Stands in for the Google Photos Library API at the setting "oblevex.photos.base": one user's
// library of JPEG photos that it holds, listed newest first through the paged search call
// (POST v1/mediaItems:search with the bearer token the owner granted) and served at each item's
// baseUrl, as the real API's media URLs are, without a token.
package mobi.oblevex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Access tokens and item URLs here never expire, unlike the real API, whose access tokens last
 * about an hour and whose baseUrls stop working after about sixty minutes.
 */
public final class PhotosStub {

    private static final String JSON = "application/json; charset=UTF-8";

    private static PhotosStub instance;

    private final String base;
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();

    private PhotosStub(URI base) throws IOException {
        this.base = base.toString().endsWith("/") ? base.toString() : base + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM, on the host and port of "oblevex.photos.base". */
    public static synchronized PhotosStub start() {
        if (instance == null) {
            try {
                instance = new PhotosStub(URI.create(System.getProperty("oblevex.photos.base", "http://127.0.0.1:8093/")));
            } catch (IOException e) {
                throw new IllegalStateException("photo library stand-in cannot listen", e);
            }
        }
        return instance;
    }

    /** An empty library that accepts no token. */
    public synchronized PhotosStub reset() {
        photos.clear();
        tokens.clear();
        return this;
    }

    /** The owner lets an app read the library: returns the access token the app then sends. */
    public synchronized String grant() {
        String token = "ya29." + UUID.randomUUID();
        tokens.add(token);
        return token;
    }

    /** Takes a width x height JPEG of one colour into the library; returns the item's id. */
    public synchronized String addPhoto(String filename, int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String id = "AF1Qip" + UUID.randomUUID().toString().replace("-", "");
        photos.put(id, new Photo(filename, width, height, jpeg.toByteArray(), Instant.now()));
        return id;
    }

    /** The bytes of the library's item. */
    public synchronized byte[] photo(String id) {
        return photos.get(id).jpeg.clone();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            if (path.equals("/v1/mediaItems:search") && ex.getRequestMethod().equals("POST")) {
                search(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") && photos.containsKey(path.substring(7))) {
                SocialStub.send(ex, 200, "image/jpeg", photos.get(path.substring(7)).jpeg);
            } else {
                error(ex, 404, "NOT_FOUND", "Requested entity was not found.");
            }
        }
    }

    /** Newest first; pageSize (default 25, at most 100) items from the offset that pageToken holds. */
    private void search(HttpExchange ex, String body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            error(ex, 401, "UNAUTHENTICATED", "Request had invalid authentication credentials.");
            return;
        }
        // Filters and albumId in the request body are ignored, so the whole library is listed,
        // unlike the real search, which narrows its results by them.
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        int size = request.has("pageSize") ? Math.min(request.get("pageSize").getAsInt(), 100) : 25;
        int from;
        try {
            from = request.has("pageToken") ? Integer.parseInt(request.get("pageToken").getAsString()) : 0;
        } catch (NumberFormatException e) {
            error(ex, 400, "INVALID_ARGUMENT", "Invalid page token.");
            return;
        }
        List<String> ids = new ArrayList<>(photos.keySet());
        Collections.reverse(ids);
        JsonArray items = new JsonArray();
        for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()))) {
            items.add(item(id, photos.get(id)));
        }
        JsonObject reply = new JsonObject();
        if (items.size() > 0) reply.add("mediaItems", items);
        if (from + size < ids.size()) reply.addProperty("nextPageToken", String.valueOf(from + size));
        SocialStub.send(ex, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement item(String id, Photo photo) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("creationTime", photo.created.toString());
        metadata.addProperty("width", String.valueOf(photo.width));
        metadata.addProperty("height", String.valueOf(photo.height));
        metadata.add("photo", new JsonObject());
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        // This productUrl path is not served by the stub and gives 404, whereas the real one opens
        // the item in Google Photos.
        item.addProperty("productUrl", base + "lr/photo/" + id);
        item.addProperty("baseUrl", base + "media/" + id);
        item.addProperty("mimeType", "image/jpeg");
        item.addProperty("filename", photo.filename);
        item.add("mediaMetadata", metadata);
        return item;
    }

    private static void error(HttpExchange ex, int code, String status, String message) throws IOException {
        SocialStub.send(ex, code, JSON, ("{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"status\":\"" + status + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static final class Photo {
        final String filename;
        final int width;
        final int height;
        final byte[] jpeg;
        final Instant created;

        Photo(String filename, int width, int height, byte[] jpeg, Instant created) {
            this.filename = filename;
            this.width = width;
            this.height = height;
            this.jpeg = jpeg;
            this.created = created;
        }
    }
}
