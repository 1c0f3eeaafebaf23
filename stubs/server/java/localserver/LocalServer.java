/*
 * Stands in for the app's server (Request.API_URL: mobiles_v2/update, files/med.json2.txt and
 * uploads/media/file/thumb/small/{file}, behind Basic auth) and for the quiz's server
 * (gamerunner/api/NetworkService: GET schools, POST results). It listens on this machine only and
 * answers from the files in its data folder: update.json, med.json2.txt, schools.json and media/.
 * Each result it receives is appended as one line to results.jsonl in that folder.
 *
 * From the repository root: java stubs/server/java/localserver/LocalServer.java [port] [dataDir]
 * (defaults 18089 and stubs/server/data). Tests start it in-process with start(port, dataDir).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
    public static final int DEFAULT_PORT = 18089;
    private static final String AUTHORIZATION = "Basic " + Base64.getEncoder()
            .encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));
    private static final String MEDIA_PATH = "/uploads/media/file/thumb/small/";
    private static final Pattern STRING = Pattern.compile(
            "\"(?:[^\"\\\\\\x00-\\x1f]++|\\\\(?:[\"\\\\/bfnrt]|u[0-9a-fA-F]{4}))*+\"");
    private static final Pattern LITERAL = Pattern.compile(
            "true|false|null|-?(?:0|[1-9]\\d*)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("LocalServer: http://localhost:" + port + "/ from " + dataDir.getAbsolutePath());
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dataDir);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File dataDir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean appServerPath = path.equals("/mobiles_v2/update") || path.equals("/files/med.json2.txt")
                || path.startsWith(MEDIA_PATH);
        if (path.equals("/results")) {
            if (!method.equals("POST")) {
                sendText(exchange, HttpURLConnection.HTTP_BAD_METHOD, "Use POST");
            } else {
                storeResult(exchange, new File(dataDir, "results.jsonl"));
            }
        } else if (!appServerPath && !path.equals("/schools")) {
            sendText(exchange, HttpURLConnection.HTTP_NOT_FOUND, "Not found: " + path);
        } else if (!method.equals("GET")) {
            sendText(exchange, HttpURLConnection.HTTP_BAD_METHOD, "Use GET");
        } else if (appServerPath && !AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
            sendText(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized");
        } else if (path.startsWith(MEDIA_PATH)) {
            // Plain file names only, so nothing outside media/ can be asked for.
            String name = path.substring(MEDIA_PATH.length());
            sendFile(exchange, name.matches("\\w[\\w.-]*") ? new File(dataDir, "media/" + name) : null);
        } else {
            sendFile(exchange, new File(dataDir, path.equals("/mobiles_v2/update") ? "update.json"
                    : path.equals("/schools") ? "schools.json" : "med.json2.txt"));
        }
    }

    /**
     * Appends the body as one line (line breaks outside strings are only blanks in JSON) and
     * answers 201 with what was stored.
     */
    private static void storeResult(HttpExchange exchange, File results) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.startsWith("{") || skipValue(body, 0) != body.length()) {
            sendText(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "Not a JSON object");
            return;
        }
        String line = body.replaceAll("[\r\n]+", " ");
        synchronized (LocalServer.class) {
            Files.write(results.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(exchange, HttpURLConnection.HTTP_CREATED, "application/json; charset=utf-8", line.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the index just after the JSON value that starts at i (blanks skipped), or -1 when
     * there is no valid value there.
     */
    private static int skipValue(String s, int i) {
        i = skipBlanks(s, i);
        if (i >= s.length()) {
            return -1;
        }
        char open = s.charAt(i);
        if (open != '{' && open != '[') {
            Matcher m = (open == '"' ? STRING : LITERAL).matcher(s).region(i, s.length());
            return m.lookingAt() ? m.end() : -1;
        }
        char close = open == '{' ? '}' : ']';
        i = skipBlanks(s, i + 1);
        if (i < s.length() && s.charAt(i) == close) {
            return i + 1;
        }
        while (true) {
            if (open == '{') {
                i = skipBlanks(s, i);
                Matcher key = STRING.matcher(s).region(i, s.length());
                if (!key.lookingAt()) {
                    return -1;
                }
                i = skipBlanks(s, key.end());
                if (i >= s.length() || s.charAt(i++) != ':') {
                    return -1;
                }
            }
            i = skipValue(s, i);
            if (i < 0) {
                return -1;
            }
            i = skipBlanks(s, i);
            if (i >= s.length()) {
                return -1;
            }
            if (s.charAt(i) == close) {
                return i + 1;
            }
            if (s.charAt(i++) != ',') {
                return -1;
            }
        }
    }

    private static int skipBlanks(String s, int i) {
        while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        return i;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            sendText(exchange, HttpURLConnection.HTTP_NOT_FOUND, "Not found");
        } else {
            send(exchange, HttpURLConnection.HTTP_OK, file.getName().endsWith(".png") ? "image/png" : "application/json; charset=utf-8",
                    Files.readAllBytes(file.toPath()));
        }
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
