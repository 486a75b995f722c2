/*
 * Extends the member event with a channel, the originating event object and extra positional
 * values, and builds reply actions from itself. Each reply overload hands this event and its
 * content to a new ReplyAction and returns it.
 */
package me.fullpage.bot.api.events.impl;

import me.fullpage.bot.api.actions.ReplyAction;
import me.fullpage.bot.api.events.MemberReplyEvent;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.utils.messages.MessageCreateData;

import org.jetbrains.annotations.NotNull;

public class MemberReplyEventImpl extends MemberEventImpl implements MemberReplyEvent {

    private final MessageChannel messageChannel;
    @NotNull private Object event;
    private final Object[] objects;

    public MemberReplyEventImpl(Member member, MessageChannel messageChannel, @NotNull Object event, Object... objects) {
        super(member);
        this.messageChannel = messageChannel;
        this.event = event;
        this.objects = objects;
    }

    @Override
    public <T> T getObject(int index) {
        // Indexes past the end yield null; the cast is unchecked, so a mismatched T only fails
        // where the caller uses the result.
        if (index >= objects.length) {
            return null;
        }
        return (T) objects[index];
    }

    @Override
    public MessageChannel getChannel() {
        return messageChannel;
    }

    @Override
    public @NotNull Object getEvent() {
        return event;
    }

    @Override
    public ReplyAction reply(String message) {
        return new ReplyAction(this, message);
    }

    @Override
    public ReplyAction reply(MessageCreateData message) {
        return new ReplyAction(this, message);
    }

    @Override
    public ReplyAction replyEmbeds(MessageEmbed embed) {
        return new ReplyAction(this, embed);
    }
}
