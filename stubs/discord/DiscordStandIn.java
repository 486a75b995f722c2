/*
 * Stand-in for Discord's REST API (the host that JDA talks to), for the tests only: Discord's
 * servers can't be had here. An HTTP server on 127.0.0.1 at a free port that answers the routes
 * that the library's JDA calls use, keeping messages, interactions, users and members in memory.
 */
package discord;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.utils.TimeUtil;
import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

public class DiscordStandIn implements AutoCloseable {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final DataObject botUser;
    private final AtomicLong lastId = new AtomicLong();

    /** Messages by id, each holding its channel_id. */
    private final Map<String, DataObject> messages = new ConcurrentHashMap<>();
    private final Map<String, DataObject> users = new ConcurrentHashMap<>();
    /** Members by "guildId/userId". */
    private final Map<String, DataObject> members = new ConcurrentHashMap<>();
    /** The channel of each interaction, by token, as Discord knows it from creating the interaction. */
    private final Map<String, String> interactionChannels = new ConcurrentHashMap<>();
    /** The id of each interaction's original response, by token. */
    private final Map<String, String> originals = new ConcurrentHashMap<>();
    private final Map<String, DataObject> modals = new ConcurrentHashMap<>();
    private final Map<String, Boolean> deferred = new ConcurrentHashMap<>();

    public DiscordStandIn(DataObject botUser) throws IOException {
        this.botUser = botUser;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/api/v10/", this::handle);
        this.server.start();
    }

    /** The base URL that JDA's RestConfig takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v10/";
    }

    public void addUser(DataObject user) {
        users.put(user.getString("id"), user);
    }

    public void addMember(String guildId, DataObject member) {
        members.put(guildId + "/" + member.getObject("user").getString("id"), member);
    }

    public void addInteraction(String token, String channelId) {
        interactionChannels.put(token, channelId);
    }

    public DataObject getMessage(String id) {
        return messages.get(id);
    }

    public List<DataObject> getMessages(String channelId) {
        List<DataObject> list = new ArrayList<>();
        messages.values().stream()
                .filter(message -> message.getString("channel_id").equals(channelId))
                .sorted((a, b) -> Long.compareUnsigned(a.getUnsignedLong("id"), b.getUnsignedLong("id")))
                .forEach(list::add);
        return list;
    }

    public DataObject getOriginal(String token) {
        String id = originals.get(token);
        return id == null ? null : messages.get(id);
    }

    public boolean isDeferred(String token) {
        return deferred.getOrDefault(token, false);
    }

    public DataObject getModal(String token) {
        return modals.get(token);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * No Authorization header is checked here, unlike Discord, which answers 401 to a request
     * without a valid bot token.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().substring("/api/v10/".length()).split("/");
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String route = method + " " + path[0] + "/" + path.length;

            switch (route) {
                // Any channel id is accepted and a message is made for it, unlike Discord, which
                // answers 404 with code 10003 for an unknown channel.
                case "POST channels/3" -> {
                    DataObject message = createMessage(path[1], payload(exchange, body), files(exchange, body));
                    respond(exchange, 200, message);
                }
                case "GET channels/4", "PATCH channels/4", "DELETE channels/4" -> {
                    DataObject message = messages.get(path[3]);
                    if (message == null || !message.getString("channel_id").equals(path[1])) {
                        respond(exchange, 404, error(10008, "Unknown Message"));
                    } else if (method.equals("GET")) {
                        respond(exchange, 200, message);
                    } else if (method.equals("PATCH")) {
                        DataObject changes = payload(exchange, body);
                        // Only content and components are changed by an edit here, while Discord
                        // also applies embeds, flags and attachments sent in the edit.
                        for (String key : List.of("content", "components")) {
                            if (changes.hasKey(key)) message.put(key, changes.get(key));
                        }
                        message.put("edited_timestamp", OffsetDateTime.now().toString());
                        respond(exchange, 200, message);
                    } else {
                        messages.remove(path[3]);
                        respond(exchange, 204, null);
                    }
                }
                case "POST interactions/4" -> {
                    String token = path[2];
                    DataObject callback = payload(exchange, body);
                    switch (callback.getInt("type")) {
                        case 4 -> originals.put(token, createMessage(interactionChannels.get(token),
                                callback.getObject("data"), files(exchange, body)).getString("id"));
                        // A deferral here makes no original message, unlike Discord, which creates
                        // a loading original response, so GET of @original gives 404 after a
                        // deferral alone.
                        case 5 -> deferred.put(token, true);
                        case 9 -> modals.put(token, callback.getObject("data"));
                        // Types 6, 7 and 8 are ignored here, while Discord edits the component's
                        // message on type 7.
                        default -> { }
                    }
                    respond(exchange, 204, null);
                }
                // Only GET of @original is routed, and the application id in the path is ignored;
                // PATCH and DELETE of @original fall to the 404 default, though Discord supports
                // both.
                case "GET webhooks/5" -> {
                    DataObject original = getOriginal(path[2]);
                    if (original == null) respond(exchange, 404, error(10008, "Unknown Message"));
                    else respond(exchange, 200, original);
                }
                case "POST webhooks/3" -> {
                    DataObject message = createMessage(interactionChannels.get(path[2]), payload(exchange, body), files(exchange, body));
                    respond(exchange, 200, message);
                }
                case "GET users/2" -> {
                    DataObject user = users.get(path[1]);
                    if (user == null) respond(exchange, 404, error(10013, "Unknown User"));
                    else respond(exchange, 200, user);
                }
                case "GET guilds/4" -> {
                    DataObject member = members.get(path[1] + "/" + path[3]);
                    if (member == null) respond(exchange, 404, error(10007, "Unknown Member"));
                    else respond(exchange, 200, member);
                }
                default -> respond(exchange, 404, error(0, "404: Not Found"));
            }
        }
    }

    private DataObject createMessage(String channelId, DataObject payload, List<String[]> files) {
        DataArray attachments = DataArray.empty();
        for (String[] file : files) {
            String id = nextId(), fileName = file[1];
            attachments.add(DataObject.empty()
                    .put("id", id)
                    .put("filename", fileName)
                    .put("size", file[2].length())
                    .put("url", getBaseUrl() + "attachments/" + id + "/" + fileName)
                    .put("proxy_url", getBaseUrl() + "attachments/" + id + "/" + fileName));
        }
        DataObject message = DataObject.empty()
                .put("id", nextId())
                .put("type", 0)
                .put("channel_id", channelId)
                .put("author", botUser)
                .put("content", payload.getString("content", ""))
                .put("embeds", richEmbeds(payload.optArray("embeds").orElseGet(DataArray::empty)))
                .put("components", payload.optArray("components").orElseGet(DataArray::empty))
                .put("attachments", attachments)
                .put("mentions", DataArray.empty())
                .put("mention_roles", DataArray.empty())
                .put("flags", payload.getInt("flags", 0))
                .put("timestamp", OffsetDateTime.now().toString());
        messages.put(message.getString("id"), message);
        return message;
    }

    /** Discord gives each embed that a bot sends the type "rich". */
    private static DataArray richEmbeds(DataArray embeds) {
        DataArray rich = DataArray.empty();
        for (int i = 0; i < embeds.length(); i++) {
            rich.add(embeds.getObject(i).put("type", "rich"));
        }
        return rich;
    }

