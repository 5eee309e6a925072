// Stand-in for the blog server (https://blog.example), used in tests and in the start command.
// Serves RSS feeds per tag from stubs/posts.json and JPEG images from stubs/images, over HTTPS
// on 127.0.0.1:443 with the key in target/stubs/keystore.p12.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BlogServer {
    public static final String BASE = "https://blog.example";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter RFC822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final Pattern FEED = Pattern.compile("/tag/([^/]+)/feed/?");
    private static final Pattern DRAWER = Pattern.compile("/wp-content/uploads/ios/(0[1-9]|10)\\.jpg");
    private static final Pattern POST_IMAGE = Pattern.compile("/wp-content/uploads/posts/([^/]+)\\.jpg");

    private final JsonArray posts;
    private final HttpsServer server;

    /** Starts the server with the posts in the class-path resource /stubs/posts.json. */
    public static BlogServer start() throws Exception {
        return start(new String(resource("posts.json"), StandardCharsets.UTF_8));
    }

    /** Starts the server with the given posts: a JSON array of posts, or an object with a "posts" array. */
    public static BlogServer start(String postsJson) throws Exception {
        return new BlogServer(postsJson);
    }

    private BlogServer(String postsJson) throws Exception {
        JsonElement json = JsonParser.parseString(postsJson);
        posts = json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonObject().getAsJsonArray("posts");
        server = https(InetAddress.getLoopbackAddress());
        server.createContext("/", this::handle);
        server.start();
    }

    /** An HTTPS server on port 443 of the given address, with the stand-ins' key (blog.example, questions.example). */
    static HttpsServer https(InetAddress address) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/keystore.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("BlogServer listening on " + BASE + "/ (127.0.0.1:443)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(); // decoded, so Chinese tags arrive as text
            Matcher m;
            if ((m = FEED.matcher(path)).matches()) {
                send(ex, 200, "application/rss+xml; charset=UTF-8", feed(m.group(1)).getBytes(StandardCharsets.UTF_8));
            } else if ((m = DRAWER.matcher(path)).matches()) {
                send(ex, 200, "image/jpeg", resource("images/" + m.group(1) + ".jpg"));
            } else if ((m = POST_IMAGE.matcher(path)).matches() && indexOf(m.group(1)) >= 0) {
                send(ex, 200, "image/jpeg", postImage(indexOf(m.group(1))));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private String feed(String tag) throws IOException {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n")
                .append("<title>").append(esc("Blog Example - " + tag)).append("</title>\n")
                .append("<link>").append(BASE).append("/</link>\n")
                .append("<description>Posts tagged ").append(esc(tag)).append("</description>\n");
        for (int i = 0; i < posts.size(); i++) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if (!p.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) continue;
            String slug = p.get("slug").getAsString();
            x.append("<item>\n<title>").append(esc(p.get("title").getAsString())).append("</title>\n")
                    .append("<link>").append(BASE).append('/').append(esc(slug)).append("/</link>\n")
                    .append("<dc:creator>").append(esc(p.get("author").getAsString())).append("</dc:creator>\n")
                    .append("<pubDate>").append(RFC822.format(OffsetDateTime.parse(p.get("date").getAsString())
                            .withOffsetSameInstant(ZoneOffset.UTC))).append("</pubDate>\n")
                    .append("<description>").append(cdata(p.get("description").getAsString())).append("</description>\n")
                    .append("<content:encoded>").append(cdata(p.get("content").getAsString())).append("</content:encoded>\n")
                    .append("<enclosure url=\"").append(BASE).append("/wp-content/uploads/posts/").append(esc(slug))
                    .append(".jpg\" type=\"image/jpeg\" length=\"").append(postImage(i).length).append("\"/>\n");
            for (JsonElement c : p.getAsJsonArray("categories")) {
                x.append("<category>").append(esc(c.getAsString())).append("</category>\n");
            }
            x.append("</item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    private int indexOf(String slug) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getAsJsonObject().get("slug").getAsString().equals(slug)) return i;
        }
        return -1;
    }

    /** Post images are shared: post i shows images/post1.jpg, post2.jpg or post3.jpg. */
    private static byte[] postImage(int i) throws IOException {
        return resource("images/post" + (i % 3 + 1) + ".jpg");
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = BlogServer.class.getResourceAsStream("/stubs/" + name)) {
            if (in == null) throw new IOException("missing resource /stubs/" + name);
            return in.readAllBytes();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
