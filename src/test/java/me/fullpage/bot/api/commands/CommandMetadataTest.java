/*
 * Checks how ISlashCommand derives a command's label, description, aliases, category, user context
 * command and argument needs from class annotations and overridden methods, and which defaults
 * apply when annotations are absent. The small command classes below share NoOp and differ only in
 * annotations and overrides. Category lookup by name depends on CommandCategory's static registry,
 * which register fills, and the last test covers PermissionData role checks and UsageContexts
 * labels.
 */
package me.fullpage.bot.api.commands;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.List;
import java.util.Optional;

import me.fullpage.bot.api.annotations.Category;
import me.fullpage.bot.api.annotations.Command;
import me.fullpage.bot.api.annotations.UserContextCommand;
import me.fullpage.bot.api.commands.ISlashCommand.PermissionData;
import me.fullpage.bot.api.events.CommandEvent;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;

import org.junit.jupiter.api.Test;

class CommandMetadataTest {

    /**
     * Supplies an empty onCommand so each test command only carries the metadata under test.
     */
    interface NoOp extends ISlashCommand {
        @Override
        default void onCommand(CommandEvent event, String commandName, Guild guild, Member member, MessageChannel channel) {}
    }

    @Command(label = "ban", description = "Bans a member", aliases = {"b", "remove"})
    @Category(category = Categories.MODERATION)
    @UserContextCommand(name = "Ban user")
    static class BanCommand implements NoOp {
        @Override
        public OptionData[] getOptions() {
            return new OptionData[] {new OptionData(OptionType.USER, "user", "Who")};
        }
    }

    static class PingCommand implements NoOp {}

    @Category(byName = "Economy")
    static class BalanceCommand implements NoOp {
        @Override
        public SubcommandData[] getSubCommands() {
            return new SubcommandData[] {new SubcommandData("show", "Shows it")};
        }
    }

    /**
     * Names a category that is never registered and returns null options, to exercise both
     * fallbacks.
     */
    @Category(byName = "Nowhere")
    static class LostCommand implements NoOp {
        @Override
        public OptionData[] getOptions() {
            return null;
        }
    }

    @Test
    void commandDefaultsComeFromTheAnnotations() {
        BanCommand ban = new BanCommand();
        assertEquals("ban", ban.getLabel());
        assertEquals("Bans a member", ban.getDescription());
        // getActualAliases returns the annotation's aliases as a list inside an Optional.
        assertEquals(Optional.of(List.of("b", "remove")), ISlashCommand.getActualAliases(BanCommand.class));
        assertSame(CommandCategory.MODERATION, ban.getCategory());
        assertEquals("Ban user", ban.getUserContextCommand().orElseThrow().name());
        // A non-empty getOptions makes requiresArgs true; with no subcommands, requiresSubCommand
        // stays false.
        assertTrue(ban.requiresArgs());
        assertFalse(ban.requiresSubCommand());
        // Alias matching ignores surrounding spaces but not case: " b " matches, "B" does not.
        assertTrue(ISlashCommand.isAlias(BanCommand.class, " b "));
        assertFalse(ISlashCommand.isAlias(BanCommand.class, "B"));
        // Nothing sets an id here, and getId is expected to give the string "-1".
        assertEquals("-1", ban.getId());
    }

    @Test
    void withoutAnnotationsTheClassNameAndDefaultsAreUsed() {
        PingCommand ping = new PingCommand();
        // Without @Command the expected label ping follows from the class name PingCommand, and
        // the description is "None".
        assertEquals("ping", ping.getLabel());
        assertEquals("None", ping.getDescription());
        assertSame(CommandCategory.UNKNOWN, ping.getCategory());
        assertTrue(ping.getUserContextCommand().isEmpty());
        // With no aliases declared, even the label does not count as an alias.
        assertFalse(ISlashCommand.isAlias(PingCommand.class, "ping"));
        assertFalse(ping.requiresArgs());
    }

    @Test
    void customCategoriesAreFoundByNameOnceRegistered() {
        // The registry is static, so this first assertion holds only while nothing earlier in the
        // same JVM has registered a category named Economy.
        assertSame(CommandCategory.UNKNOWN, new BalanceCommand().getCategory());
        CommandCategory economy = new CommandCategory("Economy").priority(10);
        CommandCategory.register(economy);
        assertSame(economy, new BalanceCommand().getCategory());
        assertTrue(CommandCategory.getCategories().contains(economy));
        // A name that was never registered still falls back to UNKNOWN.
        assertSame(CommandCategory.UNKNOWN, new LostCommand().getCategory());
        assertSame(CommandCategory.GENERAL, Categories.GENERAL.get());
        assertSame(CommandCategory.UNKNOWN, Categories.UNKNOWN.get());

        // Subcommands alone count as requiring args, while LostCommand's null options count as
        // none.
        assertTrue(new BalanceCommand().requiresArgs());
        assertTrue(new BalanceCommand().requiresSubCommand());
        assertFalse(new LostCommand().requiresArgs());
    }

    @Test
    void permissionDataAndUsageContexts() {
        Role staff = mock(Role.class);
        when(staff.getIdLong()).thenReturn(5L);
        Member withRole = mock(Member.class);
        when(withRole.getRoles()).thenReturn(List.of(staff));
        Member withoutRole = mock(Member.class);
        when(withoutRole.getRoles()).thenReturn(List.of());

        // hasPermission passes when one of the member's roles has an id in the list; the role with
        // id 5 matches here.
        PermissionData byRoles = PermissionData.of(List.of(4L, 5L), "Staff only");
        assertTrue(byRoles.hasPermission(withRole));
        assertFalse(byRoles.hasPermission(withoutRole));
        assertEquals("Staff only", byRoles.getPermissionDescription());
        // A blank PermissionData grants nobody, even a member with roles, and its description is
        // empty.
        assertFalse(PermissionData.blank().hasPermission(withRole));
        assertEquals("", PermissionData.blank().getPermissionDescription());

        assertEquals("User Context Command", UsageContexts.USER_CONTEXT_COMMAND.asString());
        assertEquals("All", UsageContexts.ALL.asString());
    }
}
