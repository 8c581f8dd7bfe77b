/*
 * Stand-in for the app's server: the API server, the stream server and the download host, on the
 * JDK's com.sun.net.httpserver. It works from the plain data files in stubs/data: it filters them
 * by the parameters, keeps likes, serves an HLS playlist of silent MP3 segments for a channel that
 * exists, serves the files under public/, and answers 404 for anything else. auth and authd stand
 * for the sign-in and subscription service and always refuse. The app reaches it through the
 * http.proxyHost/http.proxyPort setting, so every address the app names ends here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private static final String API = "/roshan-app/api/v1/api/";
    private static final int SEGMENTS = 5;
    private static final int FRAMES_PER_SEGMENT = 38; // 417-byte MPEG-1 Layer III frames, about 1 s

    private final File dataDir;
    private final JSONArray categories;
    private final JSONArray channels;
    private final JSONObject epgs;
    private final JSONArray appVersions;
    private final Set<String> likes = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    public boolean print;

    public StandInServer(File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        categories = new JSONArray(read("categories.json"));
        channels = new JSONArray(read("channels.json"));
        epgs = new JSONObject(read("epgs.json"));
        appVersions = new JSONArray(read("appversions.json"));
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next call of this endpoint gets this reply instead of the one from the data. */
    public void answer(String endpoint, String json) {
        answers.put(endpoint, json);
    }

    /** Each API call so far, as "endpoint?parameters", and each stream request, as its path. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API)) {
                String endpoint = path.substring(API.length());
                String query = exchange.getRequestURI().getRawQuery();
                if (!"GET".equals(exchange.getRequestMethod())) {
                    query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                }
                requests.add(endpoint + "?" + (query == null ? "" : query));
                String canned = answers.remove(endpoint);
                String reply = canned != null ? canned : api(endpoint, params(query));
                if (print) {
                    String shown = String.valueOf(reply);
                    System.out.println("[server] " + endpoint + " -> " + (shown.length() > 100 ? shown.substring(0, 100) + "..." : shown));
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/live/")) {
                requests.add(path);
                stream(exchange, path.split("/"));
            } else {
                File file = new File(new File(dataDir, "public"), path);
                if (file.isFile()) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private String api(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "auth":
                return refuse("Invalid code");
            case "authd":
                return refuse("Device is not registered");
            case "get_appversion":
                for (int i = 0; i < appVersions.length(); i++) {
                    JSONObject version = appVersions.getJSONObject(i);
                    if (version.getString("app_name").equals(p.get("app_name"))) {
                        JSONObject data = new JSONObject(version.toString());
                        data.remove("app_name");
                        return ok(data);
                    }
                }
                return refuse("Unknown app");
            case "get_categories":
                return ok(filter(categories, "type", p.get("type")));
            case "get_videos2":
                JSONArray list = filter(channels, "stream_type", p.get("type"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject channel = list.getJSONObject(i);
                    channel.put("liked", likedByAnyone(channel.getString("stream_id"), p.get("type")) ? 1 : 0);
                }
                return ok(new JSONObject().put("data", list).put("next_page", 0).put("total_pages", 1));
            case "add_like":
            case "delete_like":
                if (filter(channels, "stream_id", p.get("video_id")).length() == 0) {
                    return refuse("Video not found");
                }
                String like = p.get("user_id") + "|" + p.get("video_id") + "|" + p.get("type");
                if (endpoint.equals("add_like")) likes.add(like); else likes.remove(like);
                return ok(new JSONObject().put("video_id", p.get("video_id")));
            case "close":
                return ok(new JSONObject().put("code", p.get("code")));
            case "get_epgs_channel":
                JSONArray programmes = epgs.optJSONArray(String.valueOf(p.get("epg_channel_id")));
                return ok(programmes == null ? new JSONArray() : programmes);
            default:
                return null;
        }
    }

    private boolean likedByAnyone(String videoId, String type) {
        synchronized (likes) {
            for (String like : likes) {
                if (like.endsWith("|" + videoId + "|" + type)) return true;
            }
        }
        return false;
    }

    private static JSONArray filter(JSONArray array, String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                result.put(new JSONObject(array.getJSONObject(i).toString()));
            }
        }
        return result;
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("status", "true").put("message", "Success").put("data", data).toString();
    }

    private static String refuse(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message).toString();
    }

    // /live/<user>/<pass>/<stream_id>.m3u8 and /live/<user>/<pass>/<stream_id>/<n>.mp3
    private void stream(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        String id = parts.length == 5 ? parts[4].replace(".m3u8", "") : "";
        if (parts.length == 5 && parts[4].endsWith(".m3u8") && exists(id)) {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int n = 0; n < SEGMENTS; n++) {
                playlist.append("#EXTINF:0.993,\n").append(id).append('/').append(n).append(".mp3\n");
            }
            playlist.append("#EXT-X-ENDLIST\n");
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 6 && exists(parts[4]) && parts[5].matches("[0-" + (SEGMENTS - 1) + "]\\.mp3")) {
            // Packed audio in HLS starts with an ID3 tag whose PRIV frame carries the segment's
            // 90 kHz MPEG-TS timestamp: the player lines segments up by it.
            byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1);
            long timestamp = Long.parseLong(parts[5].substring(0, 1)) * FRAMES_PER_SEGMENT * 1152L * 90000L / 44100L;
            ByteBuffer id3 = ByteBuffer.allocate(20 + owner.length + 8);
            id3.put("ID3".getBytes(StandardCharsets.ISO_8859_1)).put((byte) 4).put((byte) 0).put((byte) 0)
                    .putInt(10 + owner.length + 8).put("PRIV".getBytes(StandardCharsets.ISO_8859_1))
                    .putInt(owner.length + 8).putShort((short) 0).put(owner).putLong(timestamp);
            ByteArrayOutputStream segment = new ByteArrayOutputStream();
            segment.write(id3.array());
            for (int f = 0; f < FRAMES_PER_SEGMENT; f++) {
                byte[] frame = new byte[417]; // silence: a header and zeroes
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC0;
                segment.write(frame);
            }
            send(exchange, 200, "audio/mpeg", segment.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean exists(String streamId) throws JSONException {
        return filter(channels, "stream_id", streamId).length() > 0;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
