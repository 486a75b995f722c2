/*
 * Extends MemberEvent with replies as text, built message data or an embed, each returning a
 * ReplyAction, and gives access to the channel and the raw event.
 */
package me.fullpage.bot.api.events;

import me.fullpage.bot.api.actions.ReplyAction;
import me.fullpage.bot.api.events.impl.MemberReplyEventImpl;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.utils.messages.MessageCreateData;

public interface MemberReplyEvent extends MemberEvent {

    ReplyAction reply(String message);

    ReplyAction reply(MessageCreateData message);

    ReplyAction replyEmbeds(MessageEmbed embed);

    <T> T getObject(int index);

    MessageChannel getChannel();

    Object getEvent();

    /**
     * Wraps a plain message event, passing its member, channel and the event itself; the member
     * comes straight from JDA, so it is null for messages sent outside a guild.
     */
    static MemberReplyEvent from(MessageReceivedEvent event) {
        return new MemberReplyEventImpl(event.getMember(), event.getChannel(), event);
    }
}
