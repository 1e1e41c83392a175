package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, on loopback: the HTTP API (POST /module by funcIndex, other paths), the socket
 * server (frames as org.x.socket.SocketInitializer writes and reads them) and an object store that keeps whatever is
 * PUT to a URL (OSS objects, faces), unless its Content-MD5 is not the body's. State in memory; seed data in seed.json
 * beside this file.
 * Each class named *Area in this package adds its handlers in register(Backend).
 */
public class Backend {
    public interface Area {
        void register(Backend backend);
    }

    public interface Handler {
        BasicDBObject handle(Session session, BasicDBObject req) throws Exception;
    }

    public final Map<Integer, Handler> funcs = new HashMap<>();
    public final Map<String, Handler> actions = new HashMap<>();
    public final Map<String, HttpHandler> paths = new HashMap<>();
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final BasicDBObject seed;
    public final BasicDBObject node;
    public final BasicDBList users;
    // newest first: TopicArea serves them, ChatArea opens their dialogues
    public final List<BasicDBObject> topics = new CopyOnWriteArrayList<>();
    public int httpPort;
    public int socketPort;
    private HttpServer http;
    private ServerSocket server;

    private Backend() throws Exception {
        File dir = new File(System.getProperty("user.dir"), "stubs/server/backend");
        seed = (BasicDBObject) JSON.parse(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        node = (BasicDBObject) seed.get("node");
        users = (BasicDBList) seed.get("users");
        File classes = new File(Backend.class.getResource("Backend.class").toURI()).getParentFile();
        for (String name : classes.list()) {
            if (name.matches("\\w+Area\\.class")) {
                ((Area) Class.forName("backend." + name.replace(".class", "")).getDeclaredConstructor().newInstance()).register(this);
            }
        }
    }

    public static Backend start() throws Exception {
        return start(0);
    }

    // starts on free ports (the socket server on socketPort unless 0), points the JVM's HTTP proxy and the server node at itself
    public static Backend start(int socketPort) throws Exception {
        final Backend backend = new Backend();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        backend.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        backend.http.createContext("/", backend::serve);
        backend.http.setExecutor(Executors.newCachedThreadPool());
        backend.http.start();
        backend.httpPort = backend.http.getAddress().getPort();
        backend.server = new ServerSocket(socketPort, 50, loopback);
        backend.socketPort = backend.server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (!backend.server.isClosed()) {
                try {
                    Socket socket = backend.server.accept();
                    new Thread(() -> new Session(backend).serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.httpPort));
        backend.node.append("serverIP", "127.0.0.1").append("serverPort", backend.socketPort);
        return backend;
    }

    public void stop() throws IOException {
        http.stop(0);
        server.close();
        for (Session session : sessions.values()) session.close();
    }

    public static BasicDBObject ok(String action) {
        return new BasicDBObject("action", action).append("xeach", true);
    }

    public static BasicDBObject fail(String action, String message) {
        return new BasicDBObject("action", action).append("xeach", false).append("message", message);
    }

    public BasicDBObject user(String account) {
        for (Object o : users) {
            BasicDBObject user = (BasicDBObject) o;
            if (account.equals(user.getString("email")) || account.equals(user.getString("mobile"))) return user;
        }
        return null;
    }

    public Session session(String cookieId) {
        Session session = cookieId == null ? null : sessions.get(cookieId);
        return session != null ? session : new Session(this);
    }

    // key of the object store: host and path of the URL
    public static String objectKey(String url) {
        URI uri = URI.create(url);
        return uri.getHost() + uri.getPath();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("/module".equals(path)) {
                BasicDBObject req = (BasicDBObject) JSON.parse(new String(body, StandardCharsets.UTF_8));
                Handler handler = funcs.get(req.getInt("funcIndex"));
                if (handler == null) {
                    reply(exchange, 404, fail("module", "funcIndex " + req.get("funcIndex") + " is not served"));
                } else {
                    reply(exchange, 200, handler.handle(session(exchange.getRequestHeaders().getFirst("cookieId")), req));
                }
            } else if (paths.containsKey(path)) {
                paths.get(path).handle(exchange);
            } else {
                String key = exchange.getRequestHeaders().getFirst("Host") + path;
                String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
                if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)))) {
                    // as OSS answers a put whose Content-MD5 is not its body's
                    reply(exchange, 400, "application/xml", "<Error><Code>InvalidDigest</Code></Error>".getBytes(StandardCharsets.UTF_8));
                } else if ("PUT".equals(exchange.getRequestMethod())) {
                    objects.put(key, body);
                    // OSS gives a simple put an ETag made from the MD5 of its body. Here the ETag
                    // is the key's hash code, so it stays the same whatever body is stored.
                    exchange.getResponseHeaders().add("ETag", "\"" + key.hashCode() + "\"");
                    reply(exchange, 200, "application/octet-stream", new byte[0]);
                } else if (objects.containsKey(key)) {
                    reply(exchange, 200, "application/octet-stream", objects.get(key));
                } else {
                    // OSS answers a missing object with an XML NoSuchKey error; here the 404 body
                    // is plain text.
                    reply(exchange, 404, "text/plain", ("no " + key).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange exchange, int code, BasicDBObject body) throws IOException {
        reply(exchange, code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
