/*
 * Stand-in for the update server (updates.example, not reachable from here): a small HTTP server
 * on loopback answering POST /engine/supdate/checkupdate the way the app's AppClient and
 * ServerDataHandler expect. The request is the envelope {"data": hex of the encrypted JSON}, whose
 * JSON lists the packages in "package_names"; the answer is the same envelope around
 * {"status": "0", "app_details": [{"package_name", "version"}]}: one entry per asked package that
 * the catalogue file (store-catalogue.txt, shared with StorePageServer) lists, in the order asked,
 * with the catalogue's version. A request it cannot read gets status "1". Both directions use the
 * cipher of the engine.app.ecrypt.MCrypt stand-in.
 * The app is pointed here by the system property sharefile.update_server = url(server).
 * Run alone: java standin.UpdateServer <catalogue> [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import engine.app.ecrypt.MCrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    public static final String PATH = "/engine/supdate/checkupdate";

    public static HttpServer start(final File catalogue, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Gson gson = new Gson();
                MCrypt mCrypt = new MCrypt();
                JsonObject answer = new JsonObject();
                JsonArray details = new JsonArray();
                try {
                    JsonObject envelope = gson.fromJson(read(exchange.getRequestBody()), JsonObject.class);
                    String request = new String(mCrypt.decrypt(envelope.get("data").getAsString()), StandardCharsets.UTF_8);
                    for (JsonElement name : gson.fromJson(request, JsonObject.class).getAsJsonArray("package_names")) {
                        String[] entry = StorePageServer.find(catalogue, name.getAsString());
                        if (entry != null) {
                            JsonObject detail = new JsonObject();
                            detail.addProperty("package_name", entry[0]);
                            detail.addProperty("version", entry[1]);
                            details.add(detail);
                        }
                    }
                    answer.addProperty("status", "0");
                } catch (Exception e) {
                    answer.addProperty("status", "1");
                }
                answer.add("app_details", details);
                JsonObject reply = new JsonObject();
                try {
                    reply.addProperty("data", MCrypt.bytesToHex(mCrypt.encrypt(gson.toJson(answer))));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                StorePageServer.send(exchange, 200, "application/json", gson.toJson(reply));
            }
        });
        server.start();
        return server;
    }

    /** The value of the setting sharefile.update_server for this server. */
    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?engv=3";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("sharefile.update_server=" + url(server));
    }
}
