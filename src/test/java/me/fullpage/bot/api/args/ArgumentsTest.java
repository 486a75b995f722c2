/*
 * Checks how text commands are split into named key:value arguments and turned into Discord
 * objects by per-type adapters, and how CommandEvent exposes those results and slash-command
 * options through one Option API. Each test builds an ArgumentBuilder from raw input, the guild
 * and JDA of a fresh TestDiscord, and a list of Arg definitions, then reads values back by name.
 * Required arguments that are absent or rejected are reported through isMissingRequiredArguments.
 * A failed lookup yields either no argument at all or an argument whose value is null, depending
 * on whether the adapter rejected the text. The last test reads the mentions inside a free-text
 * argument.
 */
package me.fullpage.bot.api.args;

import static me.fullpage.bot.api.TestDiscord.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import me.fullpage.bot.api.TestDiscord;
import me.fullpage.bot.api.args.adapters.BooleanAdapter;
import me.fullpage.bot.api.args.adapters.ChannelAdapter;
import me.fullpage.bot.api.args.adapters.MemberAdapter;
import me.fullpage.bot.api.args.adapters.NumberAdapter;
import me.fullpage.bot.api.args.adapters.RoleAdapter;
import me.fullpage.bot.api.args.adapters.StringAdapter;
import me.fullpage.bot.api.args.adapters.UserAdapter;
import me.fullpage.bot.api.events.CommandEvent;

import net.dv8tion.jda.api.entities.Mentions;
import net.dv8tion.jda.api.entities.Message.MentionType;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;

class ArgumentsTest {

    private static final String INPUT = "!give user:<@" + USER + "> member:<@" + OTHER + "> amount:5 flag:yes channel:<#" + CHANNEL
            + "> role:<@&" + ROLE + "> reason:two words";

    @AutoClose
    private final TestDiscord discord = new TestDiscord();

    private ArgumentBuilder builder(String input, Arg... args) {
        // Hands the adapters the test guild and JDA so they can look up users, members, roles and
        // channels by id.
        return new ArgumentBuilder(input, discord.guild, discord.jda, List.of(args));
    }

    private ArgumentBuilder giveBuilder(String input) {
        // Seven definitions, one per adapter type; only user and amount are required, which is
        // what isMissingRequiredArguments checks against.
        return builder(input, new Arg("user", new UserAdapter(), true), new Arg("member", new MemberAdapter(), false),
                new Arg("amount", new NumberAdapter(), true), new Arg("flag", new BooleanAdapter(), false),
                new Arg("channel", new ChannelAdapter(), false), new Arg("role", new RoleAdapter(), false),
                new Arg("reason", new StringAdapter(), false));
    }

    @Test
    void textArgumentsAreResolvedByTheirAdapters() {
        ArgumentBuilder builder = giveBuilder(INPUT);

        // Every key in INPUT matches a definition, so all seven are expected as processed
        // arguments.
        assertEquals(7, builder.getProcessedArguments().size());
        // assertSame rather than assertEquals: the adapter is expected to return the very object
        // JDA or the guild holds for that id.
        assertSame(discord.jda.getUserById(USER), builder.getArgument("user").getValue());
        assertSame(discord.guild.getMemberById(OTHER), builder.getArgument("member").getValue());
        // The expected 5.0 shows that NumberAdapter yields a Double, so the text 5 does not come
        // back as the Integer 5.
        assertEquals(5.0, builder.getArgument("amount").getValue());
        // The text yes is expected to be read as Boolean true.
        assertEquals(true, builder.getArgument("flag").getValue());
        assertSame(discord.channel, builder.getArgument("channel").getValue());
        assertSame(discord.guild.getRoleById(ROLE), builder.getArgument("role").getValue());
        assertEquals("two words", builder.getArgument("reason").getValue());
        // Both required arguments resolved, so the Optional is empty.
        assertTrue(builder.isMissingRequiredArguments().isEmpty());
    }

