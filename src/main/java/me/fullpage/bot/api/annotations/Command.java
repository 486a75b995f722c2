package me.fullpage.bot.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a command: its label, description and aliases
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

	/**
	 * The label the command is invoked with
	 */
	String label();

	/**
	 * The description of the command
	 */
	String description() default "None";

	/**
	 * Other labels the command answers to
	 */
	String[] aliases() default {};
}
