/*
 * Stand-in for the app's API server and VPN server, which can't be had here. Started in-process
 * by the tests and the start; it listens on 127.0.0.1 only, on ephemeral ports.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The API server and the VPN tunnel server in one.
 *
 * <p>API (HTTP, at {@link #apiHost}): a POST to a path ending in "/register" answers
 * {"user_id", "token"} with new random values; a POST to a path ending in "/login" with a JSON body
 * holding a "token" it issued answers {"settings", "account", "servers", "ad_config",
 * "ad_id_config"} (an unknown token gets HTTP 401). The account's username and password are new
 * for each login; the servers come from stubs/servers.json (read from the project directory, the
 * working directory of the tests and the start) with their port set to {@link #tunnelPort}.
 *
 * <p>Tunnel (TCP, 127.0.0.1:{@link #tunnelPort}): the client sends one line
 * {@code LOGIN <username> <password>\n}; the server answers {@code OK\n} when it issued that
 * username and password at a login, and keeps the connection open until either side closes it;
 * otherwise it answers {@code DENIED\n} and closes.
 */
public final class StubServer {
    public static final String HOST_PROPERTY = "hulavpn.api.host";
    public static final String TUNNEL_LOGIN = "LOGIN";

    public String apiHost;
    public int tunnelPort;
    /** While true the API answers every request with HTTP 503. */
    public volatile boolean apiDown;
    /** Tokens issued at register. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** VPN usernames and passwords issued at login. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Usernames of the accepted tunnel logins, in order. */
    public final List<String> tunnelLogins = new CopyOnWriteArrayList<>();
    /** The body of the last register request. */
    public volatile JsonObject lastRegistration;
    /** API requests answered, whatever the answer. */
    public final AtomicInteger apiRequests = new AtomicInteger();

    private final ExecutorService apiPool = Executors.newFixedThreadPool(2, StubServer::daemon);
    private final ExecutorService tunnelPool = Executors.newFixedThreadPool(8, StubServer::daemon);
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private HttpServer api;
    private ServerSocket tunnel;

    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.api = HttpServer.create(new InetSocketAddress(loopback, 0), 16);
        server.api.createContext("/", server::handleApi);
        server.api.setExecutor(server.apiPool);
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server.api::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server.apiHost = "http://127.0.0.1:" + server.api.getAddress().getPort();

        server.tunnel = new ServerSocket(0, 16, loopback);
        server.tunnelPort = server.tunnel.getLocalPort();
        Thread acceptor = new Thread(server::acceptTunnels, "stub-tunnel-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        System.setProperty(HOST_PROPERTY, server.apiHost);
        return server;
    }

    public void stop() {
        System.clearProperty(HOST_PROPERTY);
        api.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        apiPool.shutdownNow();
        tunnelPool.shutdownNow();
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stub-server");
        thread.setDaemon(true);
        return thread;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        apiRequests.incrementAndGet();
        JsonObject answer = new JsonObject();
        if (apiDown) {
            status = 503;
        } else if (path.endsWith("/register")) {
            lastRegistration = JsonParser.parseString(body).getAsJsonObject();
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer.addProperty("user_id", UUID.randomUUID().toString());
            answer.addProperty("token", token);
            status = 200;
        } else if (path.endsWith("/login")) {
            JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("token");
            if (token != null && tokens.contains(token.getAsString())) {
                answer = loginAnswer();
                status = 200;
            } else {
                answer.addProperty("error", "unknown token");
                status = 401;
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject loginAnswer() throws IOException {
        JsonObject settings = new JsonObject();
        settings.addProperty("latest_version_code", 5035);
        settings.addProperty("update_message", "");
        settings.addProperty("int_1", 1);
        settings.addProperty("interval", 300);

        String username = "vpn-" + UUID.randomUUID().toString().substring(0, 8);
        String password = UUID.randomUUID().toString();
        accounts.put(username, password);
        JsonObject account = new JsonObject();
        account.addProperty("username", username);
        account.addProperty("password", password);
        account.addProperty("encrypt_key", "stub-key");
        JsonArray ids = new JsonArray();
        ids.add("com.example.bypass");
        account.add("ids", ids);

        JsonArray servers = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get("stubs/servers.json")), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("servers");
        for (JsonElement server : servers) {
            server.getAsJsonObject().addProperty("port", tunnelPort);
        }

        JsonObject adConfig = new JsonObject();
        JsonObject adIdConfig = new JsonObject();
        for (String placement : new String[]{"splash", "connected", "return_app"}) {
            JsonArray keys = new JsonArray();
            keys.add(placement + "_1");
            adConfig.add(placement, keys);
            adIdConfig.addProperty(placement + "_1", "stub/" + placement + "-1");
        }

        JsonObject answer = new JsonObject();
        answer.add("settings", settings);
        answer.add("account", account);
        answer.add("servers", servers);
        answer.add("ad_config", adConfig);
        answer.add("ad_id_config", adIdConfig);
        return answer;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket socket = tunnel.accept();
                sockets.add(socket);
                tunnelPool.execute(() -> serveTunnel(socket));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serveTunnel(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line = in.readLine();
            String[] parts = line == null ? new String[0] : line.split(" ");
            if (parts.length == 3 && TUNNEL_LOGIN.equals(parts[0]) && parts[2].equals(accounts.get(parts[1]))) {
                tunnelLogins.add(parts[1]);
                out.write("OK\n");
                out.flush();
                while (s.getInputStream().read() != -1) {
                    // Drains what the client sends until it closes.
                }
            } else {
                out.write("DENIED\n");
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            sockets.remove(socket);
        }
    }
}
