/*
 * Stand-in for the app store's web pages (not reachable from here): a small HTTP server on
 * loopback serving GET /store/apps/details?id=<package> for each package of the catalogue file
 * (store-catalogue.txt beside this file), with its current version next to "Current Version" as
 * the store page shows it, or "Varies with device" for a package marked "varies". A package not in
 * the catalogue has no page (404). The catalogue is read again on every request.
 * The app is pointed here by the system property sharefile.store_page = baseUrl(server).
 * Run alone: java standin.StorePageServer <catalogue> [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StorePageServer {
    public static final String PATH = "/store/apps/details";

    public static HttpServer start(final File catalogue, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String packageName = query != null && query.startsWith("id=") ? query.substring(3) : "";
                String[] entry = find(catalogue, packageName);
                if (entry == null) {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                    return;
                }
                String version = isVaries(entry) ? "Varies with device" : entry[1];
                send(exchange, 200, "text/html", "<html><head><title>" + packageName + "</title></head><body>"
                        + "<h1>" + packageName + "</h1>"
                        + "<div class=\"details\"><div>Current Version</div><span>" + version + "</span></div>"
                        + "</body></html>");
            }
        });
        server.start();
        return server;
    }

    /** The value of the setting sharefile.store_page for this server: the package name follows it. */
    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?id=";
    }

    /**
     * The catalogue line of a package split on blanks: {package, version} or {package, version,
     * "varies"}; null when the package is not listed. Lines starting with # are comments.
     */
    static String[] find(File catalogue, String packageName) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && !parts[0].startsWith("#") && parts[0].equals(packageName)) {
                return parts;
            }
        }
        return null;
    }

    static boolean isVaries(String[] entry) {
        return entry.length > 2 && entry[2].equals("varies");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("sharefile.store_page=" + baseUrl(server));
    }
}
