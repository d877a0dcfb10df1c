/*
 * Stand-in for the two servers the app talks to, which can't be had here (see README): the post
 * endpoint (a post link with ?__a=1, answered with graphql.shortcode_media, then the media files)
 * and the update endpoint (getIGTVVersion.php). Both answers are built from what it is given: a
 * media folder holding one folder per owner, each holding one folder per post code with that
 * post's files (several files make a carousel, in name order), and the version code to serve.
 *
 *   java stubs/standin/StandInServer.java <port> <media folder> <version code>
 *
 * A copied link such as http://127.0.0.1:<port>/instagram.com/p/<code>/ reaches it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Pattern POST_PATH = Pattern.compile("/instagram\\.com/p/([^/]+)/?");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mov", "3gp", "webm");

    private final HttpServer server;
    private final File mediaFolder;
    private final int versionCode;

    public StandInServer(int port, File mediaFolder, int versionCode) throws IOException {
        this.mediaFolder = mediaFolder;
        this.versionCode = versionCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (URISyntaxException e) {
                    send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, URISyntaxException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Matcher post = POST_PATH.matcher(path);
        if (path.endsWith("/getIGTVVersion.php")) {
            sendJson(exchange, "{\"data\":{\"update\":{\"version_code\":" + versionCode + "}}}");
            return;
        }
        if (path.startsWith("/media/")) {
            File file = new File(mediaFolder, path.substring("/media/".length()));
            if (file.isFile()) {
                // Every file goes out as application/octet-stream, whatever its kind, whereas a
                // real media host labels images and videos with their own content types.
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
        } else if (post.matches() && query != null && Arrays.asList(query.split("&")).contains("__a=1")) {
            String code = post.group(1);
            File[] owners = mediaFolder.listFiles();
            for (File owner : owners == null ? new File[0] : owners) {
                File postFolder = new File(owner, code);
                if (postFolder.isDirectory()) {
                    sendJson(exchange, postJson(exchange.getRequestHeaders().getFirst("Host"), owner.getName(), postFolder));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One file is a single post; several are a carousel, whose first item also stands for the
     * post itself.
     */
    private String postJson(String host, String owner, File postFolder) throws URISyntaxException {
        List<String> items = new ArrayList<>();
        File[] files = postFolder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && !file.isHidden()) {
                items.add(itemJson(host, owner, postFolder.getName(), file.getName()));
            }
        }
        StringBuilder json = new StringBuilder("{\"graphql\":{\"shortcode_media\":{")
                .append("\"shortcode\":").append(quote(postFolder.getName()))
                .append(",\"owner\":{\"username\":").append(quote(owner)).append("}");
        if (!items.isEmpty()) {
            json.append(",").append(items.get(0));
        }
        if (items.size() > 1) {
            json.append(",\"edge_sidecar_to_children\":{\"edges\":[");
            for (int i = 0; i < items.size(); i++) {
                json.append(i > 0 ? "," : "").append("{\"node\":{").append(items.get(i)).append("}}");
            }
            json.append("]}");
        }
        return json.append("}}}").toString();
    }

    private String itemJson(String host, String owner, String code, String fileName) throws URISyntaxException {
        String url = new URI("http", host, "/media/" + owner + "/" + code + "/" + fileName, null, null).toASCIIString();
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        boolean isVideo = VIDEO_EXTENSIONS.contains(extension);
        return "\"is_video\":" + isVideo + ",\"display_url\":" + quote(url)
                + (isVideo ? ",\"video_url\":" + quote(url) : "");
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StandInServer <port> <media folder> <version code>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
