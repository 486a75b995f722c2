/*
 * Builds an offline JDA instance whose REST requests go to a local DiscordStandIn at its base URL.
 * It fills the JDA cache with one guild, four members, a role, a text channel and an emoji, all
 * from hand-built JSON. Tests use the JSON helpers to create gateway-style events for messages,
 * slash commands and button clicks. Requests made while handling those events pass through JDA's
 * real request path, and waitFor polls the standIn for what arrived. Each interaction is
 * registered with the standIn under its token before its event is built, and close stops the
 * server and the JDA executors.
 */
package me.fullpage.bot.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import discord.DiscordStandIn;
import gnu.trove.map.hash.TLongObjectHashMap;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.TimeUtil;
import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;
import net.dv8tion.jda.internal.JDAImpl;
import net.dv8tion.jda.internal.interactions.command.SlashCommandInteractionImpl;
import net.dv8tion.jda.internal.interactions.component.ButtonInteractionImpl;
import net.dv8tion.jda.internal.utils.config.AuthorizationConfig;
import net.dv8tion.jda.internal.utils.config.SessionConfig;
import net.dv8tion.jda.internal.utils.config.ThreadingConfig;
import net.dv8tion.jda.internal.utils.config.flags.ConfigFlag;
import net.dv8tion.jda.api.requests.RestConfig;
import okhttp3.OkHttpClient;

/**
 * JDA built offline, pointed at the Discord stand-in: a guild owned by the bot, with the members
 * USER and OTHER, the bot user BOT, the role ROLE, the text channel CHANNEL and the emoji EMOJI.
 */
public class TestDiscord implements AutoCloseable {

    /**
     * Fixed IDs kept as strings for the JSON; they are parsed to longs where the entity builders
     * need numbers.
     */
    public static final String SELF = "100000000000000001", APP = "100000000000000002", GUILD = "100000000000000003",
            CHANNEL = "100000000000000004", ROLE = "100000000000000005", EMOJI = "100000000000000006",
            USER = "100000000000000011", OTHER = "100000000000000012", BOT = "100000000000000013";

    public final DiscordStandIn standIn;
    public final JDAImpl jda;
    public final Guild guild;
    public final TextChannel channel;
    /**
     * Kept in a field so that close shuts down the same executors JDA was built with.
     */
    private final ThreadingConfig threading = ThreadingConfig.getDefault();

