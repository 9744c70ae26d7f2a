/*
 * Stand-in for the site's server, for the app's video upload (POST services/home/saveVideo), which
 * these machines cannot reach. JDK only. It takes the multipart parts video-filename, userId, cnic
 * and video-blob, stores the video in its folder and answers {"code":"11"} when all parts arrived,
 * {"code":"12"} otherwise. Start: java stubs/server/jobsite/SiteServer.java [port] [folder]
 */
package jobsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SiteServer {
    private static final List<String> PARTS = Arrays.asList("video-filename", "userId", "cnic", "video-blob");
    private final HttpServer server;
    private final Path folder;

    public SiteServer(int port, Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/home/saveVideo", this::saveVideo);
        server.start();
    }

    /** The address to give the app as its base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Path folder() {
        return folder;
    }

    public void stop() {
        server.stop(0);
    }

    private void saveVideo(HttpExchange exchange) throws IOException {
        String code = "12";
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Map<String, byte[]> parts = parse(exchange.getRequestBody().readAllBytes(), boundary);
            if (parts.keySet().containsAll(PARTS) && parts.get("video-blob").length > 0) {
                String name = Paths.get(new String(parts.get("video-filename"), StandardCharsets.UTF_8))
                        .getFileName().toString();
                Files.write(folder.resolve(name), parts.get("video-blob"));
                code = "11";
            }
        }
        byte[] answer = ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(answer);
        }
    }

    /** The parts of a multipart/form-data body by their names. */
    static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Paths.get(args.length > 1 ? args[1] : "target/site-videos");
        SiteServer server = new SiteServer(port, folder);
        System.out.println("Site stand-in at " + server.baseUrl() + ", videos in " + folder.toAbsolutePath());
    }
}
