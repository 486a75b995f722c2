/*
 * Declares an element-less marker annotation that can be placed only on types and is kept at
 * runtime, so it is visible through reflection.
 */
package me.fullpage.bot.api.annotations.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequireManagement {
}