    public TestDiscord() {
        DataObject self = user(SELF, "bot", true);
        try {
            // The constructor cannot declare IOException, so a failure to start the standIn is
            // rethrown as UncheckedIOException.
            standIn = new DiscordStandIn(self);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Session settings with no gateway connection; events are built by hand below rather than
        // received.
        SessionConfig session = new SessionConfig(null, new OkHttpClient(), null, null, EnumSet.noneOf(ConfigFlag.class), 900, 250);
        jda = new JDAImpl(new AuthorizationConfig("token"), session, threading, null, new RestConfig().setBaseUrl(standIn.getBaseUrl())) {
            // Every intent reads as enabled, so code that checks intents acts as it would for a
            // bot with all of them.
            @Override
            public boolean isIntent(GatewayIntent intent) {
                return true;
            }
        };
        // Starts the executors, then the requester that sends REST calls to the standIn's base
        // URL.
        threading.init(() -> "test");
        jda.initRequester();
        // application_id is added to the self user, and the interactions below carry the same APP
        // value.
        jda.getEntityBuilder().createSelfUser(self.put("application_id", APP));

        // Members are keyed by their numeric ID; only USER is given ROLE.
        TLongObjectHashMap<DataObject> members = new TLongObjectHashMap<>();
        members.put(Long.parseLong(SELF), member(self));
        members.put(Long.parseLong(USER), member(user(USER, "user", false)).put("roles", DataArray.empty().add(ROLE)));
        members.put(Long.parseLong(OTHER), member(user(OTHER, "other", false)));
        members.put(Long.parseLong(BOT), member(user(BOT, "otherbot", true)));
        // The @everyone role takes the guild's own ID, as Discord does. The empty threads,
        // scheduled events and voice states give the guild empty lists of each.
        DataObject guildJson = DataObject.empty()
                .put("name", "guild").put("owner_id", SELF).put("afk_timeout", 300)
                .put("roles", DataArray.empty().add(role(GUILD, "@everyone")).add(role(ROLE, "role")))
                .put("channels", DataArray.empty().add(channelJson()))
                .put("emojis", DataArray.empty().add(DataObject.empty().put("id", EMOJI).put("name", "wave")))
                .put("threads", DataArray.empty()).put("guild_scheduled_events", DataArray.empty()).put("voice_states", DataArray.empty());
        // members.size() is passed as the member count, so the guild counts exactly these four
        // members.
        guild = jda.getEntityBuilder().createGuild(Long.parseLong(GUILD), guildJson, members, members.size());
        channel = guild.getTextChannelById(CHANNEL);
    }

    public static DataObject user(String id, String name, boolean bot) {
        return DataObject.empty().put("id", id).put("username", name).put("discriminator", "0").put("bot", bot);
    }

    public static DataObject member(DataObject user) {
        // Every member starts with an empty role list; callers replace it with put, as is done for
        // USER.
        return DataObject.empty().put("user", user).put("roles", DataArray.empty()).put("joined_at", "2024-01-01T00:00:00Z");
    }

    private static DataObject role(String id, String name) {
        return DataObject.empty().put("id", id).put("name", name).put("color", 0).put("position", 0).put("permissions", "0");
    }

    private static DataObject channelJson() {
        return DataObject.empty().put("id", CHANNEL).put("type", 0).put("name", "general").put("position", 0)
                .put("guild_id", GUILD).put("permission_overwrites", DataArray.empty());
    }

    /** A guild message from the given member, as the gateway delivers it. */
    public MessageReceivedEvent message(String authorId, String content) {
        // The message ID is a snowflake made from the current time. The author is always built as
        // a non-bot user named author, whatever the given ID belongs to.
        DataObject json = DataObject.empty()
                .put("id", TimeUtil.getDiscordTimestamp(System.currentTimeMillis())).put("type", 0)
                .put("channel_id", CHANNEL).put("guild_id", GUILD).put("content", content)
                .put("author", user(authorId, "author", false))
                .put("mentions", DataArray.empty()).put("mention_roles", DataArray.empty());
        Message message = jda.getEntityBuilder().createMessageWithChannel(json, channel, false);
        return new MessageReceivedEvent(jda, 0, message);
    }

    /** A slash command from USER; options as Discord sends them, resolved entities optional. */
    public SlashCommandInteractionEvent slash(String token, String name, DataArray options, DataObject resolved) {
        DataObject data = DataObject.empty().put("id", "1").put("name", name).put("type", 1)
                .put("options", options).put("resolved", resolved);
        // Interaction type 2 is an application command and data type 1 a chat-input command; the
        // invoking user is always USER.
        return new SlashCommandInteractionEvent(jda, 0, new SlashCommandInteractionImpl(jda, interaction(token, 2, USER, data)));
    }

    /** A click on a button of the given message, stored in the stand-in, by the given member. */
    public ButtonInteractionEvent click(String userId, String messageId, String customId) {
        DataObject data = DataObject.empty().put("custom_id", customId).put("component_type", 2);
        // nanoTime makes every click token distinct. The message JSON, including its components,
        // is read back from the standIn, so the message must have been sent through JDA first.
        DataObject json = interaction("click" + System.nanoTime(), 3, userId, data).put("message", standIn.getMessage(messageId));
        return new ButtonInteractionEvent(jda, 0, new ButtonInteractionImpl(jda, json));
    }

    private DataObject interaction(String token, int type, String userId, DataObject data) {
        // Registers the token with CHANNEL on the standIn before the event exists.
        standIn.addInteraction(token, CHANNEL);
        // The user's bot flag comes from the cached member, so userId must belong to a guild
        // member, or getMemberById returns null and this line throws.
        DataObject user = guild.getMemberById(userId).getUser().isBot() ? user(userId, "bot", true) : user(userId, "user", false);
        return DataObject.empty()
                .put("id", TimeUtil.getDiscordTimestamp(System.currentTimeMillis())).put("application_id", APP)
                .put("type", type).put("token", token).put("context", "0").put("authorizing_integration_owners", DataObject.empty())
                .put("guild_id", GUILD).put("guild", DataObject.empty().put("id", GUILD).put("features", DataArray.empty()))
                .put("channel_id", CHANNEL).put("channel", channelJson())
                .put("member", member(user).put("roles", userId.equals(USER) ? DataArray.empty().add(ROLE) : DataArray.empty()))
                .put("data", data);
    }

    /** Waits up to ten seconds for what the stand-in receives asynchronously. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and returns quietly on timeout rather than failing, so callers must
        // check or assert the result afterwards.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    @Override
    public void close() {
        // Stops the server first, then interrupts the JDA executors.
        standIn.close();
        threading.shutdownNow();
    }
}
