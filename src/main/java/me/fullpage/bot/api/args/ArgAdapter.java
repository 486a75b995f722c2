/*
 * Base class for converters that turn raw argument text into a typed value within a guild.
 * Subclasses decide with isCompatible whether a text can be converted and perform the conversion
 * in adapt. The static from picks the adapter for a slash-command option type, and cut is a
 * trimming helper shared by subclasses.
 */
package me.fullpage.bot.api.args;

import me.fullpage.bot.api.args.adapters.BooleanAdapter;
import me.fullpage.bot.api.args.adapters.ChannelAdapter;
import me.fullpage.bot.api.args.adapters.NumberAdapter;
import me.fullpage.bot.api.args.adapters.StringAdapter;
import me.fullpage.bot.api.args.adapters.UserAdapter;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.interactions.commands.OptionType;

public abstract class ArgAdapter<V> {

	public abstract V adapt(String value, Guild guild) ;

	public abstract boolean isCompatible(String value, Guild guild);
	
	/**
	 * INTEGER and NUMBER share one adapter. Every other type, ROLE for example, throws
	 * IllegalArgumentException, so callers must pass only the five listed types.
	 */
	public static ArgAdapter<?> from(OptionType optionType) {
		switch (optionType) {
			case STRING:
				return new StringAdapter();
			case INTEGER:
			case NUMBER:
				return new NumberAdapter();
			case BOOLEAN:
				return new BooleanAdapter();
			case USER:
				return new UserAdapter();
			case CHANNEL:
				return new ChannelAdapter();
			default:
				throw new IllegalArgumentException("Unsupported option type: " + optionType);
		}
	}
	
	/**
	 * Returns the first space-separated word after trimming: "  42 extra " trims to "42 extra" and
	 * yields "42". Null and empty input are returned unchanged.
	 */
	protected String cut(String value) {
		if (value == null || value.isEmpty()) {
			return value;
		}
		
		value = value.trim();
		
		if (value.contains(" ")) {
			return value.substring(0, value.indexOf(" "));
		} else {
			return value;
		}
	}
	
}
