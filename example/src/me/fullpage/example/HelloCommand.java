/*
 * Answers the hello slash command, or its alias hi, with the configured greeting and the caller's
 * user name, e.g. "Hello, user!".
 */
package me.fullpage.example;

import me.fullpage.bot.api.annotations.Category;
import me.fullpage.bot.api.annotations.Command;
import me.fullpage.bot.api.commands.Categories;
import me.fullpage.bot.api.commands.ISlashCommand;
import me.fullpage.bot.api.events.CommandEvent;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Command(label = "hello", description = "Greets you", aliases = {"hi"})
@Category(category = Categories.FUN)
public class HelloCommand implements ISlashCommand {

    // The same instance the module saves, and the greeting is read on each call, so a later load
    // of that config changes the replies without registering the command again.
    private final ExampleConfig config;

    public HelloCommand(ExampleConfig config) {
        this.config = config;
    }

    @Override
    public void onCommand(@NotNull CommandEvent event, @NotNull String commandName, @Nullable Guild guild, @Nullable Member member,
                          @NotNull MessageChannel channel) {
        // The reply is queued asynchronously; guild and member may be null and are not read here.
        event.reply(config.greeting + ", " + event.getUser().getName() + "!").queue();
    }
}
