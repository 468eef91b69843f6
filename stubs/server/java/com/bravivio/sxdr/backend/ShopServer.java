// Stand-in for the app's own backend server (ServerUrl.mainUrl) and the AMap geocoder (ServerUrl.getLngLat): HTTP.
package com.bravivio.sxdr.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP backend (ServerUrl.mainUrl) and for the AMap geocoding address
 * (ServerUrl.getLngLat), run on this machine. Under /shop/: mobile/* answers form posts
 * (multipart when a file is attached) with the envelope {resultCode, resultDesc, resultObject};
 * geocode/geo answers as AMap's v3 geocoder; every other path is a file: jsp/member.jsp,
 * jsp/question.jsp and the catalogue's images from www/ beside the data file, uploads from a
 * temporary folder. The work is done by {@link Shop}.
 */
public class ShopServer {

    /**
     * The last verification code issued per phone (no SMS is sent: it is logged and kept here), one
     * box for the JVM: Robolectric loads this class once for each sandbox, and only the first
     * sandbox's server gets the port.
     */
    @SuppressWarnings("unchecked")
    static final Map<String, String> CODES = (Map<String, String>) System.getProperties()
            .computeIfAbsent("sxdr.codes", k -> new ConcurrentHashMap<String, String>());

    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    /**
     * Starts a server on the port (0: a free one) with the data file of the system property
     * sxdr.data (default stubs/server/data.json) and returns its base URL,
     * http://127.0.0.1:PORT/shop/; the geocoder is at that URL + "geocode/geo".
     */
    public static String start(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("sxdr.data", "stubs/server/data.json"));
        Shop shop = new Shop(JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        Path www = dataFile.toAbsolutePath().resolveSibling("www"), uploads = Files.createTempDirectory("sxdr-uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/shop/", exchange -> {
            try {
                handle(exchange, shop, www, uploads);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/";
    }

    /** Starts it on the port given as the first argument, else by -Dsxdr.port, else 8085. */
    public static void main(String[] args) throws IOException {
        String base = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sxdr.port", "8085")));
        System.out.println("sxdr backend at " + base + " - run the app with -Dsxdr.server=" + base
                + " -Dsxdr.geocode=" + base + "geocode/geo");
    }

    static void handle(HttpExchange exchange, Shop shop, Path www, Path uploads) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/shop/".length());
        if (path.startsWith("mobile/") || path.equals("geocode/geo")) {
            Map<String, String> params = params(exchange, uploads);
            JSONObject answer;
            synchronized (shop) {
                if (path.startsWith("mobile/")) {
                    answer = new JSONObject();
                    try {
                        shop.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/shop/";
                        Shop.Ok ok = shop.call(path.substring(path.lastIndexOf('/') + 1), params);
                        answer.put("resultCode", "1");
                        answer.put("resultDesc", ok.msg);
                        answer.put("resultObject", ok.data);
                    } catch (Shop.Fail fail) {
                        answer.put("resultCode", "0");
                        answer.put("resultDesc", fail.getMessage());
                    }
                } else {
                    answer = shop.geocode(params.getOrDefault("address", ""), params.getOrDefault("city", ""));
                }
            }
            send(exchange, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Path root : new Path[]{uploads, www}) {
            Path file = root.resolve(path).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                String name = file.toString();
                send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                        : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jsp") ? "text/html;charset=UTF-8"
                        : "application/octet-stream", Files.readAllBytes(file));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** The query and the form body; a file part is saved and stands as its path, upload/NAME. */
    static Map<String, String> params(HttpExchange exchange, Path uploads) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            decode(new String(body, StandardCharsets.UTF_8), params);
            return params;
        }
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, boundary, 0);
        while (at >= 0 && at + boundary.length + 2 <= body.length && body[at + boundary.length] != '-') {
            int head = at + boundary.length + 2, content = indexOf(body, "\r\n\r\n".getBytes(), head) + 4;
            int next = indexOf(body, boundary, content);
            String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, content, next - 2);
            String name = attribute(headers, "name"), file = attribute(headers, "filename");
            if (file == null) {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            } else {
                String saved = "upload/" + UUID.randomUUID() + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
                Files.createDirectories(uploads.resolve("upload"));
                Files.write(uploads.resolve(saved), value);
                params.put(name, saved);
            }
            at = next;
        }
        return params;
    }

    static void decode(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
