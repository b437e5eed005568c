package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for Firebase Performance's URL connection wrapper: passes connections and streams
 * through unmeasured. Every server URL of the app passes here, so here the system property
 * zenrador.server (e.g. http://127.0.0.1:8089) takes the place of each URL's scheme, host and port.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) throws IOException {
        URL url = ((URLConnection) connection).getURL();
        URL target = server(url);
        return target.equals(url) ? connection : target.openConnection();
    }

    public static InputStream openStream(URL url) throws IOException {
        return server(url).openStream();
    }

    private static URL server(URL url) throws IOException {
        String server = System.getProperty("zenrador.server");
        if (server == null) return url;
        URI base = URI.create(server);
        return new URL(base.getScheme(), base.getHost(), base.getPort(), url.getFile());
    }
}
