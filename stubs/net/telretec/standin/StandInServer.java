/*
 * Stand-in for the app's own backend (the hosts named in net.telretec.web_service.HttpMethods and
 * net.telretec.auth.Auth: apiv2, search, update, user, apiv3, userv2, forum, video and goldparty),
 * which can't be had here. It is a small HTTP server on this machine (127.0.0.1, a free port) that
 * answers on the same paths as those hosts, from a small data set it ships
 * (stubs/net/telretec/standin/data/*.json), doing the work from each request: paging, search and
 * filters, details by id, favorites, mod requests, comments, forum posts, likes, accounts (guest,
 * register, login checked against what was registered), wallet and tasks. What users do is kept
 * in memory for the life of the server. The VIP check always answers "not VIP". The virus scan
 * host (Scan) reports on the links it is sent; the account SDK's payments (Pay) stay unpaid.
 *
 * The app is pointed at it by the system property net.telretec.server = baseUrl(), which
 * net.telretec.web_service.ServerSetting.rebase applies to every named host (same path).
 *
 * Run it alone for a manual check: java -cp <classpath> net.telretec.standin.StandInServer [port]
 */
package net.telretec.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /**
     * One endpoint: reads the request, answers a Reply.
     */
    interface Route {
        Reply handle(Req req) throws Exception;
    }

    private static boolean sLog = Boolean.getBoolean("net.telretec.standin.log");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final Store mStore;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, Route> mPrefixRoutes = new HashMap<>();

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mStore = new Store(mBaseUrl);
        new Catalogue(mStore).register(this);
        new Users(mStore).register(this);
        new Wallet(mStore).register(this);
        new Forum(mStore).register(this);
        new Files(mStore).register(this);
        new Coupons(mStore).register(this);
        new Scan(mStore).register(this);
        new Pay(mStore).register(this);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::dispatch);
    }

    /**
     * Starts a server on 127.0.0.1 on a free port.
     */
    public static StandInServer start() {
        return start(0);
    }

    static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server could not start", e);
        }
    }

    /**
     * "http://127.0.0.1:PORT/", the value for the system property net.telretec.server.
     */
    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * An exact path ("home_v2.php", "v3/comment/list"; "" is the root "/").
     */
    void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /**
     * Every path under a folder ("img/"): the handler reads the rest with Req.rest().
     */
    void prefix(String folder, Route route) {
        mPrefixRoutes.put(folder, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            Route route = mRoutes.get(path);
            String rest = null;
            if (route == null) {
                int slash = path.indexOf('/');
                if (slash > 0) {
                    route = mPrefixRoutes.get(path.substring(0, slash + 1));
                    rest = path.substring(slash + 1);
                }
            }
            if (route == null) {
                reply = Reply.notFound(path);
            } else {
                Req req = new Req(exchange, rest);
                synchronized (mStore) {
                    reply = route.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "server error: " + e);
        }
        send(exchange, reply);
        if (sLog) {
            System.out.println("[standin] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " -> " + reply.status);
        }
    }

    /**
     * Writes the reply; a byte reply answers a "Range: bytes=a-b" request with 206.
     */
    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body;
        int status = reply.status;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.ranges) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            long[] span = range == null ? null : Reply.parseRange(range, body.length);
            if (span != null) {
                int from = (int) span[0];
                int to = (int) span[1];
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(body, from, part, 0, part.length);
                body = part;
                status = 206;
            }
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        sLog = true;
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server running at " + server.baseUrl()
                + "  (start the app with -D" + "net.telretec.server=" + server.baseUrl() + ")");
        System.out.println("Press Ctrl+C to stop.");
        Thread.currentThread().join();
    }
}
