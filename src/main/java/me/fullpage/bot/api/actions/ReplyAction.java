/*
 * Sends a reply whose payload is a String, MessageEmbed, MessageCreateData or Modal, along with an
 * optional file, action rows and an ephemeral flag, and picks the send path from the event's type
 * at queue time. Slash-command and other IReplyCallback events reply directly, or send a follow-up
 * through the interaction hook when the attached CommandEvent is deferred. Any other event sends
 * to the stored MessageChannel. Builder calls (addActionRows, addFile, setEphemeral, attach,
 * deleteAfter) only take effect if made before queue, because queue reads the fields when it runs.
 * An attached CommandEvent is marked acknowledged and receives the sent Message.
 */
package me.fullpage.bot.api.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import me.fullpage.bot.api.events.CommandEvent;
import me.fullpage.bot.api.events.MemberReplyEvent;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.callbacks.IModalCallback;
import net.dv8tion.jda.api.interactions.callbacks.IReplyCallback;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.modals.Modal;
import net.dv8tion.jda.api.requests.restaction.MessageCreateAction;
import net.dv8tion.jda.api.requests.restaction.WebhookMessageCreateAction;
import net.dv8tion.jda.api.requests.restaction.interactions.ReplyCallbackAction;
import net.dv8tion.jda.api.utils.FileUpload;
import net.dv8tion.jda.api.utils.messages.MessageCreateData;

/**
 * Class that is instantiated to reply in different types of ways
 */
public class ReplyAction {

	/**
	 * Dispatched by instanceof in queue; any object that is not an IReplyCallback, including null,
	 * falls through to the channel branch.
	 */
	private Object event;
	/**
	 * Only the four payload types named above are handled; any other type sends nothing and calls
	 * neither consumer.
	 */
	private Object message;
	private boolean ephemeral;
	/**
	 * Read only by the channel branch of queue, so interaction replies ignore it.
	 */
	private MessageChannel messageChannel;
	/**
	 * Holds a single file; each addFile or setFile call replaces the previous one.
	 */
	private File file;
	/**
	 * Passed whole to setComponents on every send path, so rows added before queue all appear on
	 * the message.
	 */
	private List<ActionRow> actionRowList = new ArrayList<>();
	/**
	 * Null means unattached; isAttached tests exactly this.
	 */
	private CommandEvent attached;

	/**
	 * Stays null unless deleteAfter or setDeleteAction is called, and then no deletion happens.
	 */
	private DeleteAction deleteAction = null;

	/**
	 * @param event	 The event that this reply is based off of
	 * @param message The message to send
	 * @param messageChannel The channel to send the message to
	 */
	public ReplyAction(Object event, Object message, MessageChannel messageChannel) {
		this.event = event;
		this.message = message;
		this.ephemeral = false;
		this.messageChannel = messageChannel;

	}

	/**
	 *
	 * @param memberReplyEvent The event to reply to
	 * @param message The message to send
	 */
	public ReplyAction(MemberReplyEvent memberReplyEvent, Object message) {
		this.event = memberReplyEvent.getEvent();
		this.message = message;
		this.ephemeral = false;
		this.messageChannel = memberReplyEvent.getChannel();

	}

	/**
	 * Add actionrows to this reply
	 * @param actionRows The actionrows to add
	 */
	public ReplyAction addActionRows(ActionRow... actionRows) {
		// Appends rather than replaces, so two calls with one row each leave two rows.
		actionRowList.addAll(Arrays.asList(actionRows));
		return this;
	}

	/**
	 * Add a file to this reply
	 * @param file The file to add
	 */
	public ReplyAction addFile(File file) {
		this.file = file;
		return this;
	}

	/**
	 * Sets whether this reply is ephemeral or not
	 * @param ephemeral If this reply is ephemeral
	 */
	public ReplyAction setEphemeral(boolean ephemeral) {
		this.ephemeral = ephemeral;
		return this;
	}

	/**
	 * Used after channel and webhook sends, where the Message is available directly, to hand it to
	 * the attached CommandEvent.
	 */
	private Message attach(Message message) {
		if(isAttached()) {
			attached.attach(message);
			attached.setAcknowledged(true);
		}

		return message;
	}

