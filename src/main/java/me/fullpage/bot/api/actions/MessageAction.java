/*
 * Attaches clickable buttons to a message that was already sent and routes each click to the
 * handler of the matching ButtonAction. show writes the buttons into the message, then registers a
 * wait on the loader's event waiter. waitForClick accepts only clicks on this message id from
 * users that pass isAllowed. Configure the allowed lists, recursive, requireGuild and the expiry
 * before show.
 */
package me.fullpage.bot.api.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import me.fullpage.bot.api.Loader;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.middleman.GuildMessageChannel;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.components.ActionRow;

import org.jetbrains.annotations.Nullable;

public class MessageAction<T> {

    private Loader loader;
    private Message message;
    private long messageId;
    private long channelId;

    /**
     * Searched in order on each click; the first button whose id equals the clicked component id
     * wins.
     */
    private List<ButtonAction> buttons;
    private long millisTillExpire;

    protected final List<User> allowedUsers;
    protected final List<Role> allowedRoles;

    /**
     * When true, a click that matches no button registers a new wait; a click that runs a handler
     * never does.
     */
    private boolean recursive;
    /**
     * Allowed roles count in isAllowed only when this is true; otherwise they grant nothing.
     */
    private boolean requireGuild;
    private boolean isFromGuild;

    /**
     * Copies the message id, channel id and guild flag so show can fetch the message again by id.
     * The allowed lists start empty, which lets every non-bot user click.
     */
    public MessageAction(Loader loader, Message message, ButtonAction... buttons) {
        this.loader = loader;
        this.message = message;
        this.messageId = message.getIdLong();
        this.isFromGuild = message.isFromGuild();
        this.channelId = message.getChannel().getIdLong();
        this.buttons = new ArrayList<>(buttons.length);
        Collections.addAll(this.buttons, buttons);
        this.setMillisTillExpire(60000);

        this.allowedUsers = new ArrayList<>();
        this.allowedRoles = new ArrayList<>();

        this.recursive = false;
        this.requireGuild = false;
    }

    /**
     * For guild messages the channel is looked up through JDA and the message is fetched again
     * before its components are replaced with one ActionRow of all buttons. If that channel is not
     * found, it returns without waiting. Outside guilds the held message is edited directly. With
     * addButtons false only the wait is registered.
     */
    public void show(boolean addButtons) {
        if (message == null) return;
        if (addButtons) {
            if (this.isFromGuild) {
                GuildMessageChannel channel = loader.getJda().getChannelById(GuildMessageChannel.class, this.channelId);
                if (channel == null) return;
                channel.retrieveMessageById(this.messageId).queue(message -> message.editMessageComponents(
                        ActionRow.of(
                                buttons.stream()
                                        .map(ButtonAction::getButton)
                                        .collect(Collectors.toList())
                        )
                ).queue());
            } else {
                message.editMessageComponents(
                        ActionRow.of(
                                buttons.stream()
                                        .map(ButtonAction::getButton)
                                        .collect(Collectors.toList())
                        )
                ).queue();
            }
        }
        waitForClick(this.messageId);
    }

    public void show() {
        this.show(true);
    }

    /**
     * The condition runs before the action: the clicker must pass isAllowed and the click must be
     * on messageId. No timeout action is passed, so an expired wait just ends.
     */
    private void waitForClick(long messageId) {
        loader.getWaiter().wait(ButtonInteractionEvent.class, event -> {
            for (ButtonAction button : buttons) {
                if (button.getId().equals(event.getComponentId())) {
                    button.getInteraction().accept(event);
                    return;
                }
            }

            if (!recursive)
                return;

            waitForClick(messageId);
        }, event -> isAllowed(event.getUser(), event.getGuild()) && event.getMessage().getIdLong() == messageId, millisTill(), TimeUnit.MILLISECONDS, null);
    }

    private long millisTill() {
        return this.millisTillExpire;
    }

    /**
     * Bots are always refused. With both lists empty any other user passes, and a listed user
     * passes. Otherwise a role match counts only with requireGuild set and a guild the user
     * belongs to. For example, with requireGuild false and only roles set, every user is refused.
     */
    protected boolean isAllowed(User user, @Nullable Guild guild) {
        if (user.isBot()) return false;
        if (this.allowedUsers.isEmpty() && this.allowedRoles.isEmpty()) return true;
        if (this.allowedUsers.contains(user)) return true;

        return requireGuild && guild != null && guild.isMember(user) &&
                guild.getMember(user).getRoles().stream().anyMatch(this.allowedRoles::contains);
    }

    public MessageAction<T> addUser(User user) {
        this.allowedUsers.add(user);
        return this;
    }

    public MessageAction<T> removeUser(User user) {
        this.allowedUsers.remove(user);
        return this;
    }

    public MessageAction<T> addRole(Role role) {
        this.allowedRoles.add(role);
        return this;
    }

    public MessageAction<T> removeRole(Role role) {
        this.allowedRoles.remove(role);
        return this;
    }

    /**
     * Read when a wait is registered, so a change affects only waits registered afterwards,
     * recursive ones included.
     */
    public void setMillisTillExpire(long millisTillExpire) {
        this.millisTillExpire = millisTillExpire;
    }

    public Loader getLoader() {
        return loader;
    }

    public Message getMessage() {
        return message;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getChannelId() {
        return channelId;
    }

    public List<ButtonAction> getButtons() {
        return buttons;
    }

    public long getMillisTillExpire() {
        return millisTillExpire;
    }

    public List<User> getAllowedUsers() {
        return allowedUsers;
    }

    public List<Role> getAllowedRoles() {
        return allowedRoles;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isRequireGuild() {
        return requireGuild;
    }

    public boolean isFromGuild() {
        return isFromGuild;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * The click handler reads this field when a click arrives, so waits that are already
     * registered use the new list.
     */
    public void setButtons(List<ButtonAction> buttons) {
        this.buttons = buttons;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setRequireGuild(boolean requireGuild) {
        this.requireGuild = requireGuild;
    }

    public void setFromGuild(boolean fromGuild) {
        isFromGuild = fromGuild;
    }
}
