// Stands in for Amazon S3 as the AWS Android SDK's AmazonS3Client calls it, path-style, at the
// setting "oblevex.s3.endpoint": it stores the objects put to it, lists them and serves them.
// Any signature is accepted.
package mobi.oblevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class S3Stub {

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter RFC_1123 = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private static S3Stub instance;

    private final Map<String, TreeMap<String, S3Object>> buckets = new HashMap<>();

    private S3Stub(URI endpoint) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(endpoint.getHost(), endpoint.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM, on the host and port of "oblevex.s3.endpoint". */
    public static synchronized S3Stub start() {
        if (instance == null) {
            try {
                instance = new S3Stub(URI.create(System.getProperty("oblevex.s3.endpoint", "http://127.0.0.1:8090")));
            } catch (IOException e) {
                throw new IllegalStateException("S3 stand-in cannot listen", e);
            }
        }
        return instance;
    }

    /** Drops every object. */
    public synchronized void reset() {
        buckets.clear();
    }

    public synchronized void putObject(String bucket, String key, byte[] data, String contentType) {
        buckets.computeIfAbsent(bucket, b -> new TreeMap<>()).put(key, new S3Object(data, contentType));
    }

    /** The bytes of an object, or null. */
    public synchronized byte[] getObject(String bucket, String key) {
        S3Object o = buckets.getOrDefault(bucket, new TreeMap<>()).get(key);
        return o == null ? null : o.data.clone();
    }

    /** The keys of a bucket in S3's order. */
    public synchronized List<String> keys(String bucket) {
        return new ArrayList<>(buckets.getOrDefault(bucket, new TreeMap<>()).keySet());
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        String bucket = decode(slash < 0 ? raw.substring(1) : raw.substring(1, slash));
        String key = slash < 0 ? "" : decode(raw.substring(slash + 1));
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        synchronized (this) {
            // Any bucket name is taken as existing, so a bucket never written to gives an empty
            // listing or NoSuchKey, where real S3 answers 404 NoSuchBucket.
            TreeMap<String, S3Object> objects = buckets.computeIfAbsent(bucket, b -> new TreeMap<>());
            if (key.isEmpty()) {
                // A PUT on the bucket itself gets 405 here, while real S3 would create the bucket.
                send(ex, method.equals("GET") ? 200 : 405, method.equals("GET") ? listing(bucket, objects, query)
                        : "<Error><Code>MethodNotAllowed</Code><Message>" + method + "</Message></Error>");
                return;
            }
            S3Object o = objects.get(key);
            switch (method) {
                case "PUT":
                    String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                    String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                    boolean chunked = (sha != null && sha.startsWith("STREAMING-"))
                            || (encoding != null && encoding.contains("aws-chunked"));
                    // Content-MD5 is not checked and x-amz-meta-* user metadata is neither stored
                    // nor returned, unlike real S3, which rejects a digest mismatch with BadDigest
                    // and echoes the metadata on GET and HEAD.
                    o = new S3Object(chunked ? unchunk(body) : body, ex.getRequestHeaders().getFirst("Content-Type"));
                    objects.put(key, o);
                    ex.getResponseHeaders().set("ETag", o.eTag());
                    send(ex, 200, null);
                    return;
                case "GET":
                case "HEAD":
                    if (o == null) {
                        send(ex, 404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
                                + xml(key) + "</Key></Error>");
                        return;
                    }
                    ex.getResponseHeaders().set("ETag", o.eTag());
                    ex.getResponseHeaders().set("Last-Modified", RFC_1123.format(o.modified));
                    ex.getResponseHeaders().set("Content-Type", o.contentType);
                    if (method.equals("HEAD")) {
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
                        ex.sendResponseHeaders(200, -1);
                        ex.close();
                    } else {
                        // Range and conditional headers such as If-None-Match are ignored and the
                        // whole object comes back with 200, where real S3 answers 206 or 304.
                        ex.sendResponseHeaders(200, o.data.length == 0 ? -1 : o.data.length);
                        try (OutputStream out = ex.getResponseBody()) {
                            out.write(o.data);
                        }
                    }
                    return;
                // DELETE, multipart uploads and copies end here with 405, while real S3 supports
                // them and answers a DELETE with 204.
                default:
                    send(ex, 405, "<Error><Code>MethodNotAllowed</Code><Message>" + method + "</Message></Error>");
            }
        }
    }

    /** ListBucketResult for prefix, marker, delimiter, max-keys and encoding-type=url. */
    private static String listing(String bucket, TreeMap<String, S3Object> objects, Map<String, String> q) {
        String prefix = q.getOrDefault("prefix", "");
        String marker = q.getOrDefault("marker", "");
        String delimiter = q.getOrDefault("delimiter", "");
        // A max-keys above 1000 is used as given, where real S3 returns at most 1000 keys per
        // page.
        int max = q.containsKey("max-keys") ? Integer.parseInt(q.get("max-keys")) : 1000;
        boolean url = "url".equals(q.get("encoding-type"));
        StringBuilder contents = new StringBuilder();
        Set<String> prefixes = new LinkedHashSet<>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (Map.Entry<String, S3Object> e : objects.tailMap(marker, false).entrySet()) {
            String key = e.getKey();
            if (!key.startsWith(prefix)) {
                continue;
            }
            int d = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String common = d < 0 ? null : key.substring(0, d + delimiter.length());
            if (common != null && prefixes.contains(common)) {
                continue;
            }
            if (count == max) {
                truncated = true;
                break;
            }
            count++;
            if (common != null) {
                prefixes.add(common);
                last = common;
            } else {
                last = key;
                contents.append("<Contents><Key>").append(enc(key, url)).append("</Key><LastModified>")
                        .append(ISO.format(e.getValue().modified)).append("</LastModified><ETag>")
                        .append(xml(e.getValue().eTag())).append("</ETag><Size>").append(e.getValue().data.length)
                        .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
            }
        }
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>").append(xml(bucket))
                .append("</Name><Prefix>").append(enc(prefix, url)).append("</Prefix><Marker>").append(enc(marker, url))
                .append("</Marker>");
        if (truncated) {
            // NextMarker is sent on every truncated page, while real S3 includes it only when a
            // delimiter was given.
            s.append("<NextMarker>").append(enc(last, url)).append("</NextMarker>");
        }
        s.append("<MaxKeys>").append(max).append("</MaxKeys>");
        if (!delimiter.isEmpty()) {
            s.append("<Delimiter>").append(enc(delimiter, url)).append("</Delimiter>");
        }
        if (url) {
            s.append("<EncodingType>url</EncodingType>");
        }
        s.append("<IsTruncated>").append(truncated).append("</IsTruncated>").append(contents);
        for (String p : prefixes) {
            s.append("<CommonPrefixes><Prefix>").append(enc(p, url)).append("</Prefix></CommonPrefixes>");
        }
        return s.append("</ListBucketResult>").toString();
    }

    /** Body of a streaming-signed upload: "size-hex;chunk-signature=...\r\n" data "\r\n", up to size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(body, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        if (xml == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    /** Percent-decoding in which "+" stays a plus. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** With encoding-type=url, every byte but unreserved ones and "/" is percent-encoded. */
    private static String enc(String s, boolean url) {
        if (!url) {
            return xml(s);
        }
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                b.append(String.format(Locale.ROOT, "%%%02X", c & 0xff));
            }
        }
        return b.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class S3Object {
        final byte[] data;
        final String contentType;
        final Instant modified = Instant.now();

        S3Object(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
        }

        String eTag() {
            try {
                StringBuilder b = new StringBuilder("\"");
                for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                    b.append(String.format(Locale.ROOT, "%02x", x));
                }
                return b.append('"').toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
