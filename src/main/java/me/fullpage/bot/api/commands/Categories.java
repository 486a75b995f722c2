/*
 * Binds each constant to the registered CommandCategory whose name matches it case-insensitively,
 * e.g. GENERAL to "General". UNKNOWN matches no name, since that category is called "Other", and
 * falls back to CommandCategory.UNKNOWN.
 */
package me.fullpage.bot.api.commands;

public enum Categories {

    GENERAL,
    MODERATION,
    FUN,
    GIVEAWAY,
    MUSIC,
    MISC,
    TICKET,
    ADMIN,
    OWNER,
    UNKNOWN;

    private final CommandCategory category;

    Categories() {
        this.category = CommandCategory.byName(name(), true).orElse(CommandCategory.UNKNOWN);
    }

    public CommandCategory get() {
        return category;
    }

}
