/*
 * Wraps any one of three JDA sources (a slash command, a user context command, or a plain text
 * message) behind one command API. Each constructor stores exactly one source event and leaves the
 * other two null, and every method then branches on isSlashCommand and isUserContextCommand,
 * falling through to the text-message path last. Text commands need setArgumentBuilder before
 * options are read, and setSubCommandName before the subcommand is asked for. Replies go through
 * ReplyAction objects linked back here, and the stored ReplyAction, sent message and acknowledged
 * flag are shared state that later calls read.
 */
package me.fullpage.bot.api.events;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import me.fullpage.bot.api.actions.DeleteAction;
import me.fullpage.bot.api.actions.ReplyAction;
import me.fullpage.bot.api.args.ArgumentBuilder;
import me.fullpage.bot.api.args.Option;
import me.fullpage.bot.api.args.ProcessedArgument;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.command.UserContextInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.modals.Modal;
import net.dv8tion.jda.api.utils.messages.MessageCreateData;

public class CommandEvent implements MemberReplyEvent {

    private final SlashCommandInteractionEvent commandInteractionEvent;
    private final MessageReceivedEvent messageReceivedEvent;
    private final UserContextInteractionEvent userContextInteractionEvent;
    /**
     * Set after construction for text messages only; the interaction paths never read it.
     */
    private ArgumentBuilder argumentBuilder;
    private final Guild guild;
    private final boolean isFromGuild;
    private final Member member;
    private final User user;
    private final MessageChannel messageChannel;
    private final JDA jda;
    /**
     * Only returned for text messages, because interactions report their own subcommand.
     */
    private String subCommandName;
    /**
     * Tracks acknowledgement for text messages only; interactions ask JDA instead.
     */
    private boolean acknowledged = false;
    private Message sentMessage = null;
    private ReplyAction replyAction = null;

    /**
     * Volatile because deferReply's failure callback resets it on a JDA thread, while other
     * threads may read it through isDefered.
     */
    private volatile boolean defered = false;

    /**
     * isFromGuild is derived from the guild, so a slash command in a private channel gets a null
     * guild and false.
     */
    public CommandEvent(SlashCommandInteractionEvent event) {
        this.jda = event.getJDA();
        this.commandInteractionEvent = event;
        this.messageReceivedEvent = null;
        this.userContextInteractionEvent = null;
        this.guild = event.getGuild();
        this.isFromGuild = this.guild != null;
        this.member = event.getMember();
        this.user = event.getUser();
        this.messageChannel = event.getChannel();
    }

    public CommandEvent(MessageReceivedEvent event) {
        this.jda = event.getJDA();
        this.commandInteractionEvent = null;
        this.messageReceivedEvent = event;
        this.userContextInteractionEvent = null;
        this.isFromGuild = event.isFromGuild();
        // Reads the guild only when the message came from one, since JDA's getGuild on this event
        // throws otherwise.
        this.guild = isFromGuild ? event.getGuild() : null;
        this.member = event.getMember();
        this.user = event.getAuthor();
        this.messageChannel = event.getChannel();
    }

    public CommandEvent(UserContextInteractionEvent event) {
        this.jda = event.getJDA();
        this.commandInteractionEvent = null;
        this.messageReceivedEvent = null;
        this.userContextInteractionEvent = event;
        this.isFromGuild = event.isFromGuild();
        this.guild = event.getGuild();
        this.member = event.getMember();
        this.user = event.getUser();
        // The channel comes from getMessageChannel here, unlike the other two constructors.
        this.messageChannel = event.getMessageChannel();
    }

    public JDA getJDA() {
        return jda;
    }

    public MessageReceivedEvent getMessageReceivedEvent() {
        return messageReceivedEvent;
    }

    public boolean isSlashCommand() {
        return commandInteractionEvent != null;
    }

    public boolean isUserContextCommand() {
        return userContextInteractionEvent != null;
    }

    @Override
    public Guild getGuild() {
        return this.guild;
    }

    public boolean isFromGuild() {
        return this.isFromGuild;
    }

    @Override
    public Member getMember() {
        return this.member;
    }

    public User getUser() {
        return this.user;
    }

    public MessageChannel getMessageChannel() {
        return this.messageChannel;
    }

    @Override
    public MessageChannel getChannel() {
        return this.messageChannel;
    }

