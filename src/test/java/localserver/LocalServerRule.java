package localserver;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

/** The local server for a test class, with the app pointed at it (property zenrador.server). */
public class LocalServerRule extends ExternalResource {
    public HttpServer server;

    @Override
    protected void before() throws Exception {
        server = LocalServer.start(0);
        point();
    }

    public void point() {
        System.setProperty("zenrador.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves a checksum for the list that matches no file, until the returned path is removed. */
    public String badChecksum(String list) {
        String path = "/dictionaries/" + list + ".md5";
        server.createContext(path, exchange -> {
            byte[] body = "00000000000000000000000000000000\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return path;
    }

    @Override
    protected void after() {
        System.clearProperty("zenrador.server");
        server.stop(0);
    }
}
