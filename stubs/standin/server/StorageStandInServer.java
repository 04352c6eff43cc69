/*
 * Stand-in for the storage service util/AvatarStorage uses (Amazon S3, bucket pb-icon, with
 * Amazon Cognito identity credentials), which cannot be had here. A JDK HTTP server on a free
 * loopback port that keeps objects in memory by bucket and key for the path-style S3 REST calls
 * AmazonS3Client makes for putObject, getObject and deleteObject, and answers the Cognito
 * GetId and GetCredentialsForIdentity calls with test credentials (signatures are not checked).
 * Point the app at it with the system property pinkbird.storage.endpoint = url().
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class StorageStandInServer {

    private static class StoredObject {
        byte[] data;
        String contentType;
        String etag;
        Date modified;
    }

    /** "bucket/key" -> object */
    private final Map<String, StoredObject> objects = new HashMap<>();

    private HttpServer server;

    /** Starts on a free loopback port and returns the endpoint URL (no trailing slash). */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + address.getPort();
    }

    /** The stored bytes of an object, or null. */
    public synchronized byte[] getObject(String bucket, String key) {
        StoredObject object = objects.get(bucket + "/" + key);
        return object == null ? null : object.data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = ApiStandInServer.readAll(exchange.getRequestBody());
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target != null) {
                cognito(exchange, target, body);
            } else {
                s3(exchange, body);
            }
        } finally {
            exchange.close();
        }
    }

    private void cognito(HttpExchange exchange, String target, byte[] body) throws IOException {
        JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        // GetId here returns a fresh random identity for any request and does not look at the pool
        // ID or logins, unlike Cognito, which rejects an unknown identity pool.
        if (target.endsWith(".GetId")) {
            reply.addProperty("IdentityId", "us-east-1:" + UUID.randomUUID());
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", "STANDINACCESSKEY");
            credentials.addProperty("SecretKey", "standin-secret-key");
            credentials.addProperty("SessionToken", "standin-session-" + UUID.randomUUID());
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            reply.add("IdentityId", request.get("IdentityId"));
            reply.add("Credentials", credentials);
        } else {
            reply.addProperty("__type", "UnknownOperationException");
            send(exchange, 400, "application/x-amz-json-1.1", reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/x-amz-json-1.1", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void s3(HttpExchange exchange, byte[] body) throws IOException {
        // path-style: /bucket/key
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
        int slash = path.indexOf('/', 1);
        // A path naming only a bucket gets 400 here, whereas S3 treats it as a bucket-level
        // request such as listing.
        if (slash < 0) {
            sendError(exchange, 400, "InvalidRequest");
            return;
        }
        String name = path.substring(1);
        String method = exchange.getRequestMethod();
        // PUT here accepts any bucket name and ignores Content-MD5 and x-amz-meta-* headers,
        // unlike S3, which answers NoSuchBucket for a missing bucket, BadDigest for a digest
        // mismatch, and stores user metadata to return on GET.
        if ("PUT".equals(method)) {
            StoredObject object = new StoredObject();
            object.data = isAwsChunked(exchange) ? decodeChunks(body) : body;
            object.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            object.etag = md5Hex(object.data);
            object.modified = new Date();
            synchronized (this) {
                objects.put(name, object);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(method)) {
            StoredObject object;
            synchronized (this) {
                object = objects.get(name);
            }
            if (object == null) {
                sendError(exchange, 404, "NoSuchKey");
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
            exchange.getResponseHeaders().set("Last-Modified", format.format(object.modified));
            // The whole object is always sent here, ignoring Range and If-* conditional headers,
            // which S3 honours with 206, 304 or 412 replies.
            send(exchange, 200, object.contentType == null ? "application/octet-stream" : object.contentType, object.data);
        } else if ("DELETE".equals(method)) {
            synchronized (this) {
                objects.remove(name);
            }
            exchange.sendResponseHeaders(204, -1);
        } else {
            // HEAD falls here and gets 405, while S3 answers HEAD on an object with its headers,
            // as used for reading object metadata.
            sendError(exchange, 405, "MethodNotAllowed");
        }
    }

    private static boolean isAwsChunked(HttpExchange exchange) {
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
    }

    /** Decodes the aws-chunked body: "hexsize;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                break;
            }
            pos = lineEnd + 2;
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String code) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>standin</RequestId></Error>";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }
}
