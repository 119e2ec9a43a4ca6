package com.cyvara.japan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's fixed hosts on the loopback address, ports 80 (http) and 443 (https);
 * -Djdk.net.hosts.file points the names here. GET http(s)://HOST/PATH serves ROOT/HOST/PATH (else 404);
 * on a host whose folder has a geo.tsv, GET /json... answers like ip-api.com from that table for the
 * client's address. Settings (system properties): stub.root (read on each request, so a test can point
 * it at a folder of its own for one case); stub.stall (a HOST/PATH that gets no answer, as from a server
 * that hangs, so the client's read times out); stub.keystore (PKCS12 key pair, SAN = the
 * hosts; the same file is the client trust store) and javax.net.ssl.trustStorePassword (its password).
 */
public final class StubServer {
    /** Once per JVM: Robolectric loads this class anew in each sandbox, so the guard is a system property. */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("stub.started") != null) return;
        if (System.getProperty("jdk.net.hosts.file") == null) // else the app's names would go to real DNS
            throw new IllegalStateException("start the JVM with the stub settings: pom stub.jvmArgs, or java @target/stub/jvm.args");
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) { ks.load(in, pw); }
        // default providers on purpose: with Robolectric's Conscrypt first, SunJSSE itself fails to initialise
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        } catch (BindException e) {
            throw new IllegalStateException("stub: " + lo + " port 80 or 443 is taken (another test JVM or start run?)", e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", ex -> handle(Paths.get(System.getProperty("stub.root")).toAbsolutePath().normalize(), ex));
            s.start();
        }
        System.setProperty("stub.started", "true");
    }

    private static void handle(Path root, HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        if ((host + path).equals(System.getProperty("stub.stall"))) return; // left open, never answered
        Path file = root.resolve(host + path).normalize();
        Path geo = root.resolve(host).resolve("geo.tsv");
        int code = 200;
        byte[] body;
        if (path.startsWith("/json") && Files.isRegularFile(geo)) {
            body = geo(geo, ex.getRemoteAddress().getAddress().getHostAddress());
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (file.startsWith(root.resolve(host)) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".png") ? "image/png"
                    : "application/octet-stream");
        } else {
            code = 404;
            body = "not found\n".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("stub: " + ex.getRequestMethod() + " " + host + path + " -> " + code);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length); // 0 would mean chunked
        try (OutputStream out = ex.getResponseBody()) { if (!head) out.write(body); }
    }

    /** Lines "ADDRESS CC" (exact address, or a prefix ending in '.'); first match wins, like a tiny geo database. */
    static byte[] geo(Path table, String ip) throws IOException {
        String json = "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + ip + "\"}";
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !f[0].startsWith("#") && (ip.equals(f[0]) || f[0].endsWith(".") && ip.startsWith(f[0]))) {
                json = "{\"status\":\"success\",\"countryCode\":\"" + f[1] + "\",\"query\":\"" + ip + "\"}";
                break;
            }
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
