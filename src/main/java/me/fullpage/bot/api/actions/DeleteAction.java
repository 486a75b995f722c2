/*
 * Deletes the reply sent for a command after a delay. execute schedules delete on the shared
 * Scheduler. delete follows the ReplyAction to its attached CommandEvent, then to the sent message
 * and its channel, and fetches that message again before deleting it. The completed flag stops
 * later runs once a deletion attempt has finished.
 */
package me.fullpage.bot.api.actions;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import me.fullpage.bot.api.events.CommandEvent;
import me.fullpage.bot.api.utils.Scheduler;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.channel.middleman.GuildMessageChannel;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;

public class DeleteAction {
    private final ReplyAction replyAction;
    private final long duration;
    private final TimeUnit timeUnit;

    private boolean completed = false;

    /**
     * Each call schedules one more run, waiting duration in timeUnit, until a deletion attempt has
     * completed.
     */
    public void execute() {
        if (completed) return;
        Scheduler scheduler = Scheduler.getScheduler();
        scheduler.runTaskLater(this::delete, this.duration, this.timeUnit);
    }

    /**
     * Returns quietly at each step that is not ready: no reply action, no attached event, an event
     * not yet acknowledged, or no sent message. Nothing is retried from here.
     */
    private void delete() {
        if (this.replyAction == null || completed) return;
        if (!this.replyAction.isAttached()) return;
        CommandEvent event = this.replyAction.getAttached();
        if (!event.isAcknowledged()) return;
        Optional<Message> messageOptional = event.getSentMessage();
        if (messageOptional.isEmpty()) return;

        Message message = messageOptional.get();
        Guild guild = message.isFromGuild() ? message.getGuild() : null;
        MessageChannel channel = message.getChannel();
        // Outside a guild the message's own channel is used. In a guild the channel is resolved
        // again through the guild, and it returns when that channel is not a guild message channel.
        MessageChannel targetChannel = guild == null ? channel : guild.getChannelById(GuildMessageChannel.class, channel.getIdLong());
        if (targetChannel == null) return;
        // completed is set both when the message was found and when the lookup failed, so the
        // action counts as done either way; the result of the delete request itself is ignored.
        targetChannel.retrieveMessageById(message.getIdLong()).queue(m -> {
            if (m == null) return;
            m.delete().queue(success -> {}, failure -> {});
            this.completed = true;
        }, error -> this.completed = true);
    }

    public DeleteAction(
            ReplyAction replyAction,
            long duration,
            TimeUnit timeUnit
    ) {
        this.replyAction = replyAction;
        this.duration = duration;
        this.timeUnit = timeUnit;
    }

    public ReplyAction getReplyAction() {
        return replyAction;
    }

    public long getDuration() {
        return duration;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public boolean isCompleted() {
        return completed;
    }
}