	/**
	 * An interaction reply yields an InteractionHook rather than a Message, so the original
	 * message is fetched here. Acknowledged is set at once, before the fetch, and a failed fetch
	 * reaches the failure consumer even though the reply itself succeeded.
	 */
	private void attach(InteractionHook interactionHook,@Nullable Consumer<? super Message> success, @Nullable Consumer<? super Throwable> failure) {
		if (isAttached()) {
			attached.setAcknowledged(true);
		}
		interactionHook.retrieveOriginal().queue(s -> {
			if (isAttached()) {
				attached.attach(s);
			}
			if (success != null) {
				success.accept(s);
			}
		}, f -> {
			if (failure != null) {
				failure.accept(f);
			}
		});
	}

	/**
	 * Queue up the reply
	 */
	public void queue() {
		// Both consumers null: the result is only used for attaching.
		queue(null, null);
	}

	/**
	 * Queue up the reply
	 * @param success The consumer to run when the action is complete
	 */
	public void queue(@Nullable Consumer<? super Message> success) {
		queue(success, null);
	}

	public void queue(WebhookMessageCreateAction<Message> action, @Nullable Consumer<? super Message> success, @Nullable Consumer<? super Throwable> failure) {
		// setFiles returns the action, so the reassignment keeps the file on the action that is
		// queued.
		if(file != null) action = action.setFiles(FileUpload.fromData(file));
		action.queue(m -> {
			attach(m);
			if(success != null) success.accept(m);
		}, f -> {
			if(failure != null) failure.accept(f);
		});
		// Runs right after the send is queued, without waiting for its success callback.
		if(deleteAction != null) deleteAction.execute();
	}

	/**
	 * Queuing a ReplyCallbackAction yields an InteractionHook, so success is routed through the
	 * hook-based attach overload to obtain a Message.
	 */
	public void queue(ReplyCallbackAction action, @Nullable Consumer<? super Message> success, @Nullable Consumer<? super Throwable> failure) {
		if(file != null) action = action.setFiles(FileUpload.fromData(file));
		action.queue(m -> attach(m, success, failure),
				f -> {
			if(failure != null) failure.accept(f);
		});
		if(deleteAction != null) deleteAction.execute();
	}

