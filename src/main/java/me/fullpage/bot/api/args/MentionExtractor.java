package me.fullpage.bot.api.args;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.IMentionable;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Mentions;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildChannel;
import net.dv8tion.jda.api.entities.emoji.CustomEmoji;
import net.dv8tion.jda.api.entities.emoji.RichCustomEmoji;
import net.dv8tion.jda.api.interactions.commands.SlashCommandReference;

import org.apache.commons.collections4.Bag;
import org.apache.commons.collections4.bag.HashBag;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a Mentions view from plain text instead of from a received message. The constructor scans
 * the text once with the JDA mention patterns. It resolves users through the JDA instance, and
 * members, roles, text channels and custom emojis through the guild. The list getters return the
 * stored lists, the bag getters copy them into HashBags, and the class-filtered and type-filtered
 * methods select from the same lists.
 */
public class MentionExtractor implements Mentions {

    private final boolean mentionsEveryone;
	private final JDA jda;
	private final List<User> users;
	private final List<Member> members;
	private final List<GuildChannel> guildChannels;
	private final List<Role> roles;
	private final List<CustomEmoji> emotes;

	/**
	 * Null or empty text leaves all lists empty. Any other text dereferences guild as soon as a
	 * user, role, channel or emoji mention resolves or is looked up, so guild must then be
	 * non-null.
	 */
	public MentionExtractor(JDA jda, Guild guild, String text) {
		this.jda = jda;
		this.users = new ArrayList<>();
		this.guildChannels = new ArrayList<>();
		this.roles = new ArrayList<>();
		this.emotes = new ArrayList<>();
		this.members = new ArrayList<>();

		if (text == null || text.isEmpty()) {
			this.mentionsEveryone = false;
		} else {
			this.mentionsEveryone = text.contains("@everyone") || text.contains("@here");

			// The id group of each match of the mention pattern is looked up, in text order. Ids
			// that resolve to nothing are skipped. The same applies to roles, channels and emojis
			// below.
			Pattern pattern = Message.MentionType.USER.getPattern();
			// Duplicates are kept. A user mentioned twice appears twice in users, and the bag
			// getters count that user twice.
			for (String s: pattern.matcher(text).results().map(match -> match.group(1)).toList()) {
				if (!s.isEmpty()) {
					User user = jda.getUserById(s);
					if (user != null) {
						users.add(user);

						// A member is added only if the resolved user belongs to the guild.
						// Members can therefore be shorter than users, and positions in the two
						// lists need not line up.
						Member member = guild.getMember(user);
						if (member != null) {
							members.add(member);
						}
					}
				}
			}

			pattern = Message.MentionType.ROLE.getPattern();
			for (String s: pattern.matcher(text).results().map(match -> match.group(1)).toList()) {
				if (!s.isEmpty()) {
					Role role = guild.getRoleById(s);
					if (role != null) {
						roles.add(role);
					}
				}
			}

			pattern = Message.MentionType.CHANNEL.getPattern();
			for (String s: pattern.matcher(text).results().map(match -> match.group(1)).toList()) {
				if (!s.isEmpty()) {
					// Resolves only text channels. Mentions of voice, news or thread channels find
					// nothing here and are skipped.
					TextChannel textChannel = guild.getTextChannelById(s);
					if (textChannel != null) {
						guildChannels.add(textChannel);
					}
				}
			}

			// A custom emoji's id is the second group, after its name.
			pattern = Message.MentionType.EMOJI.getPattern();
			for (String s: pattern.matcher(text).results().map(match -> match.group(2)).toList()) {
				if (!s.isEmpty()) {
					RichCustomEmoji emoji = guild.getEmojiById(s);
					if (emoji != null) {
						emotes.add(emoji);
					}
				}
			}
		}
	}

	@NotNull
	@Override
	public JDA getJDA() {
		return jda;
	}

	@Override
	public boolean mentionsEveryone() {
		return mentionsEveryone;
	}

