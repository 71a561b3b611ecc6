/*
 * Stand-in for the web hosts that Sign and Save calls, for tests and trials on this machine only.
 * It listens on 127.0.0.1 and answers each host under its own path prefix:
 *
 *   /reports   the error-report receiver (com.garrafen.errorreporter.WebService posts there when
 *              -Dreporter.posturl=http://127.0.0.1:PORT/reports): POST multipart/form-data; each
 *              report's parts are kept as files (one file a part, named after the part) in a new
 *              folder report-N under the reports folder; answers 200.
 *   /updates/  the update server (com.garrafen.autoupdater.AutoUpdater, whose service.url is
 *              -Dupdates.url=http://127.0.0.1:PORT/updates):
 *              GET /updates/<project> answers the releases (a JSON array of dto.Release) from
 *              releases.json beside this file; GET /updates/<project>/<artifact> serves
 *              update-installer.bin beside this file, a placeholder that stands for every
 *              platform's installer (the updater names the download after <artifact>).
 *
 * Run from the repository's root (the data files are read from stubs/servers):
 *   java stubs/servers/StandInServer.java <port> <reports-folder>
 * Port 0 picks a free port. The first line on standard output says where it listens.
 * JDK only (com.sun.net.httpserver); it is not part of the product.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Where the stand-in's data files are, relative to the repository's root */
    private static final Path DATA = Path.of("stubs", "servers");

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: java stubs/servers/StandInServer.java <port> <reports-folder>");
            System.exit(1);
        }
        Path reports = Path.of(args[1]);
        Files.createDirectories(reports);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/reports", exchange -> receiveReport(exchange, reports));
        server.createContext("/updates/", StandInServer::updates);
        server.start();
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    /** The error-report receiver: stores the parts of a multipart POST, one file each. */
    private static void receiveReport(HttpExchange exchange, Path reports) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "POST a report here\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            answer(exchange, 400, "text/plain", "multipart/form-data with a boundary expected\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A CRLF in front, so that every delimiter, the first one too, is CRLF "--" boundary
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        received.write('\r');
        received.write('\n');
        exchange.getRequestBody().transferTo(received);
        byte[] body = received.toByteArray();
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Path folder = newReportFolder(reports);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int content = indexOf(body, headersEnd, start);
            // The last delimiter is followed by "--"
            if (next < 0 || content < 0 || content > next) {
                break;
            }
            String headers = new String(body, start, content - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            String part = name.find() ? name.group(1).replaceAll("[^A-Za-z0-9._-]", "_") : "part";
            Files.write(folder.resolve(part), Arrays.copyOfRange(body, content + headersEnd.length, next));
            at = next;
        }
        System.out.println("Report stored in " + folder);
        answer(exchange, 200, "text/plain", "Report received\n".getBytes(StandardCharsets.UTF_8));
    }

    /** A new folder report-N under the reports folder. */
    private static Path newReportFolder(Path reports) throws IOException {
        for (int n = 1; ; n++) {
            try {
                return Files.createDirectory(reports.resolve("report-" + n));
            } catch (FileAlreadyExistsException taken) {
                // try the next number
            }
        }
    }

    /** The update server: the releases list, or the installer. */
    private static void updates(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/updates/".length()).split("/");
        if (!"GET".equals(exchange.getRequestMethod()) || path[0].isEmpty() || path.length > 2) {
            answer(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
        } else if (path.length == 1) {
            answer(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(DATA.resolve("releases.json")));
        } else {
            answer(exchange, 200, "application/octet-stream", Files.readAllBytes(DATA.resolve("update-installer.bin")));
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
