// Stand-in for the battery-advice web API that DokiActivity reads (GET /api/v2/<manufacturer>.json,
// a JSON object whose "bodyplain" field holds HTML). Not part of the app: a single-file JDK program
// serving the JSON files of a folder on 127.0.0.1.
// Run: java stubs/server/stubserver/DokiServer.java <port> <folder>   e.g. java stubs/server/stubserver/DokiServer.java 18089 stubs/server/api/v2
// Point the app at it with the "dokiApiBase" pref, e.g. "http://127.0.0.1:18089".
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class DokiServer {

    /** Starts serving GET /api/v2/<name>.json from folder/<name>.json; 404 when there is no such file. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/api/v2/".length());
            Path file = folder.resolve(name);
            boolean found = "GET".equals(exchange.getRequestMethod()) && name.matches("[A-Za-z0-9._-]+\\.json")
                    && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "{\"error\":\"not found\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2/");
    }
}
