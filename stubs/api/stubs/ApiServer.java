package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's API server, on this machine: login.php and each call that the app makes,
 * answered from the data files in stubs/api/data and from the request. Node hosts, logos and
 * banner images in its answers point back at it; a node answers "redirect=" and this machine's
 * address. Run on its own with a port (README.md); tests start it in-process with start(0).
 */
public class ApiServer {
    private final HttpServer server;
    private final File data = new File("stubs/api/data");
    /** add_stat.php's records by id; closing one adds "closed". */
    public final Map<Integer, Map<String, String>> stats = new ConcurrentHashMap<>();
    /** log_banner.php's calls, in order. */
    public final List<Map<String, String>> bannerLogs = new CopyOnWriteArrayList<>();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** The API base that the app's "psi.api.url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + api.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = params(exchange);
        JsonObject answer = new JsonObject();
        if (path.startsWith("img/")) {
            File image = new File(data, path);
            exchange.getResponseHeaders().add("Cache-Control", "max-age=86400");
            send(exchange, image.isFile() ? 200 : 404, "image/png", image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
            return;
        } else if (path.startsWith("node/")) {
            JsonObject node = findNode(path.substring("node/".length()));
            boolean up = node != null && node.get("status").getAsInt() == 1;
            send(exchange, up ? 200 : 503, "text/plain", (up ? "redirect=" + host.replaceAll(":\\d+$", "") : "").getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("login.php")) {
            JsonObject user = findUser("username", params.get("username"));
            if (user != null && user.get("password").getAsString().equals(params.get("password"))) {
                answer.addProperty("success", 1);
                answer.add("result", wrap("access_token", user.get("token")));
            } else {
                fail(answer, params.getOrDefault("username", "").isEmpty() || params.getOrDefault("password", "").isEmpty()
                        ? "Please enter your user name and password." : "Wrong user name or password.");
            }
        } else if (path.equals("get_channel.php")) {
            if (findUser("token", params.get("access_token")) == null) {
                fail(answer, "Your sign-in has expired. Please sign in again.");
            } else {
                JsonArray channels = read("channels.json", "channels").getAsJsonArray();
                for (JsonElement channel : channels) {
                    JsonObject item = channel.getAsJsonObject();
                    item.addProperty("logo", "http://" + host + "/api/" + item.get("logo").getAsString());
                    for (JsonElement node : item.getAsJsonArray("nodes")) {
                        node.getAsJsonObject().addProperty("host", host + "/api/node/" + node.getAsJsonObject().get("id").getAsString());
                    }
                }
                answer.addProperty("success", 1);
                answer.add("result", wrap("channels", channels));
            }
        } else if (path.equals("cat.php")) {
            send(exchange, 200, "application/json", read("cats.json", "cats").toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.matches("epg/\\d+-\\w+\\.json")) {
            String[] channelDay = path.substring(4, path.length() - 5).split("-");
            JsonElement schedule = read("epg.json", "epg").getAsJsonObject().get(channelDay[0]);
            JsonArray epgs = new JsonArray();
            JsonArray programmes = schedule == null ? new JsonArray() : schedule.getAsJsonArray();
            for (int i = 0; i < programmes.size(); i++) {
                JsonObject epg = new JsonObject();
                epg.addProperty("id", Integer.parseInt(channelDay[0]) * 100 + i);
                epg.addProperty("tn_app", "");
                epg.add("time_start", programmes.get(i).getAsJsonArray().get(0));
                epg.add("time_end", i + 1 < programmes.size() ? programmes.get(i + 1).getAsJsonArray().get(0) : null);
                epg.addProperty("name", programmes.get(i).getAsJsonArray().get(1).getAsString() + " (" + channelDay[1] + ")");
                epgs.add(epg);
            }
            answer.add("result", wrap("epgs", epgs));
        } else if (path.equals("get_banner.php")) {
            JsonElement list = read("banners.json", "banners").getAsJsonObject().get(params.getOrDefault("channel_id", ""));
            JsonArray banners = list == null ? new JsonArray() : list.getAsJsonArray();
            for (JsonElement banner : banners) {
                JsonObject item = banner.getAsJsonObject();
                if (!item.get("bn_image_app").getAsString().isEmpty()) {
                    item.addProperty("bn_image_app", "http://" + host + "/api/" + item.get("bn_image_app").getAsString());
                }
            }
            answer.add("result", wrap("get_banner", banners));
        } else if (path.equals("log_banner.php")) {
            bannerLogs.add(params);
            System.out.println("log_banner.php " + params);
            answer.addProperty("success", 1);
        } else if (path.equals("add_stat.php")) {
            int id;
            if (params.containsKey("id")) {
                id = Integer.parseInt(params.get("id"));
                if (stats.containsKey(id)) {
                    stats.get(id).put("closed", "1");
                }
            } else {
                synchronized (stats) {
                    id = stats.size() + 1;
                    stats.put(id, params);
                }
            }
            System.out.println("add_stat.php " + params + " -> id " + id);
            answer.add("result", wrap("id", new JsonPrimitive(id)));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement read(String name, String key) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject().get(key);
    }

    private JsonObject findUser(String field, String value) throws IOException {
        for (JsonElement user : read("users.json", "users").getAsJsonArray()) {
            if (user.getAsJsonObject().get(field).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findNode(String id) throws IOException {
        for (JsonElement channel : read("channels.json", "channels").getAsJsonArray()) {
            for (JsonElement node : channel.getAsJsonObject().getAsJsonArray("nodes")) {
                if (node.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return node.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void fail(JsonObject answer, String message) {
        answer.addProperty("success", 0);
        answer.addProperty("message", message);
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(name, value);
        return result;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[]{query == null ? "" : query, body.toString("UTF-8")}) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split("=", 2);
                    params.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
                }
            }
        }
        return params;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        // No connection is kept open, so that a client never reuses one that the server closed.
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
