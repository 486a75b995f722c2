/*
 * Parses the text after cut as a double, so every result is a Double, e.g. "1e3" gives 1000.0.
 * adapt throws NumberFormatException on bad input, and isCompatible catches that same exception to
 * report false.
 */
package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;

public class NumberAdapter extends ArgAdapter<Number> {
    @Override
    public Number adapt(String value, Guild guild) {

        value = cut(value);

        return Double.parseDouble(value);
    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        value = cut(value);
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
