// A stand-in for the YouTube Data API's search endpoint, which these machines cannot reach: it
// answers GET /youtube/v3/search from a tab-separated data file, a line a channel (id, title,
// description) or a video (id, channel id, title, description), and serves thumbnail.png, the file
// beside that data file, for every thumbnail.
// Start: java stubs/youtube-api/YouTubeApiStub.java [port] [data file]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YouTubeApiStub
{
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/youtube-api/search.tsv");
        HttpServer server = start(port, data);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/");
    }

    public static HttpServer start(int port, Path data) throws IOException
    {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data))
        {
            if (!line.isEmpty())
            {
                rows.add(line.split("\t"));
            }
        }
        // Channels (three fields) before videos (four), as the real API lists a channel first.
        rows.sort(Comparator.comparingInt(row -> row.length));
        byte[] thumbnail = Files.readAllBytes(data.resolveSibling("thumbnail.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange ->
        {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/youtube/v3/search"))
            {
                String thumbnailUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbnail.png";
                // Every search is answered with 200 without checking for an API key or the part
                // parameter, both of which the real API requires. The body carries only items,
                // without the real response's kind, etag, pageInfo or page token.
                send(exchange, 200, "application/json", search(rows, query(exchange), thumbnailUrl).getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/thumbnail.png"))
            {
                send(exchange, 200, "image/png", thumbnail);
            }
            else
            {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static String search(List<String[]> rows, Map<String, String> query, String thumbnailUrl)
    {
        String channelId = query.get("channelId");
        String keyword = normalize(query.getOrDefault("q", ""));
        boolean videosOnly = "video".equals(query.get("type"));
        int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        List<String> items = new ArrayList<>();
        for (String[] row : rows)
        {
            boolean channel = row.length == 3;
            // Matching is a plain substring test on the normalized title or description, in file
            // order, whereas the real API orders results by relevance by default.
            boolean found = channel ? !videosOnly && normalize(row[1]).contains(keyword)
                    : normalize(row[2]).contains(keyword) || normalize(row[3]).contains(keyword);
            if (items.size() < maxResults && found && (channelId == null || channelId.equals(channel ? row[0] : row[1])))
            {
                items.add(channel ? "{\"id\":{\"kind\":\"youtube#channel\",\"channelId\":" + quote(row[0])
                        + "},\"snippet\":{\"channelId\":" + quote(row[0]) + ",\"title\":" + quote(row[1])
                        + ",\"description\":" + quote(row[2]) + "}}"
                        : "{\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + quote(row[0])
                        + "},\"snippet\":{\"channelId\":" + quote(row[1]) + ",\"title\":" + quote(row[2])
                        + ",\"description\":" + quote(row[3]) + ",\"thumbnails\":{\"medium\":{\"url\":"
                        + quote(thumbnailUrl) + "}}}}");
            }
        }
        return "{\"items\":[" + String.join(",", items) + "]}";
    }

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            String[] nameAndValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    // Case and runs of whitespace are ignored; words stay apart, as in a real search.
    private static String normalize(String text)
    {
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
