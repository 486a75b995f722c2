/*
 * Maps a fixed set of yes/no words, compared in lower case after cut, to Boolean, and reports
 * compatibility by whether that mapping succeeds.
 */
package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;

public class BooleanAdapter extends ArgAdapter<Boolean> {
    @Override
    public Boolean adapt(String value, Guild guild) {

        value = cut(value);

        switch (value.toLowerCase()) {
            case "true":
            case "t":
            case "yes":
            case "yep":
            case "yup":
            case "correct": {
                return true;
            }

            case "false":
            case "f":
            case "no":
            case "nope": {
                return false;
            }

            // Unknown words give null rather than false, and that null is what isCompatible tests
            // for.
            default: {
                return null;
            }
        }

    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        return adapt(value, guild) != null;
    }
}