    /**
     * Returns whichever source is set; because every constructor sets exactly one, the final null
     * is not reached through these constructors.
     */
    @Override
    public Object getEvent() {
        if (this.commandInteractionEvent != null) {
            return this.commandInteractionEvent;
        } else if (this.messageReceivedEvent != null) {
            return this.messageReceivedEvent;
        } else if (this.userContextInteractionEvent != null) {
            return this.userContextInteractionEvent;
        }
        return null;
    }

    public TextChannel getTextChannel() {
        if (this.messageChannel instanceof TextChannel) {
            return (TextChannel) this.messageChannel;
        }
        // Any other channel type, such as a private channel, makes this throw instead of returning
        // null, so callers must know the command ran in a text channel.
        throw new IllegalStateException("Cannot convert channel of type " + this.messageChannel.getType()
                + " to TextChannel");
    }

    public SlashCommandInteractionEvent getCommandInteractionEvent() {
        return this.commandInteractionEvent;
    }

    @Override
    public ReplyAction reply(String message) {
        // Passes the raw source event and the channel to ReplyAction, and attach(this) links the
        // action back to this event.
        return new ReplyAction(getEvent(), message, this.messageChannel).attach(this);
    }

    @Override
    public ReplyAction reply(MessageCreateData message) {
        return new ReplyAction(getEvent(), message, this.messageChannel).attach(this);
    }

    @Override
    public ReplyAction replyEmbeds(MessageEmbed embed) {
        return new ReplyAction(getEvent(), embed, this.messageChannel).attach(this);
    }

    public ReplyAction replyModal(Modal modal) {
        return new ReplyAction(getEvent(), modal, this.messageChannel).attach(this);
    }

    public void setArgumentBuilder(ArgumentBuilder argumentBuilder) {
        this.argumentBuilder = argumentBuilder;
    }

    @Override
    public <T> T getObject(int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Looks first at slash options, then at user-context options, then at processed text
     * arguments, and returns null when the name is absent.
     */
    public Option getOption(String option) {
        if (isSlashCommand()) {
            OptionMapping o = this.commandInteractionEvent.getOption(option);
            if (o == null) {
                return null;
            }
            return new Option(o);
        }
        if (isUserContextCommand()) {
            OptionMapping o = this.userContextInteractionEvent.getOption(option);
            if (o == null) {
                return null;
            }
            return new Option(o);
        }

        // For text messages this needs setArgumentBuilder to have been called first.
        ProcessedArgument<?> argument = this.argumentBuilder.getArgument(option);
        if (argument == null) {
            return null;
        }
        return new Option(argument);
    }

    @Nullable
    public <T> T getOption(@Nonnull String name, @Nonnull Function<? super Option, ? extends T> resolver) {
        return getOption(name, null, resolver);
    }

    /**
     * The fallback covers two cases: the option is missing, or the resolver returns null for it.
     * For example, a resolver that yields null for a value it can't parse makes this return the
     * fallback, just as a missing option does.
     */
    public <T> T getOption(@Nonnull String name, @Nullable T fallback, @Nonnull Function<? super Option, ? extends T> resolver) {

        if (isSlashCommand()) {

            OptionMapping option = this.commandInteractionEvent.getOption(name);

            if (option == null)
                return fallback;

            T apply = resolver.apply(new Option(option));
            if (apply == null)
                return fallback;
            else
                return apply;
        }

        if (isUserContextCommand()) {

            OptionMapping option = this.userContextInteractionEvent.getOption(name);

            if (option == null)
                return fallback;

            T apply = resolver.apply(new Option(option));
            if (apply == null)
                return fallback;
            else
                return apply;
        }

        ProcessedArgument<?> argument = this.argumentBuilder.getArgument(name);
        if (argument == null) {
            return fallback;
        }

        T apply = resolver.apply(new Option(argument));
        if (apply == null) {
            return fallback;
        } else {
            return apply;
        }
    }

    /**
     * Like the overload above, but the fallback is only computed when it is needed, so a costly
     * default is not built when the option resolves; a null supplier gives null.
     */
    public <T> T getOption(@Nonnull String name, @Nullable Supplier<? extends T> fallback, @Nonnull Function<? super Option, ? extends T> resolver) {

        if (isSlashCommand()) {

            OptionMapping option = this.commandInteractionEvent.getOption(name);

            if (option == null)
                return fallback == null ? null : fallback.get();

            T apply = resolver.apply(new Option(option));
            if (apply == null)
                return fallback == null ? null : fallback.get();
            else
                return apply;
        }

        if (isUserContextCommand()) {

            OptionMapping option = this.userContextInteractionEvent.getOption(name);

            if (option == null)
                return fallback == null ? null : fallback.get();

            T apply = resolver.apply(new Option(option));
            if (apply == null)
                return fallback == null ? null : fallback.get();
            else
                return apply;
        }


        ProcessedArgument<?> argument = this.argumentBuilder.getArgument(name);
        if (argument == null) {
            return fallback == null ? null : fallback.get();
        }

        T apply = resolver.apply(new Option(argument));
        if (apply == null) {
            return fallback == null ? null : fallback.get();
        } else {
            return apply;
        }
    }

    public void setSubCommandName(String subCommandName) {
        this.subCommandName = subCommandName;
    }

    /**
     * For text messages this returns whatever setSubCommandName stored, or null if it was never
     * called.
     */
    public String getSubcommandName() {
        if (isSlashCommand()) {
            return commandInteractionEvent.getSubcommandName();
        }

        if (isUserContextCommand()) {
            return this.userContextInteractionEvent.getSubcommandName();
        }

        return subCommandName;
    }

    public boolean isAcknowledged() {
        if (isSlashCommand()) {
            return this.commandInteractionEvent.isAcknowledged();
        }

        if (isUserContextCommand()) {
            return this.userContextInteractionEvent.isAcknowledged();
        }

        return this.acknowledged;
    }

    /**
     * Besides storing the flag, this runs the delete action of the stored reply, if there is one;
     * it does so whatever value is passed, even false.
     */
    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
        if (replyAction != null) {
            DeleteAction deleteAction = replyAction.getDeleteAction();
            if (deleteAction != null) {
                deleteAction.execute();
            }
        }
    }

