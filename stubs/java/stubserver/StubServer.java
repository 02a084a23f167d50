package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, its CDN, the Facebook Graph, Twitter's REST API and the news feed
 * host. One handler serves every path; what it answers comes from the data file (stubs/data/server-data.json)
 * and from what clients wrote before.
 *
 * <p>It listens on 127.0.0.1 at the given port (the address that WebServiceConfig reads from the
 * system property "wisefans.server"), and, for the host names that the app writes out itself
 * (cdn.example, graph.facebook.com ... routed to 127.0.0.1 by stubs/hosts through
 * -Djdk.net.hosts.file), also on port 80 (http) and 443 (https, with the self-signed certificate in
 * stubs/stub-keystore.jks). Those two ports need root; they can be moved or switched off (0) with
 * -Dstubserver.httpPort / -Dstubserver.httpsPort.
 *
 * <p>System properties: stubserver.data (data file), stubserver.keystore, stubserver.keystorePassword,
 * stubserver.httpPort (80), stubserver.httpsPort (443), stubserver.verbose (log each request).
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8089;

    private static StubServer sInstance;

    private final List<HttpServer> mServers = new ArrayList<HttpServer>();
    private final ExecutorService mExecutor;
    private final StubStore mStore;
    private final Router mRouter;
    private final int mPort;

    private StubServer(int port, StubStore store) {
        mPort = port;
        mStore = store;
        mRouter = new Router(store);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Starts the stand-in on 127.0.0.1:port (plus the named-host ports 80 and 443 when they can be
     * bound). Calling it again while it runs returns the running instance.
     */
    public static synchronized StubServer start(int port) throws IOException {
        if (sInstance != null) {
            return sInstance;
        }
        String base = "http://localhost:" + port;
        StubStore store = StubStore.load(new File(System.getProperty("stubserver.data", "stubs/data/server-data.json")), base);
        StubServer server = new StubServer(port, store);
        server.listen();
        sInstance = server;
        return server;
    }

    /** Starts on the port of the "wisefans.server" property, or 8089. */
    public static StubServer start() throws IOException {
        return start(portOf(System.getProperty("wisefans.server", "http://localhost:" + DEFAULT_PORT)));
    }

    /** Stops the running instance, if any; its stored writes are dropped. */
    public static synchronized void stop() {
        if (sInstance != null) {
            for (HttpServer s : sInstance.mServers) {
                s.stop(0);
            }
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    public static synchronized StubServer getInstance() {
        return sInstance;
    }

    public int getPort() {
        return mPort;
    }

    public String getBaseUrl() {
        return mStore.base;
    }

    public StubStore getStore() {
        return mStore;
    }

    private void listen() throws IOException {
        InetAddress lo = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
        HttpServer main = HttpServer.create(new InetSocketAddress(lo, mPort), 50);
        add(main);

        int httpPort = Integer.parseInt(System.getProperty("stubserver.httpPort", "80"));
        if (httpPort > 0 && httpPort != mPort) {
            try {
                add(HttpServer.create(new InetSocketAddress(lo, httpPort), 50));
            } catch (IOException e) {
                warn("http port " + httpPort + " not bound (" + e + "); http://<named host>/ will not reach the stand-in");
            }
        }
        int httpsPort = Integer.parseInt(System.getProperty("stubserver.httpsPort", "443"));
        if (httpsPort > 0) {
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
                // Clients must trust this keystore's self-signed certificate, whereas the real
                // named hosts present certificates issued by public authorities.
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                add(https);
            } catch (BindException e) {
                warn("https port " + httpsPort + " not bound (" + e + "); https://<named host>/ will not reach the stand-in");
            } catch (Exception e) {
                warn("https not started: " + e);
            }
        }
        for (HttpServer s : mServers) {
            s.start();
        }
    }

    private void add(HttpServer s) {
        s.setExecutor(mExecutor);
        s.createContext("/", this::handle);
        mServers.add(s);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            if (Boolean.getBoolean("stubserver.verbose")) {
                System.out.println("[stubserver] " + req.method + " " + req.host + ex.getRequestURI());
            }
            mRouter.route(req);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Req.send(ex, 500, "application/json", "{\"code\":141,\"error\":\"Internal error\",\"detail\":\"" + t.getClass().getSimpleName() + "\"}");
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore", "stubs/stub-keystore.jks");
        char[] pass = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static int portOf(String url) {
        int colon = url.lastIndexOf(':');
        int slash = url.indexOf('/', colon + 1);
        if (colon < 0 || colon < url.indexOf("//")) {
            return url.startsWith("https") ? 443 : 80;
        }
        return Integer.parseInt(slash < 0 ? url.substring(colon + 1) : url.substring(colon + 1, slash));
    }

    static void warn(String msg) {
        System.err.println("[stubserver] " + msg);
    }

    /** java stubserver.StubServer [port]: runs the stand-in until the process is ended. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("[stubserver] serving " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}