	@NotNull
	@Override
	public List<User> getUsers() {
		return users;
	}

	/**
	 * Each call builds a new bag, so changing it does not touch the stored list.
	 */
	@NotNull
	@Override
	public Bag<User> getUsersBag() {
		return new HashBag<>(users);
	}

	@NotNull
	@Override
	public List<GuildChannel> getChannels() {
		return guildChannels;
	}

	@NotNull
	@Override
	public Bag<GuildChannel> getChannelsBag() {
		return new HashBag<>(guildChannels);
	}

	/**
	 * Only TextChannel instances are ever stored, so a class unrelated to TextChannel always
	 * yields an empty list. The same holds for the bag variant.
	 */
	@NotNull
	@Override
	public <T extends GuildChannel> List<T> getChannels(@NotNull Class<T> aClass) {
		List<T> channels = new ArrayList<>();

		for (GuildChannel channel: guildChannels) {
			if (aClass.isInstance(channel)) {
				channels.add(aClass.cast(channel));
			}
		}

		return channels;
	}

	@NotNull
	@Override
	public <T extends GuildChannel> Bag<T> getChannelsBag(@NotNull Class<T> aClass) {
		Bag<T> channels = new HashBag<>();

		for (GuildChannel channel: guildChannels) {
			if (aClass.isInstance(channel)) {
				channels.add(aClass.cast(channel));
			}
		}

		return channels;
	}

	@NotNull
	@Override
	public List<Role> getRoles() {
		return roles;
	}

	@NotNull
	@Override
	public Bag<Role> getRolesBag() {
		return new HashBag<>(roles);
	}

	@NotNull
	@Override
	public List<CustomEmoji> getCustomEmojis() {
		return emotes;
	}

	@NotNull
	@Override
	public Bag<CustomEmoji> getCustomEmojisBag() {
		return new HashBag<>(emotes);
	}

	/**
	 * Returns the same list as getCustomEmojis.
	 */
	public List<CustomEmoji> getEmotes() {
		return emotes;
	}

	@NotNull
	@Override
	public List<Member> getMembers() {
		return members;
	}

	@NotNull
	@Override
	public Bag<Member> getMembersBag() {
		return new HashBag<>(members);
	}

	@NotNull
	@Override
	public List<SlashCommandReference> getSlashCommands() {
		return null;
	}

	@NotNull
	@Override
	public Bag<SlashCommandReference> getSlashCommandsBag() {
		return null;
	}

	/**
	 * Results follow the order of the requested types. Asking for a type twice adds its entries
	 * twice, and types without a case here, such as EVERYONE or SLASH_COMMAND, add nothing.
	 */
	@NotNull
	@Override
	public List<IMentionable> getMentions(@NotNull Message.MentionType... mentionTypes) {
		List<IMentionable> mentions = new ArrayList<>();

		for (Message.MentionType mentionType: mentionTypes) {
			switch (mentionType) {
			case USER ->
					mentions.addAll(users);
			case ROLE ->
					mentions.addAll(roles);
			case CHANNEL ->
					mentions.addAll(guildChannels);
			case EMOJI ->
					mentions.addAll(emotes);
			}
		}

		return mentions;
	}

	/**
	 * Uses each list's contains, and so the mentionable's equals. It returns false when no types
	 * are passed or when only unhandled types are passed.
	 */
	@Override
	public boolean isMentioned(@NotNull IMentionable iMentionable, @NotNull Message.MentionType... mentionTypes) {
		for (Message.MentionType mentionType: mentionTypes) {
			switch (mentionType) {
			case USER -> {
				if (users.contains(iMentionable)) {
					return true;
				}
			}
			case ROLE -> {
				if (roles.contains(iMentionable)) {
					return true;
				}
			}
			case CHANNEL -> {
				if (guildChannels.contains(iMentionable)) {
					return true;
				}
			}
			case EMOJI -> {
				if (emotes.contains(iMentionable)) {
					return true;
				}
			}
			}
		}

		return false;
	}
}
