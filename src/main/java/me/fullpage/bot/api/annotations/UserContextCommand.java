package me.fullpage.bot.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a command as a user context command with the given name
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UserContextCommand {
	/**
	 * Required name for the user context command; it has no default.
	 */
	String name();
}
