// Stand-in for the app's PHP backend, which is not in this project: answers view_donor.php and
// check_user.php from donors.csv beside this file. Start: java stubs/server/DonorServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DonorServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", DonorServer::handle);
        server.start();
        System.out.println("Donor backend on http://127.0.0.1:" + port + "/subdomain/blood/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // Each row: name, age, mobile, ldate, gender, bgroup, device_id; read anew at each request.
        List<String> lines = Files.readAllLines(Path.of("stubs", "server", "donors.csv"));
        List<String[]> donors = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            donors.add(line.split(",", 7));
        }
        String body = "{\"success\":false,\"message\":\"No donors found\"}";
        if (path.endsWith("view_donor.php")) {
            String bloodGroup = parameter(query, "blood_group");
            List<String> rows = new ArrayList<>();
            for (String[] d : donors) {
                if (d[5].equals(bloodGroup)) {
                    rows.add("{\"name\":" + quote(d[0]) + ",\"age\":" + Integer.parseInt(d[1])
                            + ",\"mobile\":" + quote(d[2]) + ",\"ldate\":" + quote(d[3])
                            + ",\"gender\":" + quote(d[4]) + ",\"bgroup\":" + quote(d[5]) + "}");
                }
            }
            if (!rows.isEmpty()) {
                body = "{\"success\":true,\"donors\":[" + String.join(",", rows) + "]}";
            }
        } else if (path.endsWith("check_user.php")) {
            String deviceId = parameter(query, "device_id");
            boolean exists = donors.stream().anyMatch(d -> !d[6].isEmpty() && d[6].equals(deviceId));
            body = "{\"exists\":" + exists + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
