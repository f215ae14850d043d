// Stand-in for the ceiling service's hosts that the app calls, service.example and api.example,
// which can't be had here: a small HTTP server on 127.0.0.1 that answers index.php by its task
// parameter in the envelope GetData reads. The app reaches it through the JVM setting
// http.proxyHost=127.0.0.1 / http.proxyPort (8089 by default). The site's web pages are not rebuilt.
package example;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceServer {
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger lastClientId = new AtomicInteger(100);
    // phone -> {password, client id}, kept for the server's run
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ServiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public static ServiceServer start() throws IOException {
        ServiceServer service = new ServiceServer(Integer.getInteger("http.proxyPort", 8089));
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    // Answers one index.php query string
    public String answer(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                query.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String task = String.valueOf(query.get("task"));
        if (task.equals("city.getCities"))
            return success(new String(Files.readAllBytes(Paths.get("stubs/cities.json")), StandardCharsets.UTF_8));
        if (task.equals("registerBySMS")) {
            for (String name : new String[]{"fio", "phone", "password", "email", "city"}) {
                String value = query.get(name);
                if (value == null || value.isEmpty() || value.equals("null"))
                    return error("Не заполнено поле " + name);
            }
            String clientId = String.valueOf(lastClientId.incrementAndGet());
            if (accounts.putIfAbsent(query.get("phone"), new String[]{query.get("password"), clientId}) != null)
                return error("Этот номер телефона уже зарегистрирован");
            String code = String.format("%06d", random.nextInt(1000000));
            return success("{\"client_id\":\"" + clientId + "\",\"code\":\"" + code + "\"}");
        }
        if (task.equals("authorisationApp")) {
            String[] account = accounts.get(String.valueOf(query.get("phone")));
            if (account == null || !account[0].equals(query.get("password")))
                return error("Неверный номер телефона или пароль");
            return success("\"" + account[1] + "\"");
        }
        return error("Неизвестная задача");
    }

    private static String success(String data) {
        return "{\"result\":{\"type\":\"success\",\"data\":" + data + "}}";
    }

    private static String error(String message) {
        return "{\"result\":{\"type\":\"error\",\"data\":\"" + message + "\"}}";
    }
}
