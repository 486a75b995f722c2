/*
 * Describes a named command category with an optional emoji and a sort priority, and keeps a
 * static registry for lookups by name. The built-in constants join the registry through
 * system(true) while the class initializes. Other categories are found by byName only after
 * register or system has been called on them. The registry is a HashSet and this class does not
 * override equals or hashCode, so entries are distinct by identity and two categories with the
 * same name can both be held.
 */
package me.fullpage.bot.api.commands;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.dv8tion.jda.api.entities.emoji.Emoji;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class CommandCategory {

    /**
     * Must stay declared above the constants, because their system(true) calls add to it during
     * static initialization.
     */
    @NotNull
    private static final Set<CommandCategory> REGISTRY = new HashSet<>();

    public static final CommandCategory GENERAL = new CommandCategory("General", Emoji.fromFormatted("\uD83D\uDCAC")).priority(0).system(true);
    public static final CommandCategory FUN = new CommandCategory("Fun", Emoji.fromFormatted("\uD83C\uDFAE")).priority(1).system(true);
    public static final CommandCategory MUSIC = new CommandCategory("Music", Emoji.fromFormatted("\uD83C\uDFB6")).priority(2).system(true);
    public static final CommandCategory MISC = new CommandCategory("Misc", Emoji.fromFormatted("\uD83D\uDCA1")).priority(3).system(true);
    public static final CommandCategory TICKET = new CommandCategory("Ticket", Emoji.fromFormatted("\uD83C\uDFAB")).priority(4).system(true);
    public static final CommandCategory MODERATION = new CommandCategory("Moderation", Emoji.fromFormatted("\uD83D\uDC6E")).priority(5).system(true);
    public static final CommandCategory GIVEAWAY = new CommandCategory("Giveaway", Emoji.fromFormatted("\uD83C\uDF89")).priority(6).system(true);
    public static final CommandCategory ADMIN = new CommandCategory("Admin", Emoji.fromFormatted("\uD83D\uDC68\u200D\uD83D\uDCBC")).priority(7).system(true);
    public static final CommandCategory OWNER = new CommandCategory("Owner", Emoji.fromFormatted("\u2699\uFE0F")).priority(8).system(true);

    /**
     * Its priority stays at the default 100, above the built-ins' 0 to 8.
     */
    public static final CommandCategory UNKNOWN = new CommandCategory("Other").system(true);

    public static @NotNull @Unmodifiable Set<CommandCategory> getCategories() {
        // A read-only view backed by the registry, so later registrations show through it.
        return Collections.unmodifiableSet(REGISTRY);
    }

    public static void register(@NotNull CommandCategory category) {
        REGISTRY.add(category);
    }

    public static Optional<CommandCategory> byName(@NotNull String name, boolean ignoreCase) {
        // Returns the first match in HashSet iteration order, which is unspecified when several
        // categories share a name.
        for (CommandCategory category : REGISTRY) {
            if (ignoreCase ? category.getName().equalsIgnoreCase(name) : category.getName().equals(name))
                return Optional.of(category);
        }
        return Optional.empty();
    }

    @NotNull
    private final String name;
    @Nullable
    private final Emoji emoji;

    protected boolean system = false;
    /**
     * Set by the fluent priority method, which leaves the registry untouched.
     */
    private double priority = 100;

    public CommandCategory(@NotNull String name) {
        this(name, null);
    }

    /**
     * Constructing a category does not register it.
     */
    public CommandCategory(@NotNull String name, @Nullable Emoji emoji) {
        this.name = name;
        this.emoji = emoji;
    }

    protected CommandCategory system(boolean system) {
        this.system = system;
        REGISTRY.add(this);
        return this;
    }

    public CommandCategory priority(double priority) {
        this.priority = priority;
        return this;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public Emoji getEmoji() {
        return emoji;
    }

    public double getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "CommandCategory(name=" + this.getName() + ", emoji=" + this.getEmoji() + ", system=" + this.system + ", priority=" + this.getPriority() + ")";
    }
}
