// Stand-in for the app's backend, which can't be had: a small in-memory HTTP server answering the
// customer API under http://127.0.0.1:<port>/customer/<path> with the app's JSON envelope.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Loopback-only server. Routes are keyed by "METHOD path"; a path such as "get_shop_referral_code/12"
 * that has no route of its own goes to "get_shop_referral_code" with "12" as the path argument.
 * Endpoint groups add their routes in their register method, called from the constructor.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 8089;
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new Gson();

    final Store store = new Store(Store.loadData());
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        AccountEndpoints.register(this);
        CatalogEndpoints.register(this);
        HomeEndpoints.register(this);
        ReferralEndpoints.register(this);
        PinEndpoints.register(this);
        MerchantEndpoints.register(this);
        PaymentRequestEndpoints.register(this);
        NotificationEndpoints.register(this);
        ProfileEndpoints.register(this);
        VerificationEndpoints.register(this);
        TransactionEndpoints.register(this);
        PaymentEndpoints.register(this);
        FriendEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = any free port), or returns the one already running there. */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer server = RUNNING.get(port);
        if (server == null) {
            server = new BackendServer(port);
            RUNNING.put(server.port(), server);
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port());
        }
        http.stop(0);
    }

    /** Starts the stand-in on 8089 (or the port given) and keeps running until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/customer/");
    }

    /** The last text or e-mail sent to this phone number or e-mail address, or null. */
    public String lastMessageTo(String address) {
        synchronized (store) {
            return store.outbox.get(address);
        }
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        JsonObject out = new JsonObject();
        try {
            Req req = Req.parse(exchange, store);
            Handler handler = routes.get(req.method + " " + req.path);
            int slash = req.path.lastIndexOf('/');
            if (handler == null && slash > 0) {
                handler = routes.get(req.method + " " + req.path.substring(0, slash));
                req.arg = req.path.substring(slash + 1);
            }
            if (handler == null)
                throw new Fail("Unknown endpoint " + req.method + " " + req.path, 404, 404);
            Object data;
            synchronized (store) {
                data = handler.handle(req);
            }
            if (data instanceof byte[]) { // a file the stand-in keeps (a profile picture), sent as it is
                exchange.sendResponseHeaders(200, ((byte[]) data).length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write((byte[]) data);
                }
                return;
            }
            out.addProperty("status", true);
            out.addProperty("message", req.message);
            // A JSON tree is sent as it is, keeping its null members (HomeParser needs "latest_transaction": null).
            out.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            out.addProperty("error_code", 0);
        } catch (Fail fail) {
            httpStatus = fail.http;
            out.addProperty("status", false);
            out.addProperty("message", fail.getMessage());
            out.addProperty("error_code", fail.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            httpStatus = 500;
            out.addProperty("status", false);
            out.addProperty("message", "Server error: " + e);
            out.addProperty("error_code", 500);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** One endpoint: returns the value sent as "data" (never null), or throws Fail. */
    interface Handler {
        Object handle(Req req) throws Fail;
    }

    /** A refused request: sent as status false with the message and error code. */
    @SuppressWarnings("serial")
    static final class Fail extends Exception {
        final int code, http;

        Fail(String message) {
            this(message, 422, 200);
        }

        Fail(String message, int code, int http) {
            super(message);
            this.code = code;
            this.http = http;
        }
    }
}