    @Test
    void parsingRules() {
        // amount:lots cannot be read as a number.
        ArgumentBuilder rejected = giveBuilder("!give user:<@" + USER + "> amount:lots");
        // A rejected value drops the argument entirely, so getArgument gives null rather than an
        // argument holding null, and since amount is required it is listed as missing.
        assertNull(rejected.getArgument("amount"));
        assertEquals(List.of("amount"), rejected.isMissingRequiredArguments().orElseThrow().getMissing());
        // Keys are matched as written in camel case; banReason is required but absent from the
        // input, so it alone is reported missing while userId resolves.
        ArgumentBuilder camelCase = builder("!kick userId:<@" + USER + ">", new Arg("userId", new UserAdapter(), true),
                new Arg("banReason", new StringAdapter(), true));
        assertEquals(List.of("banReason"), camelCase.isMissingRequiredArguments().orElseThrow().getMissing());

        // The custom emoji tag contains colons, yet it is expected to stay inside the text value
        // instead of starting another key:value pair.
        ArgumentBuilder emoji = builder("!say text:hi <:wave:" + EMOJI + "> there", new Arg("text", new StringAdapter(), true));
        assertEquals("hi <:wave:" + EMOJI + "> there", emoji.getArgument("text").getValue());

        // Registers a user only with discord.standIn under an id used nowhere else; the assertion
        // below expects UserAdapter to resolve that id and return the name stranger.
        discord.standIn.addUser(user("100000000000000099", "stranger", false));
        ArgumentBuilder fetched = builder("!who user:<@100000000000000099>", new Arg("user", new UserAdapter(), true));
        assertEquals("stranger", fetched.getArgument("user").getAsUser().getName());

        // ArgAdapter.from maps slash option types to adapters: INTEGER to NumberAdapter and USER
        // to UserAdapter, while ATTACHMENT has no adapter and throws IllegalArgumentException.
        assertInstanceOf(NumberAdapter.class, ArgAdapter.from(OptionType.INTEGER));
        assertInstanceOf(UserAdapter.class, ArgAdapter.from(OptionType.USER));
        assertThrows(IllegalArgumentException.class, () -> ArgAdapter.from(OptionType.ATTACHMENT));
    }

    @Test
    void adaptersGiveNothingForWhatTheyCannotResolve() {
        // Five cases: a user mention in the <@!id> form, two bare ids that match no member or
        // user, text that is neither a mention nor an id, and a mention of a role id the guild
        // lacks.
        ArgumentBuilder builder = builder("!check nick:<@!" + USER + "> gone:100000000000000098 ghost:100000000000000097 tag:abc# role:<@&100000000000000096>",
                new Arg("nick", new MemberAdapter(), true), new Arg("gone", new MemberAdapter(), true), new Arg("ghost", new UserAdapter(), true),
                new Arg("tag", new MemberAdapter(), false), new Arg("role", new RoleAdapter(), true));

        // The <@!id> form is expected to resolve to the same member as <@id>.
        assertSame(discord.guild.getMemberById(USER), builder.getArgument("nick").getValue());
        // A well-formed id that matches nothing still yields an argument, only with a null value,
        // unlike the rejected amount:lots above.
        assertNull(builder.getArgument("gone").getValue());
        assertNull(builder.getArgument("ghost").getValue());
        // abc# is not taken as a member reference at all, so, as with amount:lots, no argument is
        // produced.
        assertNull(builder.getArgument("tag"));
        assertNull(builder.getArgument("role").getValue());
    }

    @Test
    void textCommandOptions() {
        // The event wraps a received message; setArgumentBuilder supplies the parsed arguments
        // that getOption reads for a text command.
        CommandEvent event = new CommandEvent(discord.message(USER, INPUT));
        event.setArgumentBuilder(giveBuilder(INPUT));

        Option amount = event.getOption("amount");
        // The Double 5.0 from NumberAdapter is expected to come out of getAsInt as the int 5.
        assertEquals(5, amount.getAsInt());
        assertEquals("amount", amount.getName());
        assertEquals(discord.jda.getUserById(USER), event.getOption("user").getAsUser());
        // The same user argument can also be read as a Member of the guild.
        assertEquals(discord.guild.getMemberById(USER), event.getOption("user").getAsMember());
        assertEquals(discord.guild.getRoleById(ROLE), event.getOption("role").getAsRole());
        assertEquals(discord.channel, event.getOption("channel").getAsTextChannel());
        assertTrue(event.getOption("flag").getAsBoolean());
        // An unknown name gives null rather than an exception.
        assertNull(event.getOption("missing"));

        // Mapper overloads: without a fallback the mapped value is returned; with a fallback value
        // or supplier, the fallback is used both when the option is missing and when the mapper
        // returns null, so amount with option -> null gives 7 and with the supplier gives 9.
        assertEquals(5L, event.getOption("amount", Option::getAsLong));
        assertEquals(5, event.getOption("amount", 7, Option::getAsInt));
        assertEquals(7, event.getOption("missing", 7, Option::getAsInt));
        assertEquals(7, event.getOption("amount", 7, option -> null));
        assertEquals(9, event.getOption("missing", () -> 9, Option::getAsInt));
        assertEquals(9, event.getOption("amount", () -> 9, option -> null));

        // The command string is rebuilt from the parsed arguments as "name: value" pairs, with the
        // user printed as the toString of the resolved User rather than as the raw mention.
        assertTrue(event.getCommandString().startsWith("!give user: " + discord.jda.getUserById(USER) + " member: "));
        assertTrue(event.getCommandString().endsWith(" reason: two words"));
    }

