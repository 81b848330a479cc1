/*
 * Stand-in for the app's own servers, which can't be had here: the video server and the promo ad
 * server, as one small HTTP server on this machine. It serves what it is given:
 *   - a folder of videos 0.mp4 .. (N-1).mp4, their thumbnails K.jpg and any other file (promo icons);
 *   - a promo data file: a JSON array of {"app_name", "app_desc", "package_name", "app_icon"}.
 * Run: java stubs/server/stubserver/AppServers.java <folder> <promos.json> [port, default 80]
 * and point the app's host names at this machine with -Djdk.net.hosts.file=stubs/server/hosts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AppServers {
    private final File folder;
    private final File promos;
    private final HttpServer server;
    /** The counts reported to the promo server: "updatecount.php adtype=1&..." one a request. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public AppServers(File folder, File promos, int port) throws IOException {
        this.folder = folder;
        this.promos = promos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())) {
            File file = new File(folder, name);
            if (name.isEmpty() || !file.isFile()) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        switch (name) {
            case "get_3d_wallpaper_total_video.php":
                int total = 0;
                while (new File(folder, total + ".mp4").isFile()) {
                    total++;
                }
                send(exchange, "{\"success\":1,\"data\":[{\"total_video\":" + total + "}]}");
                break;
            case "getad.php":
            case "getadexit.php":
                String data = promos.isFile() ? Files.readString(promos.toPath()).trim() : "";
                send(exchange, data.matches("\\[\\s*]|") ? "{\"success\":0}"
                        : "{\"success\":1,\"data\":" + data + "}");
                break;
            case "updatecount.php":
            case "updatedownloadcount.php":
                String entry = name + " " + URLDecoder.decode(body, StandardCharsets.UTF_8);
                log.add(entry);
                System.out.println(entry);
                send(exchange, "{\"success\":1}");
                break;
            default:
                send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        new AppServers(new File(args[0]), new File(args[1]), port);
        System.out.println("Serving " + args[0] + " and " + args[1] + " on port " + port);
    }
}
