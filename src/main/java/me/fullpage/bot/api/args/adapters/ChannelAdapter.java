/*
 * Resolves a channel mention or a bare numeric id to a text channel of the given guild.
 * isCompatible runs the full lookup, so an id the guild has no text channel for is rejected.
 */
package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;

public class ChannelAdapter extends ArgAdapter<MessageChannel> {
    @Override
    public MessageChannel adapt(String value, Guild guild) {

        value = cut(value);

        // Drops the leading "<#" and the final character, so "<#123>" becomes "123".
        if (value.startsWith("<#"))
            value = value.substring(2, value.length() - 1);

        if (value.matches("\\d+")) {
            return guild.getTextChannelById(value);
        }

        return null;
    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        return adapt(value, guild) != null;
    }
}
