// Stand-in for the SDK vendor's manifest, bundle and analytics servers, for running this library without the real ones.
package vendorstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1:443 for both vendor hosts. On the manifest host it serves
 * GET /manifest (any query) and the bundle files under /bundle/; on the analytics host it takes
 * POST /events, /alias and /profile. Every request is printed and recorded.
 */
public final class VendorServer {

    public static final String MANIFEST_HOST = "manifest.social.sdkvendor.example";
    public static final String ANALYTICS_HOST = "analytics.social.sdkvendor.example";
    public static final String MANIFEST_URL = "https://" + MANIFEST_HOST + "/manifest";
    public static final String BUNDLE_URL = "https://" + MANIFEST_HOST + "/bundle/";
    public static final String ANALYTICS_URL = "https://" + ANALYTICS_HOST;
    public static final String MAIN_BUNDLE = "index.android.bundle";

    private static VendorServer running;

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final String manifest;
    private final List<String> requests = new ArrayList<>();
    private volatile int analyticsStatus = 200;
    private volatile int bundleStatus = 200;

    private VendorServer() throws Exception {
        files.put(MAIN_BUNDLE, "console.log('UnitySocial bundle from the vendor stand-in');\n"
                .getBytes(StandardCharsets.UTF_8));
        files.put("static/strings.json", "{\"title\":\"Unity Social\"}\n".getBytes(StandardCharsets.UTF_8));
        StringBuilder list = new StringBuilder();
        for (String name : files.keySet()) {
            list.append(fileEntry(name, name, md5(name))).append(',');
        }
        // An entry whose local path leaves the prefetch directory: the client must skip it.
        list.append(fileEntry("../outside.txt", "static/strings.json", md5("static/strings.json")));
        manifest = "{\"id\":\"stand-in-manifest\",\"v\":\"1\",\"disabled\":false,"
                + "\"b\":\"" + BUNDLE_URL + "\",\"m\":\"" + MAIN_BUNDLE + "\",\"f\":[" + list + "],"
                + "\"s\":{\"analytics_server\":\"" + ANALYTICS_URL + "\"}}";

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        // Started from a daemon thread, so the server's thread is a daemon too and never keeps
        // the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static synchronized VendorServer start() {
        if (running == null) {
            try {
                running = new VendorServer();
            } catch (Exception e) {
                throw new IllegalStateException("Vendor server cannot start", e);
            }
        }
        return running;
    }

    /** Received requests so far, oldest first, each as "METHOD path?query body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Sets the status the analytics routes answer with (200 at start). */
    public void setAnalyticsStatus(int status) {
        analyticsStatus = status;
    }

    /** Sets the status the bundle files are answered with (200 at start). */
    public void setBundleStatus(int status) {
        bundleStatus = status;
    }

    /** The bytes served for a bundle file, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** The md5 of a bundle file, in lower-case hex, as the manifest lists it. */
    public String md5(String name) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(files.get(name))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fileEntry(String localPath, String remotePath, String md5) {
        return "{\"lf\":\"" + localPath + "\",\"rf\":\"" + remotePath + "\",\"r\":3,\"md5\":\"" + md5
                + "\",\"p\":[\"android\"]}";
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("vendor.keystore", "stubs/vendor-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        synchronized (requests) {
            requests.add(line);
        }
        System.out.println("[vendor] " + line);
        System.out.flush();

        int status = 404;
        byte[] reply = new byte[0];
        if (host.equals(MANIFEST_HOST) && method.equals("GET") && path.equals("/manifest")) {
            status = 200;
            reply = manifest.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (host.equals(MANIFEST_HOST) && method.equals("GET") && path.startsWith("/bundle/")
                && files.containsKey(path.substring(8))) {
            status = bundleStatus;
            reply = status == 200 ? files.get(path.substring(8)) : reply;
        } else if (host.equals(ANALYTICS_HOST) && method.equals("POST")
                && (path.equals("/events") || path.equals("/alias") || path.equals("/profile"))) {
            status = analyticsStatus;
            reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