    @Test
    void slashCommandOptions() {
        // Raw interaction data: an outer entry named give, which getSubcommandName reports below,
        // wrapping the options amount with value 5 and user with USER's id.
        DataArray options = DataArray.empty().add(DataObject.empty().put("name", "give").put("type", 1).put("options", DataArray.empty()
                .add(DataObject.empty().put("name", "amount").put("type", 4).put("value", 5))
                .add(DataObject.empty().put("name", "user").put("type", 6).put("value", USER))));
        // The resolved users map lets the user option become a User whose id is USER.
        DataObject resolved = DataObject.empty().put("users", DataObject.empty().put(USER, user(USER, "user", false)));
        // economy is the command name, which together with the subcommand give forms "/economy
        // give" in the command string.
        CommandEvent event = new CommandEvent(discord.slash("options-token", "economy", options, resolved));

        assertEquals(5, event.getOption("amount").getAsInt());
        // The raw type number 4 in the option data is expected to surface as OptionType.INTEGER.
        assertEquals(OptionType.INTEGER, event.getOption("amount").getType());
        assertEquals(USER, event.getOption("user").getAsUser().getId());
        assertEquals(7, event.getOption("missing", 7, Option::getAsInt));
        assertEquals(7, event.getOption("amount", 7, option -> null));
        assertEquals(9, event.getOption("missing", () -> 9, Option::getAsInt));
        assertEquals(5L, event.getOption("amount", Option::getAsLong));
        assertNull(event.getOption("missing"));
        assertEquals("give", event.getSubcommandName());
        // The slash form is a leading slash, the command and subcommand, then "name: value" pairs
        // in the order they were sent, with the user shown as @ plus the name from the resolved
        // data.
        assertEquals("/economy give amount: 5 user: @user", event.getCommandString());

        // Channel data keyed by its id in the resolved channels map, carrying a parent_id and
        // thread metadata, so the channel option below can resolve to it.
        DataObject thread = DataObject.empty().put("id", "100000000000000021").put("type", 11).put("name", "thread").put("parent_id", CHANNEL)
                .put("owner_id", USER).put("member_count", 1).put("message_count", 0).put("thread_metadata", DataObject.empty()
                        .put("locked", false).put("archived", false).put("invitable", true).put("archive_timestamp", "2024-01-01T00:00:00Z")
                        .put("auto_archive_duration", 60));
        CommandEvent inThread = new CommandEvent(discord.slash("thread-token", "where", DataArray.empty().add(DataObject.empty()
                .put("name", "channel").put("type", 7).put("value", "100000000000000021")),
                DataObject.empty().put("channels", DataObject.empty().put("100000000000000021", thread))));
        // The channel option is expected to resolve to the channel built above, recognised by its
        // name.
        assertEquals("thread", inThread.getOption("channel").getAsGuildChannel().getName());
    }

    @Test
    void mentionsOfATextArgumentInTextOrder() {
        // User, role, channel, emoji, a <@!id> user mention and @everyone in a fixed order, so the
        // expected lists can check ordering.
        String text = "<@" + OTHER + "> and <@&" + ROLE + "> in <#" + CHANNEL + "> <:wave:" + EMOJI + "> hi <@!" + USER + "> @everyone";
        ArgumentBuilder builder = builder("!say text:" + text, new Arg("text", new StringAdapter(), true));
        // Wrapping the Argument in an Option gives access to getMentions over the argument's raw
        // text.
        Mentions mentions = new Option(builder.getArgument("text")).getMentions();

        // Users come back in text order: OTHER first, then USER from the <@!id> form.
        assertEquals(List.of(discord.jda.getUserById(OTHER), discord.jda.getUserById(USER)), mentions.getUsers());
        assertEquals(List.of(discord.guild.getMemberById(OTHER), discord.guild.getMemberById(USER)), mentions.getMembers());
        assertEquals(List.of(discord.guild.getRoleById(ROLE)), mentions.getRoles());
        assertEquals(List.of(discord.channel), mentions.getChannels());
        assertEquals(List.of(discord.guild.getEmojiById(EMOJI)), mentions.getCustomEmojis());
        assertTrue(mentions.mentionsEveryone());

        // With several types requested, results are grouped by type in the order passed, the role
        // first and then the users, even though OTHER precedes the role in the text.
        assertEquals(List.of(discord.guild.getRoleById(ROLE), discord.jda.getUserById(OTHER), discord.jda.getUserById(USER)),
                mentions.getMentions(MentionType.ROLE, MentionType.USER));
        assertTrue(mentions.isMentioned(discord.channel, MentionType.CHANNEL));
        assertFalse(mentions.isMentioned(discord.channel, MentionType.USER));
        // SELF never appears in the text, so it is not mentioned.
        assertFalse(mentions.isMentioned(discord.jda.getUserById(SELF), MentionType.USER));
    }
}
