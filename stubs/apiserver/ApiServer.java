// Stand-in for the app's API server, which can't be had here: a plain HTTP server with JSON
// bodies on 127.0.0.1. It makes and checks one-time codes, issues tokens, verifies users and
// serves the introduction, the chat panel setting and the prices from the data files beside it.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import inputs.InputFields;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public final class ApiServer {
    private static final Logger LOG = Logger.getLogger("ApiServer");
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each number. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The support chat panel in use: "gofino" or "raychat". */
    public volatile String chatPanel = "gofino";

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public ApiServer start() {
        server.start();
        LOG.info("API stand-in on " + url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address for the app's Retrofit. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = "POST".equals(exchange.getRequestMethod())
                ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                : null;
        JsonObject answer;
        int status = 200;
        switch (path) {
            case "/api/otp/request": {
                String phone = text(body, "phone");
                if (!InputFields.isMobileNumber(phone)) {
                    status = 400;
                    answer = message("Invalid phone number");
                    break;
                }
                String code = String.format("%05d", random.nextInt(100000));
                codes.put(phone, code);
                LOG.info("code for " + phone + ": " + code);
                answer = message("Code sent");
                break;
            }
            case "/api/otp/verify": {
                String phone = text(body, "phone");
                String code = codes.get(phone);
                if (code == null || !code.equals(text(body, "code"))) {
                    status = 401;
                    answer = message("Wrong code");
                    break;
                }
                codes.remove(phone);
                JsonObject user = users.computeIfAbsent(phone, this::newUser);
                String token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                answer = new JsonObject();
                answer.addProperty("token", token);
                answer.add("user", user);
                break;
            }
            case "/api/verification": {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String phone = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (phone == null) {
                    status = 401;
                    answer = message("Not logged in");
                    break;
                }
                String error = checkIdentity(body);
                if (error != null) {
                    status = 400;
                    answer = message(error);
                    break;
                }
                JsonObject user = users.get(phone);
                user.addProperty("nationalCode", text(body, "nationalCode"));
                user.addProperty("birthdate", text(body, "birthdate"));
                user.addProperty("verificationStatus", 1);
                answer = message("Verified");
                answer.add("user", user);
                break;
            }
            case "/api/introduction":
                answer = data("introduction.json");
                break;
            case "/api/chat-panel":
                answer = new JsonObject();
                answer.addProperty("panel", chatPanel);
                break;
            case "/api/prices":
                answer = data("prices.json");
                break;
            default:
                status = 404;
                answer = message("Not found");
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The same rules as the app's form; null when the identity passes. */
    private static String checkIdentity(JsonObject body) {
        if (!InputFields.isNationalCode(text(body, "nationalCode"))) {
            return "Invalid national code";
        }
        if (!InputFields.isCardNumber(text(body, "bankcardNumber"))) {
            return "Invalid card number";
        }
        String[] date = String.valueOf(text(body, "birthdate")).split("/");
        if (date.length != 3 || !InputFields.isBirthYear(InputFields.number(date[0]))
                || !InputFields.isBirthMonth(InputFields.number(date[1]))
                || !InputFields.isBirthDay(InputFields.number(date[1]), InputFields.number(date[2]))) {
            return "Invalid birth date";
        }
        return null;
    }

    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("id", users.size() + 1);
        user.addProperty("phoneNumber", phone);
        user.addProperty("verificationStatus", 0);
        return user;
    }

    private static String text(JsonObject body, String name) {
        return body == null || !body.has(name) || body.get(name).isJsonNull() ? null : body.get(name).getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private static JsonObject data(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs the stand-in alone: ApiServer [port [panel]]. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            server.chatPanel = args[1];
        }
        server.start();
    }
}
