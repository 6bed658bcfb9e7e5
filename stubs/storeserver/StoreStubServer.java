/*
 * Stand-in for the store's servers, which cannot be had here: one small HTTP server on 127.0.0.1,
 * on a free port, named www.store.test (the build maps that name to 127.0.0.1, jdk.net.hosts.file).
 * It serves the store page and its cache manifest, the external service (the answer for each method
 * is the data file of that name; getDetail and getBooks answer from the catalogue) and search
 * completions, computed from a word list by prefix. The start command and the tests point the app
 * at it through the STORE_DYNAMIC_CONFIG keys domain, cdnDomain and externalServicePath. The
 * completion host is fixed in the app (CompletionUri): the build maps it to 127.0.0.1
 * (jdk.net.hosts.file) and makes a certificate for it (the system property stub.keystore, also the
 * JVM's trust store), and the server answers it with HTTPS on port 443.
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreStubServer {
    public static final String STORE_PATH = "/store";
    public static final String EXTERNAL_SERVICE_PATH = "/external";
    public static final String COMPLETION_PATH = "/search/complete";
    public static final String HOST = "www.store.test";
    private static final File DATA = new File("stubs/storeserver/data");

    private final HttpServer server;
    private HttpsServer completionServer;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());

    /** @param port the port, or 0 for a free one */
    public StoreStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
    }

    private final HttpHandler handler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            serve(exchange);
        }
    };

    public StoreStubServer start() {
        server.start();
        return this;
    }

    /** Also answers the completion host, with HTTPS on 127.0.0.1:443. */
    public StoreStubServer startCompletionHost() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        completionServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        completionServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        completionServer.createContext("/", handler);
        completionServer.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        if (completionServer != null) {
            completionServer.stop(0);
        }
    }

    /** @return http://www.store.test:port */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /** Answers the external service's method with another data file, such as an error answer. */
    public void answerWith(String method, String dataFile) {
        answers.put(method, dataFile);
    }

    /** @return the path and query of each request served so far */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(exchange.getRequestURI().toString());
        byte[] body = path.lastIndexOf('/') == 0 ? read(path.substring(1)) : null;
        String type = "application/json";
        if (body != null) {
            type = path.endsWith(".appcache") ? "text/cache-manifest" : "text/plain";
        } else if (path.startsWith(STORE_PATH)) {
            body = read("store.html");
            type = "text/html";
        } else if (path.startsWith(EXTERNAL_SERVICE_PATH) && query.get("method") != null) {
            String method = query.get("method");
            if (answers.containsKey(method)) {
                body = read(answers.get(method));
            } else if (method.equals("getDetail")) {
                body = detail(query.get("asin"));
            } else if (method.equals("getBooks")) {
                body = books(query.get("query"));
            } else {
                body = read(method + ".json");
            }
        } else if (path.equals(COMPLETION_PATH)) {
            body = complete(query.get("q"));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** ["prefix", [each word of the list that starts with the prefix]] */
    private byte[] complete(String prefix) throws IOException {
        String p = prefix == null ? "" : prefix.toLowerCase();
        JSONArray matches = new JSONArray();
        for (String word : Files.readAllLines(new File(DATA, "words.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!p.isEmpty() && word.toLowerCase().startsWith(p)) {
                matches.put(word);
            }
        }
        return new JSONArray().put(prefix).put(matches).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The catalogue's book with that asin, or null (not found) for an asin it does not hold. */
    private static byte[] detail(String asin) throws IOException {
        JSONArray catalogue = catalogue();
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.optJSONObject(i).optString("asin").equals(asin)) {
                return catalogue.optJSONObject(i).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Each book of the catalogue whose title or author holds the term. */
    private static byte[] books(String term) throws IOException {
        String t = term == null ? "" : term.toLowerCase();
        JSONArray catalogue = catalogue();
        JSONArray books = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject book = catalogue.optJSONObject(i);
            if ((book.optString("title") + "\n" + book.optString("author")).toLowerCase().contains(t)) {
                books.put(book);
            }
        }
        return books.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONArray catalogue() throws IOException {
        try {
            return new JSONArray(new String(read("catalogue.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] read(String name) throws IOException {
        File file = new File(DATA, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