    /**
     * Records the message that was sent in response, and returns this so calls can be chained.
     */
    public CommandEvent attach(Message sentMessage) {
        this.sentMessage = sentMessage;
        return this;
    }

    public Optional<Message> getSentMessage() {
        return Optional.ofNullable(this.sentMessage);
    }

    public ReplyAction getReplyAction() {
        return this.replyAction;
    }

    public void setReplyAction(ReplyAction replyAction) {
        this.replyAction = replyAction;
    }

    public String getCommandString() {
        if (isSlashCommand()) {
            return this.commandInteractionEvent.getCommandString();
        }

        if (isUserContextCommand()) {
            return this.userContextInteractionEvent.getCommandString();
        }

        // For a text message the prefix is everything before the first space. For example, "!ban
        // bob 7" gives "!ban", and content with no space is used whole.
        String contentRaw = this.messageReceivedEvent.getMessage().getContentRaw();
        String prefix = contentRaw.contains(" ") ? contentRaw.substring(0, contentRaw.indexOf(" ")) : contentRaw;

        // Without an argument builder, the raw message text is returned unchanged.
        if (this.argumentBuilder == null) {
            return contentRaw;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        // Appends each argument as " name: value". For example, arguments user=bob and days=7
        // after "!ban" give "!ban user: bob days: 7".
        for (ProcessedArgument<?> processedArgument : this.argumentBuilder.getProcessedArguments()) {
            sb.append(" ");
            sb.append(processedArgument.getName());
            sb.append(":");
            sb.append(" ");
            sb.append(processedArgument.getValue());
        }
        return sb.toString();
    }

    /**
     * Only slash commands can be deferred, and other sources return unchanged. The flag is set just
     * before the request is queued, before any response. A failed request resets it later, so
     * isDefered can read true for a defer that then fails.
     */
    public CommandEvent deferReply(boolean ephemeral) {
        if (isSlashCommand()) {
            this.defered = true;
            this.commandInteractionEvent.deferReply().setEphemeral(ephemeral).queue(yes -> {
            }, no -> {
                this.defered = false;
                no.printStackTrace();
            });
        }
        return this;
    }

    public boolean isDefered() {
        return this.defered;
    }

    /**
     * Builds a pure red embed titled "Error" with the message as its description, and marks the
     * reply ephemeral.
     */
    public ReplyAction replyError(String message) {
        EmbedBuilder builder = new EmbedBuilder();
        builder.setColor(0xFF0000);
        builder.setTitle("Error");
        builder.setDescription(message);

        return replyEmbeds(builder.build()).setEphemeral(true);
    }
}
