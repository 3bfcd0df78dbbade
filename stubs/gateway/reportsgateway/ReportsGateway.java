/*
 * Stand-in for the reports gateway that the app posts to (the real server can't be had here).
 * JDK only. It listens on 127.0.0.1, takes POSTs of a report's JSON at /gateway/post_results.php,
 * keeps each report as a file in the folder it is given, prints a line for each and answers 200
 * for a JSON object and 400 for anything else.
 *
 * Start: java stubs/gateway/reportsgateway/ReportsGateway.java PORT FOLDER
 */
package reportsgateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReportsGateway {

    public static final String PATH = "/gateway/post_results.php";

    private final HttpServer server;
    private final Path folder;
    private int received;

    public ReportsGateway(int port, Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        ReportsGateway gateway = new ReportsGateway(Integer.parseInt(args[0]), Paths.get(args[1]));
        gateway.start();
        System.out.println("Reports gateway on http://127.0.0.1:" + gateway.getPort() + PATH + ", keeping reports in " + gateway.folder);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = read(exchange.getRequestBody());
            status = 400;
            if (isJsonObject(body)) {
                Path report = folder.resolve("report-" + (++received) + ".json");
                Files.write(report, body.getBytes(StandardCharsets.UTF_8));
                System.out.println("Received report " + received + " (" + body.length() + " characters): " + report);
                status = 200;
            } else {
                System.out.println("Refused a post that is not a JSON object");
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    static boolean isJsonObject(String text) {
        Parser parser = new Parser(text);
        parser.skipSpace();
        if (parser.peek() != '{') {
            return false;
        }
        try {
            parser.value();
            parser.skipSpace();
            return parser.at == text.length();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Checks JSON syntax (RFC 8259) without building anything.
     */
    private static final class Parser {
        private final String text;
        private int at;

        Parser(String text) {
            this.text = text;
        }

        char peek() {
            return at < text.length() ? text.charAt(at) : 0;
        }

        void skipSpace() {
            while (" \t\r\n".indexOf(peek()) >= 0) {
                at++;
            }
        }

        void expect(char c) {
            skipSpace();
            if (peek() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + at);
            }
            at++;
        }

        void value() {
            skipSpace();
            char c = peek();
            if (c == '{') {
                members('}', true);
            } else if (c == '[') {
                members(']', false);
            } else if (c == '"') {
                string();
            } else if (text.startsWith("true", at) || text.startsWith("null", at)) {
                at += 4;
            } else if (text.startsWith("false", at)) {
                at += 5;
            } else {
                number();
            }
        }

        void members(char close, boolean named) {
            at++;
            skipSpace();
            if (peek() == close) {
                at++;
                return;
            }
            while (true) {
                if (named) {
                    skipSpace();
                    string();
                    expect(':');
                }
                value();
                skipSpace();
                if (peek() != ',') {
                    break;
                }
                at++;
            }
            expect(close);
        }

        void string() {
            expect('"');
            while (peek() != '"') {
                char c = peek();
                if (c < 0x20) {
                    throw new IllegalArgumentException("bad string at " + at);
                }
                at += c == '\\' ? (text.startsWith("u", at + 1) ? 6 : 2) : 1;
            }
            at++;
        }

        void number() {
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(peek()) >= 0) {
                at++;
            }
            if (!text.substring(start, at).matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }
    }
}
