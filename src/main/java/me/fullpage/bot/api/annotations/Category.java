package me.fullpage.bot.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.fullpage.bot.api.commands.Categories;

/**
 * Assigns the annotated type to a category
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Category {

	/**
	 * The category
	 */
	Categories category() default Categories.UNKNOWN;

	/**
	 * The category by name
	 */
	String byName() default "";

}
