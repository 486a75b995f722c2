/*
 * Holds one declared argument: the key it is written under, the adapter that converts its text
 * value, and whether a command must receive it.
 */
package me.fullpage.bot.api.args;

import org.jetbrains.annotations.NotNull;

public class Arg {

	private final String key;
	private final ArgAdapter adapter;
	private final boolean required;

    public Arg(@NotNull String key, @NotNull ArgAdapter adapter, boolean required) {
		this.key = key;
		this.adapter = adapter;
		this.required = required;
	}

	/**
	 * Compares case-sensitively. ArgumentBuilder lowercases keys for its own lookups, so the two
	 * can disagree on a key such as "Count".
	 */
	public boolean isArg(@NotNull String arg) {
		return arg.equals(key);
	}

	public String getKey() {
		return key;
	}

	public ArgAdapter getAdapter() {
		return adapter;
	}

	public boolean isRequired() {
		return required;
	}
}
