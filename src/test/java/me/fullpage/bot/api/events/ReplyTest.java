/*
 * Checks where CommandEvent and MemberReplyEvent replies end up by sending through a TestDiscord
 * and reading back what discord.standIn recorded. Replies to a text command are posted to the
 * message's channel. Replies to a slash command become the interaction's original response, or a
 * follow-up once deferReply has been called. Each send is queued with callbacks that complete a
 * CompletableFuture, and await blocks on it with a timeout. The tests also cover embeds, the error
 * embed, files, buttons, modals in both modes, members outside a guild and timed deletion.
 */
package me.fullpage.bot.api.events;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.fullpage.bot.api.TestDiscord;
import me.fullpage.bot.api.events.impl.MemberReplyEventImpl;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.channel.concrete.PrivateChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.interactions.components.text.TextInput;
import net.dv8tion.jda.api.interactions.components.text.TextInputStyle;
import net.dv8tion.jda.api.interactions.modals.Modal;
import net.dv8tion.jda.api.utils.TimeUtil;
import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;
import net.dv8tion.jda.internal.entities.channel.concrete.PrivateChannelImpl;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplyTest {

    @AutoClose
    private final TestDiscord discord = new TestDiscord();

    private static Message await(CompletableFuture<Message> sent) throws Exception {
        // Ten seconds bounds the wait: a reply that never completes ends in a TimeoutException,
        // and a failed send rethrows as an ExecutionException.
        return sent.get(10, TimeUnit.SECONDS);
    }

    @Test
    void textCommandReplyGoesToTheChannelAndIsRecorded() throws Exception {
        CommandEvent event = new CommandEvent(discord.message(TestDiscord.USER, "!ping"));
        CompletableFuture<Message> sent = new CompletableFuture<>();
        // Passing completeExceptionally as the failure callback makes a send error surface in
        // await instead of being dropped.
        event.reply("pong").queue(sent::complete, sent::completeExceptionally);

        Message message = await(sent);
        DataObject stored = discord.standIn.getMessage(message.getId());
        assertEquals("pong", stored.getString("content"));
        assertEquals(TestDiscord.CHANNEL, stored.getString("channel_id"));
        // The event is expected to keep the very Message its reply produced and to count as
        // acknowledged afterwards.
        assertSame(message, event.getSentMessage().orElseThrow());
        assertTrue(event.isAcknowledged());
    }

    @Test
    void embedsErrorsAndFilesAreSent(@TempDir Path dir) throws Exception {
        CommandEvent event = new CommandEvent(discord.message(TestDiscord.USER, "!info"));
        CompletableFuture<Message> embed = new CompletableFuture<>();
        event.replyEmbeds(new EmbedBuilder().setTitle("Info").build()).queue(embed::complete, embed::completeExceptionally);
        assertEquals("Info", await(embed).getEmbeds().get(0).getTitle());

        CompletableFuture<Message> error = new CompletableFuture<>();
        event.replyError("broken").queue(error::complete, error::completeExceptionally);
        // replyError is expected to send an embed titled Error, with the text as description and
        // color 0xFF0000.
        DataObject errorEmbed = discord.standIn.getMessage(await(error).getId()).getArray("embeds").getObject(0);
        assertEquals("Error", errorEmbed.getString("title"));
        assertEquals("broken", errorEmbed.getString("description"));
        assertEquals(0xFF0000, errorEmbed.getInt("color"));

        Path file = Files.writeString(dir.resolve("report.txt"), "data");
        CompletableFuture<Message> withFile = new CompletableFuture<>();
        // The file holds the four bytes of "data", hence the expected attachment size of 4.
        event.reply("see file").addFile(file.toFile()).queue(withFile::complete, withFile::completeExceptionally);
        Message.Attachment attachment = await(withFile).getAttachments().get(0);
        assertEquals("report.txt", attachment.getFileName());
        assertEquals(4, attachment.getSize());

        CompletableFuture<Message> withRow = new CompletableFuture<>();
        event.reply("pick").addActionRows(ActionRow.of(Button.primary("pick", "Pick"))).queue(withRow::complete, withRow::completeExceptionally);
        assertEquals("pick", await(withRow).getButtons().get(0).getId());

        // There is no callback to await here, so waitFor polls until the channel holds five
        // messages; the fifth, at index 4 after the embed, error, file and button replies, is
        // expected to be a plain text notice instead of a modal.
        event.replyModal(modal()).queue();
        TestDiscord.waitFor(() -> discord.standIn.getMessages(TestDiscord.CHANNEL).size() == 5);
        assertEquals("You must use the slash command for this.", discord.standIn.getMessages(TestDiscord.CHANNEL).get(4).getString("content"));
    }

    private static Modal modal() {
        return Modal.create("feedback", "Feedback").addActionRow(TextInput.create("text", "Text", TextInputStyle.SHORT).build()).build();
    }

    @Test
    void slashCommandReplyIsTheOriginalResponseAndDeferredReplyAFollowUp() throws Exception {
        CommandEvent event = new CommandEvent(discord.slash("slash-token", "ping", DataArray.empty(), DataObject.empty()));
        CompletableFuture<Message> sent = new CompletableFuture<>();
        // setEphemeral(true) is expected to appear as flags 64 on the stored original response.
        event.reply("pong").setEphemeral(true).queue(sent::complete, sent::completeExceptionally);
        Message message = await(sent);
        assertEquals("pong", discord.standIn.getOriginal("slash-token").getString("content"));
        assertEquals(64, discord.standIn.getOriginal("slash-token").getInt("flags"));
        // Compared by id, unlike the identity check in the text-command test.
        assertEquals(message.getId(), event.getSentMessage().orElseThrow().getId());
        assertTrue(event.isAcknowledged());

        // On a slash command the modal is recorded for its token rather than sent to the channel
        // as a message.
        new CommandEvent(discord.slash("modal-token", "feedback", DataArray.empty(), DataObject.empty())).replyModal(modal()).queue();
        TestDiscord.waitFor(() -> discord.standIn.getModal("modal-token") != null);
        assertEquals("feedback", discord.standIn.getModal("modal-token").getString("custom_id"));

        SlashCommandInteractionEvent deferredEvent = discord.slash("deferred-token", "ping", DataArray.empty(), DataObject.empty());
        // deferReply(false) returns a CommandEvent used for chaining; after it, reply is expected
        // to go out as a follow-up, so the token is marked deferred and has no original response.
        CommandEvent deferred = new CommandEvent(deferredEvent).deferReply(false);
        CompletableFuture<Message> followUp = new CompletableFuture<>();
        deferred.reply("later").queue(followUp::complete, followUp::completeExceptionally);
        assertEquals("later", await(followUp).getContentRaw());
        assertTrue(discord.standIn.isDeferred("deferred-token"));
        assertNull(discord.standIn.getOriginal("deferred-token"));
        assertEquals("later", deferred.getSentMessage().orElseThrow().getContentRaw());
    }

    @Test
    void memberReplyEventSendsToTheChannel() throws Exception {
        MemberReplyEvent event = MemberReplyEvent.from(discord.message(TestDiscord.USER, "hello"));
        CompletableFuture<Message> sent = new CompletableFuture<>();
        event.reply("hi there").queue(sent::complete, sent::completeExceptionally);
        assertEquals("hi there", discord.standIn.getMessage(await(sent).getId()).getString("content"));
        assertEquals(discord.guild.getMemberById(TestDiscord.USER), event.getMember());

        // Raw message data for a channel id outside the guild, with USER as author and no
        // mentions.
        DataObject direct = DataObject.empty().put("id", TimeUtil.getDiscordTimestamp(System.currentTimeMillis())).put("type", 0)
                .put("channel_id", "100000000000000031").put("content", "hello").put("author", TestDiscord.user(TestDiscord.USER, "user", false))
                .put("mentions", DataArray.empty()).put("mention_roles", DataArray.empty());
        // A private channel with USER, so the message built from it belongs to no guild.
        PrivateChannel dm = new PrivateChannelImpl(discord.jda, 100000000000000031L, discord.jda.getUserById(TestDiscord.USER));
        MemberReplyEvent fromDm = MemberReplyEvent.from(new MessageReceivedEvent(discord.jda, 0, discord.jda.getEntityBuilder().createMessageWithChannel(direct, dm, false)));
        // Outside a guild both member and guild are expected to be null rather than the call
        // failing.
        assertNull(fromDm.getMember());
        assertNull(fromDm.getGuild());
    }

    @Test
    void memberReplyEventOverASlashCommandHandsTheOriginalToTheCallback() throws Exception {
        SlashCommandInteractionEvent slash = discord.slash("member-token", "ping", DataArray.empty(), DataObject.empty());
        // Built from the implementation so the slash event can be passed in; the reply then goes
        // to the interaction, and the Message given to the callback carries the id of the original
        // response.
        MemberReplyEvent event = new MemberReplyEventImpl(slash.getMember(), discord.channel, slash);
        CompletableFuture<Message> sent = new CompletableFuture<>();
        event.reply("answered").queue(sent::complete);
        String id = await(sent).getId();
        assertEquals(id, discord.standIn.getOriginal("member-token").getString("id"));
        assertEquals("answered", discord.standIn.getOriginal("member-token").getString("content"));
    }

    @Test
    void deleteAfterRemovesTheSentMessageLater() throws Exception {
        CommandEvent event = new CommandEvent(discord.message(TestDiscord.USER, "!temp"));
        CompletableFuture<Message> sent = new CompletableFuture<>();
        // deleteAfter does not hold back the send: the message is stored at once, then removed
        // about a second later, which waitFor polls for.
        event.reply("short-lived").deleteAfter(1, TimeUnit.SECONDS).queue(sent::complete, sent::completeExceptionally);
        String id = await(sent).getId();
        assertNotNull(discord.standIn.getMessage(id));

        TestDiscord.waitFor(() -> discord.standIn.getMessage(id) == null);
        assertNull(discord.standIn.getMessage(id));
    }
}
