/*
 * Defines a command that a handler invokes through onCommand, with defaults for its options,
 * subcommands, permissions and registration flags. Label, description, aliases and category are
 * read from annotations on the implementing class. Without them, the label is derived from the
 * class name, the category is UNKNOWN and the description is "None". PermissionData supplies
 * member checks built from a permission, from role ids, or a blank that denies everyone.
 */
package me.fullpage.bot.api.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import me.fullpage.bot.api.annotations.Category;
import me.fullpage.bot.api.annotations.Command;
import me.fullpage.bot.api.annotations.UserContextCommand;
import me.fullpage.bot.api.events.CommandEvent;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandGroupData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ISlashCommand {

    void onCommand(@NotNull CommandEvent event, @NotNull String commandName, @Nullable Guild guild, @Nullable Member member,
                   @NotNull MessageChannel channel);

    default boolean isRegistered() {
        return false;
    }

    default boolean allowOutsideGuild() {
        return false;
    }

    /**
     * These defaults build new empty arrays and collections on each call, so nothing is shared
     * between calls.
     */
    default OptionData[] getOptions() {
        return new OptionData[0];
    }

    default SubcommandData[] getSubCommands() {
        return new SubcommandData[0];
    }

    default SubcommandGroupData[] getSubCommandGroups() {
        return new SubcommandGroupData[0];
    }

    default HashSet<PermissionData> getPermissionData() {
        return new HashSet<>();
    }

    default List<Permission> getPermissions() {
        return new ArrayList<>();
    }

    default List<String> getRoles() {
        return new ArrayList<>();
    }

    default boolean shouldRegister() {
        return true;
    }

    /**
     * Pairs a member check with text describing what that check requires.
     */
    abstract class PermissionData {

        public abstract boolean hasPermission(Member member);

        public abstract String getPermissionDescription();

        /**
         * Denies every member and has an empty description.
         */
        public static PermissionData blank() {
            return new PermissionData() {

                @Override
                public boolean hasPermission(Member member) {
                    return false;
                }

                @Override
                public String getPermissionDescription() {
                    return "";
                }

            };
        }
        
        /**
         * Delegates to Member.hasPermission for the single given permission.
         */
        public static PermissionData of(Permission permission, String description) {
            return new PermissionData() {
                @Override
                public boolean hasPermission(Member member) {
                    return member.hasPermission(permission);
                }

                @Override
                public String getPermissionDescription() {
                    return description;
                }
            };
        }

        /**
         * Grants access when any of the member's roles has an id in roleIds; a member with no
         * roles is denied.
         */
        public static PermissionData of(Collection<Long> roleIds, String description) {
            return new PermissionData() {
                @Override
                public boolean hasPermission(Member member) {
                    return member.getRoles().stream().anyMatch(role -> roleIds.contains(role.getIdLong()));
                }

                @Override
                public String getPermissionDescription() {
                    return description;
                }
            };
        }

    }

    /**
     * Null arrays from overrides count as empty, so args are required only when at least one of
     * the three arrays has an element.
     */
    default boolean requiresArgs() {

        var options = getOptions();
        var subCommandGroups = getSubCommandGroups();
        var subCommands = getSubCommands();

        return (options != null && options.length > 0) || (subCommandGroups != null && subCommandGroups.length > 0) || (subCommands != null && subCommands.length > 0);
    }

    /**
     * Same test as requiresArgs but ignoring plain options.
     */
    default boolean requiresSubCommand() {

        var subCommandGroups = getSubCommandGroups();
        var subCommands = getSubCommands();

        return (subCommandGroups != null && subCommandGroups.length > 0) || (subCommands != null && subCommands.length > 0);
    }

    /**
     * An explicit enum category wins. When it is UNKNOWN, the byName string is looked up
     * case-insensitively among registered categories. A missing annotation or a failed lookup
     * yields UNKNOWN.
     */
    static CommandCategory getActualCategory(@NotNull Class<?> command) {
        Category category = command.getAnnotation(Category.class);
        if (category != null) {
            var commandCategory = category.category().get();
            if (!commandCategory.equals(CommandCategory.UNKNOWN)) return commandCategory;
            if (category.byName() != null && !category.byName().isEmpty()) {
                // must be a custom category
                var optional = CommandCategory.byName(category.byName(), true);
                if (optional.isPresent()) return optional.get();
            }
        }
        return CommandCategory.UNKNOWN;
    }

    static Optional<String> getActualLabel(@NotNull Class<?> command) {
        Command annotation = command.getAnnotation(Command.class);
        if (annotation != null) {
            // Returns the annotation's label as written, even when it is empty.
            return Optional.of(annotation.label());
        }
        return Optional.empty();
    }

    static Optional<String> getActualDescription(@NotNull Class<?> command) {
        Command annotation = command.getAnnotation(Command.class);
        if (annotation != null) {
            return Optional.of(annotation.description());
        }
        return Optional.empty();
    }

    static Optional<List<String>> getActualAliases(@NotNull Class<?> command) {
        Command annotation = command.getAnnotation(Command.class);
        if (annotation != null) {
            return Optional.of(Arrays.asList(annotation.aliases()));
        }
        return Optional.empty();
    }

    /**
     * Compares the trimmed label against the aliases with exact, case-sensitive equality; the main
     * label is not checked.
     */
    static boolean isAlias(@NotNull Class<?> command, @NotNull String label) {
        Command annotation = command.getAnnotation(Command.class);
        if (annotation != null) {
            return Arrays.asList(annotation.aliases()).contains(label.trim());
        }
        return false;
    }

    /**
     * Without a Command annotation, the lower-cased simple class name is used with "command",
     * "cmd" and "slash" removed wherever they occur. For example SlashPingCmd becomes "ping" and
     * CommandListCommand becomes "list".
     */
    default String getLabel() {
        return getActualLabel(getClass()).orElse(getClass().getSimpleName().toLowerCase()
                .replace("command", "").replace("cmd", "").replace("slash", ""));
    }

    @Deprecated
    default String getCommand() {
        return getLabel();
    }

    default CommandCategory getCategory() {
        return getActualCategory(getClass());
    }

    default String getDescription() {
        return getActualDescription(getClass())
                .orElse("None");
    }

    /**
     * -1 marks that no id is set, and getId then gives "-1".
     */
    default long getIdLong() {
        return -1L;
    }

    default String getId() {
        return String.valueOf(getIdLong());
    }

    /**
     * Empty when the class has no UserContextCommand annotation.
     */
    default Optional<UserContextCommand> getUserContextCommand() {
        return Optional.ofNullable(getClass().getAnnotation(UserContextCommand.class));
    }

}