    /** A snowflake made from the current time, each one greater than the last. */
    private String nextId() {
        long now = TimeUtil.getDiscordTimestamp(System.currentTimeMillis());
        return Long.toUnsignedString(lastId.updateAndGet(last -> Math.max(last + 1, now)));
    }

    /** The JSON body, or the payload_json part of a multipart body. */
    private static DataObject payload(HttpExchange exchange, byte[] body) {
        if (boundary(exchange) == null) {
            return body.length == 0 ? DataObject.empty() : DataObject.fromJson(body);
        }
        for (String[] part : parts(exchange, body)) {
            if (part[0].equals("payload_json")) {
                return DataObject.fromJson(part[2].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return DataObject.empty();
    }

    /** The file parts of a multipart body. */
    private static List<String[]> files(HttpExchange exchange, byte[] body) {
        List<String[]> files = new ArrayList<>();
        if (boundary(exchange) != null) {
            for (String[] part : parts(exchange, body)) {
                if (part[1] != null) files.add(part);
            }
        }
        return files;
    }

    private static String boundary(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) return null;
        return type.substring(type.indexOf("boundary=") + "boundary=".length());
    }

    /** Each part of a multipart body as {name, filename or null, content}; bytes kept as ISO-8859-1. */
    private static List<String[]> parts(HttpExchange exchange, byte[] body) {
        List<String[]> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary(exchange)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            Matcher name = PART_NAME.matcher(headers);
            Matcher filename = PART_FILENAME.matcher(headers);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.add(new String[] {name.find() ? name.group(1) : "", filename.find() ? filename.group(1) : null, content});
        }
        return parts;
    }

    private static DataObject error(int code, String message) {
        return DataObject.empty().put("code", code).put("message", message);
    }

    /**
     * No rate-limit headers are sent here, unlike Discord, which adds X-RateLimit headers to its
     * responses.
     */
    private static void respond(HttpExchange exchange, int status, DataObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.toJson();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
