/*
 * Stand-in for the app's download and report servers, on this machine only (127.0.0.1).
 * GET /content/download?file=NAME&digest=D sends the file NAME from the folder it serves, or 404;
 * POST /help/tro/bug keeps the posted "result" form field: saved as report-N.json in that folder and
 * printed. Run alone: java -cp target/classes stub.StubServer [port] [folder].
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    /** The port when none is given: config.xml's site_url and the README's links name it. */
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer mServer;
    private final File mFolder;
    /** The reports received, in order. */
    public final List<String> reports = new ArrayList<String>();

    public StubServer(int port, File folder) throws IOException {
        mFolder = folder;
        mFolder.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/content/download", this::download);
        mServer.createContext("/help/tro/bug", this::report);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = form(exchange.getRequestURI().getRawQuery()).get("file");
        File file = name == null ? null : new File(mFolder, new File(name).getName());
        if (file == null || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mp4");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new byte[0]);
            return;
        }
        String result = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("result");
        if (result == null) {
            send(exchange, 400, "no result".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (reports) {
            reports.add(result);
            Files.write(new File(mFolder, "report-" + reports.size() + ".json").toPath(), result.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[stub server] report: " + result);
        send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "server-files");
        new StubServer(port, folder);
        System.out.println("[stub server] serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port);
    }
}
