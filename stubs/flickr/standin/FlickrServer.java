/*
 * Stand-in for the Flickr REST API and its photo hosts, which can't be reached here. It serves
 * HTTP on a localhost port over a folder of JPEG photos, with the JDK alone:
 *   /services/rest/?method=flickr.photos.search&text=T&per_page=N&page=P&format=json
 *       the photos whose file names hold T (any case), in name order, paged for real; the reply is
 *       wrapped as jsonFlickrApi(...) unless nojsoncallback=1
 *   /services/rest/?method=flickr.photos.getSizes&photo_id=ID
 *       the sizes that Flickr would list for the photo, worked out from its width and height
 *   /{server}/{id}_{secret}[_{suffix}].jpg
 *       the photo in that size, scaled (or cropped, for the square sizes) from the file
 * An unknown method or photo gets a reply with stat "fail". The app reaches it through the settings
 * flickr.api.url (http://localhost:PORT/services/rest/?) and flickr.photo.host (http://localhost:PORT).
 *
 * Run: java stubs/flickr/standin/FlickrServer.java PHOTO_FOLDER [PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class FlickrServer {

    /** Flickr's sizes: label, URL suffix, longest edge in pixels (0: the original), square or not. */
    private static final Object[][] SIZES = {
            {"Square", "s", 75, true}, {"Large Square", "q", 150, true}, {"Thumbnail", "t", 100, false},
            {"Small", "m", 240, false}, {"Small 320", "n", 320, false}, {"Medium", "", 500, false},
            {"Medium 640", "z", 640, false}, {"Medium 800", "c", 800, false}, {"Large", "b", 1024, false},
            {"Large 1600", "h", 1600, false}, {"Large 2048", "k", 2048, false}, {"Original", "o", 0, false}};
    private static final Pattern PHOTO_PATH = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)(?:_([a-z]))?\\.jpg");
    private static final String SERVER = "7";

    private final File folder;
    private HttpServer http;

    public FlickrServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        FlickrServer server = new FlickrServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Flickr stand-in on http://localhost:" + port + " over " + args[0]);
        System.out.println("  -Dflickr.api.url=http://localhost:" + port + "/services/rest/?"
                + " -Dflickr.photo.host=http://localhost:" + port);
    }

    /** Starts serving on localhost; returns the port (a free one when given 0). */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/services/rest/", exchange -> respond(exchange, rest(exchange)));
        http.createContext("/", exchange -> respond(exchange, image(exchange.getRequestURI().getPath())));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void respond(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The folder's JPEGs in name order; a photo's id is its place in this list, from 1. */
    private List<File> photos() {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".jpg"));
        List<File> photos = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        photos.sort(null);
        return photos;
    }

    private static String secret(File photo) {
        // Flickr gives each photo a secret of its own and the original size a separate original
        // secret; here one secret comes from the file name's hash code and serves every size, the
        // original included.
        return String.format("%08x", photo.getName().hashCode());
    }

    private Reply rest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String json;
        String method = query.getOrDefault("method", "");
        if (method.equals("flickr.photos.search")) {
            json = search(query.getOrDefault("text", ""), number(query.get("per_page"), 100), number(query.get("page"), 1));
        } else if (method.equals("flickr.photos.getSizes")) {
            json = sizes(query.getOrDefault("photo_id", ""), "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else {
            json = fail(112, "Method \"" + method + "\" not found");
        }
        if (!"1".equals(query.get("nojsoncallback"))) {
            json = "jsonFlickrApi(" + json + ")";
        }
        return new Reply(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static int number(String value, int otherwise) {
        try {
            // Flickr caps per_page at 500; here any count from 1 up is kept as given.
            return value == null ? otherwise : Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String fail(int code, String message) {
        return "{\"stat\":\"fail\",\"code\":" + code + ",\"message\":\"" + message.replace("\"", "\\\"") + "\"}";
    }

    private String search(String text, int perPage, int page) {
        List<File> all = photos();
        StringBuilder list = new StringBuilder();
        int found = 0;
        for (int i = 0; i < all.size(); i++) {
            File photo = all.get(i);
            // Flickr's text search matches titles, descriptions and tags; here only the file name
            // is matched, as a plain substring.
            if (!photo.getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (found >= (page - 1) * perPage && found < page * perPage) {
                list.append(list.length() == 0 ? "" : ",")
                        .append("{\"id\":\"").append(i + 1).append("\",\"owner\":\"standin\",\"secret\":\"")
                        .append(secret(photo)).append("\",\"server\":\"").append(SERVER)
                        .append("\",\"farm\":1,\"title\":\"").append(photo.getName().replace("\"", ""))
                        .append("\",\"ispublic\":1,\"isfriend\":0,\"isfamily\":0}");
            }
            found++;
        }
        int pages = (found + perPage - 1) / perPage;
        return "{\"photos\":{\"page\":" + page + ",\"pages\":" + pages + ",\"perpage\":" + perPage
                + ",\"total\":\"" + found + "\",\"photo\":[" + list + "]},\"stat\":\"ok\"}";
    }

    private File photo(String id) {
        List<File> all = photos();
        try {
            int index = Integer.parseInt(id) - 1;
            return index >= 0 && index < all.size() ? all.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String sizes(String id, String host) throws IOException {
        File photo = photo(id);
        int[] original = photo == null ? null : dimensions(photo);
        if (original == null) {
            return fail(1, "Photo not found");
        }
        StringBuilder list = new StringBuilder();
        for (Object[] size : SIZES) {
            int edge = (Integer) size[2];
            if (edge >= Math.max(original[0], original[1]) && !(Boolean) size[3]) {
                continue;
            }
            int[] wh = scaled(original, edge, (Boolean) size[3]);
            String suffix = size[1].toString();
            String source = host + "/" + SERVER + "/" + id + "_" + secret(photo) + (suffix.isEmpty() ? "" : "_" + suffix) + ".jpg";
            list.append(list.length() == 0 ? "" : ",")
                    .append("{\"label\":\"").append(size[0]).append("\",\"width\":").append(wh[0])
                    .append(",\"height\":").append(wh[1]).append(",\"source\":\"").append(source)
                    .append("\",\"url\":\"").append(source).append("\",\"media\":\"photo\"}");
        }
        return "{\"sizes\":{\"canblog\":0,\"canprint\":0,\"candownload\":1,\"size\":[" + list + "]},\"stat\":\"ok\"}";
    }

    /** Width and height read from the file's header, or null when it is no image. */
    private static int[] dimensions(File photo) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(photo)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            return new int[]{reader.getWidth(0), reader.getHeight(0)};
        }
    }

    /** The size's width and height: its longest edge at most edge, or edge square; 0 keeps all. */
    private static int[] scaled(int[] original, int edge, boolean square) {
        if (square) {
            return new int[]{edge, edge};
        }
        double scale = edge == 0 ? 1 : Math.min(1, edge / (double) Math.max(original[0], original[1]));
        return new int[]{Math.max(1, (int) Math.round(original[0] * scale)), Math.max(1, (int) Math.round(original[1] * scale))};
    }

    private Reply image(String path) throws IOException {
        Matcher m = PHOTO_PATH.matcher(path);
        File photo = m.matches() ? photo(m.group(2)) : null;
        if (photo == null || !m.group(1).equals(SERVER) || !m.group(3).equals(secret(photo))) {
            return new Reply(404, "text/plain", "Photo not found".getBytes(StandardCharsets.UTF_8));
        }
        String suffix = m.group(4) == null ? "" : m.group(4);
        for (Object[] size : SIZES) {
            if (!size[1].equals(suffix)) {
                continue;
            }
            if ((Integer) size[2] == 0) {
                return new Reply(200, "image/jpeg", Files.readAllBytes(photo.toPath()));
            }
            BufferedImage source = ImageIO.read(photo);
            boolean square = (Boolean) size[3];
            int[] wh = scaled(new int[]{source.getWidth(), source.getHeight()}, (Integer) size[2], square);
            BufferedImage target = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = target.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            if (square) {
                int side = Math.min(source.getWidth(), source.getHeight());
                int x = (source.getWidth() - side) / 2;
                int y = (source.getHeight() - side) / 2;
                g.drawImage(source, 0, 0, wh[0], wh[1], x, y, x + side, y + side, null);
            } else {
                g.drawImage(source, 0, 0, wh[0], wh[1], null);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(target, "jpg", out);
            return new Reply(200, "image/jpeg", out.toByteArray());
        }
        return new Reply(404, "text/plain", "No such size".getBytes(StandardCharsets.UTF_8));
    }
}
