/*
 * Wraps either a slash-command OptionMapping or a text-parsed ProcessedArgument behind one
 * accessor API, so command code can read both kinds of input the same way. Each constructor sets
 * one of the two fields and leaves the other null. Every getter tries optionMapping first and
 * otherwise delegates to processedArgument. On the text path, channel accessors go through the
 * private getAsChannel and narrow its result with instanceof. Equality and hashing look only at
 * the option type and name.
 */
package me.fullpage.bot.api.args;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Mentions;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.Channel;
import net.dv8tion.jda.api.entities.channel.ChannelType;
import net.dv8tion.jda.api.entities.channel.concrete.NewsChannel;
import net.dv8tion.jda.api.entities.channel.concrete.StageChannel;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.concrete.ThreadChannel;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;
import net.dv8tion.jda.api.entities.channel.middleman.AudioChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildMessageChannel;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;

/**
 * Lombok generates toString from both fields, so the unused field prints as null.
 */
@lombok.ToString
public class Option {

	/**
	 * Set only by the slash-command constructor. When it is null every accessor falls back to
	 * processedArgument.
	 */
	private final OptionMapping optionMapping;
	private final ProcessedArgument<?> processedArgument;

	public Option(OptionMapping optionMapping) {
		this.optionMapping = optionMapping;
		this.processedArgument = null;
	}

	/**
	 * Builds an Option for text-command input. All getters then reach the argument's own
	 * conversions.
	 */
	public Option(ProcessedArgument<?> processedArgument) {
		this.processedArgument = processedArgument;
		this.optionMapping = null;
	}

	@Nonnull
	public Mentions getMentions() {
		if (optionMapping != null) {
			return optionMapping.getMentions();
		} else {
			return processedArgument.getMentions();
		}
	}

	@Nonnull
	public OptionType getType() {
		if (optionMapping != null) {
			return optionMapping.getType();
		} else {
			return processedArgument.getType();
		}
	}

	@Nonnull
	public String getName() {
		if (optionMapping != null) {
			return optionMapping.getName();
		} else {
			return processedArgument.getArgument();
		}
	}

	@Nonnull
	public Message.Attachment getAsAttachment() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Nonnull
	public String getAsString() {
		if (optionMapping != null) {
			return optionMapping.getAsString();
		} else {
			return processedArgument.getAsString();
		}
	}

	public boolean getAsBoolean() {
		if (optionMapping != null) {
			return optionMapping.getAsBoolean();
		} else {
			return processedArgument.getAsBoolean();
		}
	}

	public long getAsLong() {
		if (optionMapping != null) {
			return optionMapping.getAsLong();
		} else {
			return processedArgument.getAsLong();
		}
	}

	public int getAsInt() {
		if (optionMapping != null) {
			return optionMapping.getAsInt();
		} else {
			return processedArgument.getAsInt();
		}
	}

	public double getAsDouble() {
		if (optionMapping != null) {
			return optionMapping.getAsDouble();
		} else {
			return processedArgument.getAsDouble();
		}
	}

	@Nullable
	public Member getAsMember() {
		if (optionMapping != null) {
			return optionMapping.getAsMember();
		} else {
			return processedArgument.getAsMember();
		}
	}

	@Nonnull
	public User getAsUser() {
		if (optionMapping != null) {
			return optionMapping.getAsUser();
		} else {
			return processedArgument.getAsUser();
		}
	}

	@Nonnull
	public Role getAsRole() {
		if (optionMapping != null) {
			return optionMapping.getAsRole();
		} else {
			return processedArgument.getAsRole();
		}
	}

	/**
	 * On the text path the type is read from the resolved channel, and is UNKNOWN when no channel
	 * resolves.
	 */
	@Nonnull
	public ChannelType getChannelType() {
		if (optionMapping != null) {
			return optionMapping.getChannelType();
		} else {
			Channel asChannel = getAsChannel();
			return asChannel == null ? ChannelType.UNKNOWN : asChannel.getType();
		}
	}

	/**
	 * Unlike the narrower channel getters, this one throws IllegalArgumentException on the text
	 * path when no channel resolves or the channel is not a guild channel.
	 */
	@Nonnull
	public GuildChannel getAsGuildChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel();

		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				throw new IllegalArgumentException("Cannot convert to GuildChannel");
			} else {
				if (asChannel instanceof GuildChannel) {
					return (GuildChannel) asChannel;
				} else {
					throw new IllegalArgumentException("Cannot convert to GuildChannel");
				}
			}
		}
	}

	/**
	 * The null returns for an absent or mismatched channel come from the text path. The slash path
	 * converts the mapping's channel with JDA's union conversion instead of an instanceof check.
	 * The same split applies to the text, news, thread, audio, voice and stage getters below.
	 */
	@Nullable
	public GuildMessageChannel getAsMessageChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asGuildMessageChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof GuildMessageChannel) {
					return (GuildMessageChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	@Nullable
	public TextChannel getAsTextChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asTextChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof TextChannel) {
					return (TextChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	@Nullable
	public NewsChannel getAsNewsChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asNewsChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof NewsChannel) {
					return (NewsChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	@Nullable
	public ThreadChannel getAsThreadChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asThreadChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof ThreadChannel) {
					return (ThreadChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	@Nullable
	public AudioChannel getAsAudioChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asAudioChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof AudioChannel) {
					return (AudioChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	@Nullable
	public VoiceChannel getAsVoiceChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asVoiceChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof VoiceChannel) {
					return (VoiceChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	@Nullable
	public StageChannel getAsStageChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel().asStageChannel();
		} else {
			Channel asChannel = getAsChannel();
			if (asChannel == null) {
				return null;
			} else {
				if (asChannel instanceof StageChannel) {
					return (StageChannel) asChannel;
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Matches equals by hashing only type and name. Two STRING options named "reason" hash alike
	 * even when their values differ.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(getType(), getName());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof Option))
			return false;

		Option data = (Option) obj;
		// Values and source are ignored. A slash option and a text argument with the same type and
		// name compare equal.
		return this.getType() == data.getType() && this.getName().equals(data.getName());
	}

	/**
	 * Shared source for the text-path channel accessors above. It is reached only when
	 * optionMapping is null, except on direct calls with a mapping present.
	 */
	@Nullable
	private Channel getAsChannel() {
		if (optionMapping != null) {
			return optionMapping.getAsChannel();
		} else {
			if (processedArgument == null) {
				System.out.println("processedArgument is null");
			}

			return processedArgument.getAsChannel();
		}
	}
}
