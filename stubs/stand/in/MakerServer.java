// Stand-in for the maker's servers (own code, not theirs), for runs and tests on this machine only.
// It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, certificate from target/stand-in.jks,
// made by keytool in the build); a hosts file points the maker's names here. It serves the version
// JSON from stubs/data/version.json, stores shared projects (in target/shared) and serves them
// back (stubs/data/shared holds one), and refuses every licence call.
package stand.in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MakerServer {
    public static void main(String[] args) throws Exception {
        Path data = Paths.get("stubs/data");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ex -> handle(ex, data));
        http.start();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/stand-in.jks")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> handle(ex, data));
        https.start();
    }

    private static final Path UPLOADS = Paths.get("target/shared");

    private static Path shared(Path data, String name) {
        if (Files.exists(UPLOADS.resolve(name))) return UPLOADS.resolve(name);
        return Files.exists(data.resolve("shared/" + name)) ? data.resolve("shared/" + name) : null;
    }

    private static void handle(HttpExchange ex, Path data) {
        try {
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            String query = ex.getRequestURI().getQuery();
            byte[] body;
            if (path.equals("/apps/1/json/version.php")) {
                body = Files.readAllBytes(data.resolve("version.json"));
            } else if (path.equals("/apps/1/ai/upload.php") && query != null && query.matches("key=[0-9a-f]{32}")) {
                String code = query.substring(4);
                Files.createDirectories(UPLOADS);
                Files.write(UPLOADS.resolve(code + ".json"), ex.getRequestBody().readAllBytes());
                body = code.getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/apps/1/ai/json/[0-9A-Za-z]+\\.json") && shared(data, path.substring(16)) != null) {
                body = Files.readAllBytes(shared(data, path.substring(16)));
            } else if (path.startsWith("/api.php")) {
                body = "{\"code\":0,\"data\":0}".getBytes(StandardCharsets.UTF_8);
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
