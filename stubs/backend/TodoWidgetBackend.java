// Stand-in for the app's backend, which can't be had here: the to-do widget runtime API on this machine. It holds
// the snapshot of to-dos it was given (PUT .../todos/snapshot, whose bearer token it then asks for), serves it
// (GET .../todos/snapshot) and completes a to-do (POST .../todos/{id}/complete), which leaves the snapshot.
// Run: mvn -q compile exec:java -Dexec.mainClass=backend.TodoWidgetBackend -Dexec.classpathScope=compile
//      [-Dexec.args=<snapshot.json>]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TodoWidgetBackend {
    public static final int PORT = 8084;
    private static final String TODOS = "/api/v1/widget-runtime/todos/";
    private static final Pattern COMPLETE = Pattern.compile(Pattern.quote(TODOS) + "(\\d+)/complete");

    private final HttpServer server;
    private JSONObject snapshot;
    private String authorization;

    public TodoWidgetBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(TODOS, this::handle);
    }

    public TodoWidgetBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String caller = exchange.getRequestHeaders().getFirst("Authorization");
            if (method.equals("PUT") && path.equals(TODOS + "snapshot")) {
                snapshot = new JSONObject(body);
                authorization = caller;
                reply(exchange, 200, new JSONObject().put("data", snapshot));
                return;
            }
            if (snapshot == null || (authorization != null && !authorization.equals(caller))) {
                reply(exchange, 401, new JSONObject().put("errorCode", "TODO_WIDGET_AUTH_REQUIRED"));
                return;
            }
            Matcher complete = COMPLETE.matcher(path);
            if (method.equals("GET") && path.equals(TODOS + "snapshot")) {
                reply(exchange, 200, new JSONObject().put("data", snapshot));
            } else if (method.equals("POST") && complete.matches()) {
                complete(exchange, complete.group(1), new JSONObject(body).getLong("expectedVersion"));
            } else {
                reply(exchange, 404, new JSONObject().put("errorCode", "NOT_FOUND"));
            }
        } catch (Exception e) {
            reply(exchange, 400, "{\"errorCode\":\"BAD_REQUEST\"}");
        }
    }

    private void complete(HttpExchange exchange, String id, long expectedVersion) throws Exception {
        JSONArray items = snapshot.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.getString("id").equals(id)) {
                continue;
            }
            if (item.getLong("version") != expectedVersion) {
                reply(exchange, 409, new JSONObject().put("errorCode", "TODO_VERSION_CONFLICT"));
                return;
            }
            items.remove(i);
            snapshot.put("generatedAt", Instant.now().toString());
            reply(exchange, 200, new JSONObject().put("data",
                    new JSONObject().put("id", id).put("completed", true).put("version", expectedVersion + 1)));
            return;
        }
        reply(exchange, 404, new JSONObject().put("errorCode", "TODO_NOT_FOUND"));
    }

    private static void reply(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        TodoWidgetBackend backend = new TodoWidgetBackend(PORT).start();
        if (args.length > 0) {
            backend.snapshot = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        }
        System.out.println("To-do widget backend on http://127.0.0.1:" + PORT + TODOS);
    }
}