	/**
	 * Queue up the reply
	 * @param success The consumer to run when the action is complete
	 * @param failure The consumer to run if the action fails
	 */
	@SuppressWarnings("unchecked")
	public void queue(@Nullable Consumer<? super Message> success, @Nullable Consumer<? super Throwable> failure) {
		// Set before dispatch, so the event counts as acknowledged even when no branch sends
		// anything or an exception is thrown below.
		if(isAttached()) {
			attached.setAcknowledged(true);
		}
		// Checked before the general IReplyCallback branch; its Modal case needs no IModalCallback
		// check.
		if(event instanceof SlashCommandInteractionEvent) {
			if(message instanceof String) {
				// A deferred interaction is already acknowledged, so a second reply() would not be
				// accepted; the hook's sendMessage sends a follow-up and goes to the
				// WebhookMessageCreateAction overload.
				if(isAttached() && attached.isDefered()) {
					queue(((SlashCommandInteractionEvent) event).getHook().sendMessage((String) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
					return;
				}
				queue(((SlashCommandInteractionEvent) event).reply((String) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
			}
			else if(message instanceof MessageEmbed) {
				if(isAttached() && attached.isDefered()) {
					queue(((SlashCommandInteractionEvent) event).getHook().sendMessageEmbeds((MessageEmbed) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
					return;
				}
				queue(((SlashCommandInteractionEvent) event).replyEmbeds((MessageEmbed) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
			}
			else if(message instanceof MessageCreateData) {
				if(isAttached() && attached.isDefered()) {
					queue(((SlashCommandInteractionEvent) event).getHook().sendMessage((MessageCreateData) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
					return;
				}
				queue(((SlashCommandInteractionEvent) event).reply((MessageCreateData) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
			}
			else if(message instanceof Modal){
				((SlashCommandInteractionEvent) event).replyModal((Modal) message).queue();
			}
			// Returns before the deleteAction call at the end; the overloads called above run it
			// themselves, while the Modal path never deletes.
			return;
		}
		else if(event instanceof IReplyCallback) {

			if(message instanceof String) {
				if(isAttached() && attached.isDefered()) {
					queue(((IReplyCallback) event).getHook().sendMessage((String) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
					return;
				}
				queue(((IReplyCallback) event).reply((String) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
			}
			else if(message instanceof MessageEmbed) {
				if(isAttached() && attached.isDefered()) {
					queue(((IReplyCallback) event).getHook().sendMessageEmbeds((MessageEmbed) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
					return;
				}
				queue(((IReplyCallback) event).replyEmbeds((MessageEmbed) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
			}
			else if(message instanceof MessageCreateData) {
				if(isAttached() && attached.isDefered()) {
					queue(((IReplyCallback) event).getHook().sendMessage((MessageCreateData) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
					return;
				}
				queue(((IReplyCallback) event).reply((MessageCreateData) message).setComponents(actionRowList).setEphemeral(ephemeral), success, failure);
			}
			else if(message instanceof Modal){
				// Thrown after the attached event was already marked acknowledged above.
				if(!(event instanceof IModalCallback)) {
					throw new IllegalArgumentException("Event does not implement IModalCallback");
				}
				((IModalCallback) event).replyModal((Modal) message).queue();
			}
			return;
		}
		else {
			if(message instanceof String) {
				MessageCreateAction messageCreateAction = messageChannel.sendMessage((String) message);
				if(file != null) messageCreateAction.setFiles(FileUpload.fromData(file));
				messageCreateAction.setComponents(actionRowList).queue(createSuccess(success), failure);
			}
			else if(message instanceof MessageEmbed) {
				MessageCreateAction messageCreateAction = messageChannel.sendMessageEmbeds((MessageEmbed) message);
				if(file != null) messageCreateAction.setFiles(FileUpload.fromData(file));
				messageCreateAction.setComponents(actionRowList).queue(createSuccess(success), failure);
			}
			else if(message instanceof MessageCreateData) {
				MessageCreateAction messageCreateAction = messageChannel.sendMessage((MessageCreateData) message);
				if(file != null) messageCreateAction.setFiles(FileUpload.fromData(file));
				messageCreateAction.setComponents(actionRowList).queue(createSuccess(success), failure);
			}
			else if(message instanceof Modal) {
				// A modal cannot be shown without an interaction, so a fixed text is sent instead,
				// and the success and failure consumers are never called.
				messageChannel.sendMessage("You must use the slash command for this.").queue();
			}

		}

		// Reached only from the channel branch, because both interaction branches return early.
		if(deleteAction != null) deleteAction.execute();
	}

	/**
	 * Wraps the caller's consumer so the sent Message is attached before the caller sees it; a
	 * null consumer still attaches.
	 */
	private Consumer<? super Message> createSuccess(@Nullable Consumer<? super Message> success) {
		return m -> {
			attach(m);
			if(success != null) success.accept(m);
		};
	}

	/**
	 * Attaches the reply to the command event and registers this reply with it
	 * @param attached the command event
	 * @return this
	 */
	public ReplyAction attach(CommandEvent attached) {
		// Links both ways, unlike setAttached, which sets only this side.
		this.attached = attached;
		attached.setReplyAction(this);
		return this;
	}

	/**
	 * Whether this reply is attached to a command event
	 * @return true if attached
	 */
	public boolean isAttached() {
		return attached != null;
	}

	/**
	 * Deletes the reply after a specified amount of time
	 * @param duration the time to wait
	 * @param unit the time unit of the duration
	 * @return this
	 */
	public ReplyAction deleteAfter(long duration, TimeUnit unit) {
		// Replaces any earlier DeleteAction; it runs once queue sends.
		deleteAction = new DeleteAction(this, duration, unit);
		return this;
	}

	public Object getEvent() {
		return event;
	}

	public Object getMessage() {
		return message;
	}

	public boolean isEphemeral() {
		return ephemeral;
	}

	public MessageChannel getMessageChannel() {
		return messageChannel;
	}

	public File getFile() {
		return file;
	}

	public List<ActionRow> getActionRowList() {
		// Returns the live list, so changes made through it affect the next queue.
		return actionRowList;
	}

	public CommandEvent getAttached() {
		return attached;
	}

	public DeleteAction getDeleteAction() {
		return deleteAction;
	}

	public void setEvent(Object event) {
		this.event = event;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public void setMessageChannel(MessageChannel messageChannel) {
		this.messageChannel = messageChannel;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setActionRowList(List<ActionRow> actionRowList) {
		// Replaces the list; later addActionRows calls append to the list passed in.
		this.actionRowList = actionRowList;
	}

	/**
	 * Does not call setReplyAction on the CommandEvent, so that event won't reference this reply.
	 */
	public void setAttached(CommandEvent attached) {
		this.attached = attached;
	}

	public void setDeleteAction(DeleteAction deleteAction) {
		this.deleteAction = deleteAction;
	}
}
