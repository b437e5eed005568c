package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers (word-list updates, definitions with nonce, dictionary downloads,
 * country lookup, screenshot reading), answering on loopback from the data files beside it. The app
 * reaches it when the system property zenrador.server names it, e.g. http://127.0.0.1:8089.
 * Start: java -cp target/classes localserver.LocalServer [port]
 */
public final class LocalServer {

    private static final File DATA = new File("stubs/localserver");
    // the salt of app.core.NonceHelper.computeNonceHash
    private static final String SALT = "NONCE_SALT_PLACEHOLDER";
    private static final Set<Integer> nonces = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on a loopback port; 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LocalServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.endsWith("/nonce/get")) {
                int nonce = random.nextInt();
                nonces.add(nonce);
                reply(exchange, 200, String.valueOf(nonce));
            } else if (path.endsWith("/upgradabledictionary/version")) {
                reply(exchange, 200, String.valueOf(latestVersion(query.get("game"), query.get("language"))));
            } else if (path.endsWith("/upgradabledictionary/get-dictionary")) {
                reply(exchange, 200, update(query.get("game"), query.get("language"), Integer.parseInt(query.get("version"))));
            } else if (path.contains("/definition/")) {
                String word = path.substring(path.lastIndexOf('/') + 1);
                if (!keyMatches(query)) {
                    reply(exchange, 403, "bad key");
                } else {
                    reply(exchange, 200, definitions(word));
                }
            } else if (path.startsWith("/dictionaries/")) {
                String name = path.substring("/dictionaries/".length());
                File list = new File(DATA, "lists/" + name.replaceAll("\\.md5$", ".txt"));
                if (name.contains("/") || !list.isFile()) {
                    reply(exchange, 404, "no such list");
                } else {
                    String trie = trie(list);
                    reply(exchange, 200, name.endsWith(".md5") ? md5(trie) + "\n" : trie);
                }
            } else if (path.endsWith("/geo/get-country-code")) {
                String country = country(exchange.getRemoteAddress().getAddress().getHostAddress());
                reply(exchange, country == null ? 404 : 200, country == null ? "Unknown" : country);
            } else if (path.endsWith("/parse") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = multipart(exchange);
                if (!form.containsKey("inputfile")) {
                    reply(exchange, 400, "no screenshot");
                } else if (!keyMatches(form)) {
                    reply(exchange, 403, "bad key");
                } else {
                    reply(exchange, 200, emptyBoard(Integer.parseInt(form.get("game_type"))));
                }
            } else {
                reply(exchange, 404, "unknown path");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(line.contains("\t") ? "\t" : " "));
        }
        return rows;
    }

    /** A nonce this server gave out, used once, with the key NonceHelper computes from both nonces. */
    private static boolean keyMatches(Map<String, String> form) {
        int sNonce = Integer.parseInt(form.get("sNonce").trim());
        int cNonce = Integer.parseInt(form.get("cNonce").trim());
        return nonces.remove(sNonce) && nonceHash(sNonce, cNonce).equals(form.get("key").trim());
    }

    private static String nonceHash(int sNonce, int cNonce) {
        String text = Integer.toHexString(sNonce) + SALT + Integer.toHexString(cNonce);
        String base64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return new StringBuilder(hex(digest("SHA-512", base64.getBytes(StandardCharsets.UTF_8)))).reverse().toString();
    }

    private static String md5(String text) {
        return hex(digest("MD5", text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static int latestVersion(String game, String language) throws IOException {
        int latest = 0;
        for (String[] row : rows("wordlist.txt")) {
            if (row[0].equals(game) && row[1].equals(language)) latest = Math.max(latest, Integer.parseInt(row[2]));
        }
        return latest;
    }

    /** The words added and removed after the given version; a word's last change wins. */
    private static String update(String game, String language, int version) throws IOException {
        Map<String, Boolean> changes = new LinkedHashMap<>();
        for (String[] row : rows("wordlist.txt")) {
            if (row[0].equals(game) && row[1].equals(language) && Integer.parseInt(row[2]) > version) {
                changes.remove(row[3].substring(1));
                changes.put(row[3].substring(1), row[3].charAt(0) == '+');
            }
        }
        List<String> added = new ArrayList<>(), removed = new ArrayList<>();
        changes.forEach((word, add) -> (add ? added : removed).add(quote(word)));
        return "{\"added_words\":" + added + ",\"removed_words\":" + removed + "}";
    }

    private static String definitions(String word) throws IOException {
        List<String> found = new ArrayList<>();
        for (String[] row : rows("definitions.txt")) {
            if (row[0].equalsIgnoreCase(word)) {
                found.add("{\"text\":" + quote(row[4]) + ",\"partOfSpeech\":" + quote(row[1])
                        + ",\"attributionText\":" + quote(row[2]) + ",\"crossReference\":" + quote(row[3].equals("-") ? "" : row[3]) + "}");
            }
        }
        return "{\"word\":" + quote(word.toLowerCase()) + ",\"definitions\":" + found + "}";
    }

    private static String country(String address) throws IOException {
        for (String[] row : rows("countries.txt")) {
            if (address.startsWith(row[0])) return row[1];
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The word list (first line v<version>, then one word a line) in the text trie format WordTrie.load reads. */
    private static String trie(File list) throws IOException {
        List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
        Node root = new Node();
        for (String word : lines.subList(1, lines.size())) {
            Node node = root;
            for (char c : word.trim().toLowerCase().toCharArray()) node = node.childFor(accentPlaceholder(c));
            node.end = true;
        }
        List<Node> nodes = new ArrayList<>();
        root.number(nodes);
        StringBuilder sb = new StringBuilder(lines.get(0)).append('\n').append(nodes.size()).append('\n');
        for (Node n : nodes) {
            sb.append(String.format("%08x%08x\n", (id(n.sibling) << 8) | (n.end ? 1 : 0), (id(n.child) << 8) | (n.c & 0xff)));
        }
        return sb.toString();
    }

    // the placeholders of WordDictionary.encodeAccent
    private static char accentPlaceholder(char c) {
        int i = "ñçäöü".indexOf(c);
        return i < 0 ? c : "{|}~\u0080".charAt(i);
    }

    private static int id(Node n) {
        return n == null ? 0 : n.id;
    }

    private static final class Node {
        char c;
        boolean end;
        Node child, sibling;
        int id;

        Node childFor(char letter) {
            Node n = child, last = null;
            while (n != null && n.c != letter) {
                last = n;
                n = n.sibling;
            }
            if (n == null) {
                n = new Node();
                n.c = letter;
                if (last == null) child = n; else last.sibling = n;
            }
            return n;
        }

        void number(List<Node> nodes) {
            nodes.add(this);
            id = nodes.size();
            if (child != null) child.number(nodes);
            if (sibling != null) sibling.number(nodes);
        }
    }

    /** The fields of a multipart/form-data body; names may be quoted or bare tokens. */
    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        Pattern name = Pattern.compile("name=\"?([^\";\r\n]+)");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) form.put(m.group(1), part.substring(split + 4, part.length() - 2));
        }
        return form;
    }

    /**
     * Reading the image is beyond this stand-in: it answers an empty board and rack for the sent variant,
     * 11x11 for game_type 1 (the fast-play style) and 15x15 otherwise.
     */
    private static String emptyBoard(int gameType) {
        int size = gameType == 1 ? 11 : 15;
        List<String> row = new ArrayList<>(), board = new ArrayList<>();
        for (int i = 0; i < size; i++) row.add("\" \"");
        for (int i = 0; i < size; i++) board.add(row.toString());
        return "{\"success\":true,\"board\":" + board + ",\"rack\":\"\",\"game_type\":" + gameType + ",\"has_unknown_tiles\":false}";
    }
}
