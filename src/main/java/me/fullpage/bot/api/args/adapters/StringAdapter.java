/*
 * Passes text through unchanged, without cut, and accepts any non-null, non-empty string. A null
 * given to adapt becomes the text "null".
 */
package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;

public class StringAdapter extends ArgAdapter<String> {
    @Override
    public String adapt(String value, Guild guild) {
        return String.valueOf(value);
    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        return value != null && !value.isEmpty();
    }
}
