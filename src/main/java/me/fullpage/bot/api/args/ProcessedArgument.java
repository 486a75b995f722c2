/*
 * Wraps one raw command argument with its parsed value, the JDA instance and the guild, and
 * converts that value on demand. The scalar getters all go through getAsString, so the numeric
 * ones parse the text again on every call. The entity getters return the value directly when it
 * already is that entity. Otherwise they hand its text to the matching adapter, calling
 * isCompatible before adapt. Adapter exceptions are caught and turn into null.
 */
package me.fullpage.bot.api.args;

import java.util.logging.Level;

import me.fullpage.bot.api.Core;
import me.fullpage.bot.api.args.adapters.ChannelAdapter;
import me.fullpage.bot.api.args.adapters.MemberAdapter;
import me.fullpage.bot.api.args.adapters.RoleAdapter;
import me.fullpage.bot.api.args.adapters.UserAdapter;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Mentions;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.middleman.MessageChannel;
import net.dv8tion.jda.api.interactions.commands.OptionType;

import org.jetbrains.annotations.NotNull;

public class ProcessedArgument<V> {

    @NotNull
    private final String argument;

    @NotNull
    private final V value;
    /**
     * Used only by getMentions, while guild is also passed to every adapter.
     */
    private final JDA jda;
    private final Guild guild;

    public ProcessedArgument(@NotNull String argument, @NotNull V value, JDA jda, Guild guild) {
        this.argument = argument;
        this.value = value;
        this.jda = jda;
        this.guild = guild;
    }

    @NotNull
    public String getArgument() {
        return argument;
    }

    @NotNull
    public V getValue() {
        return value;
    }

    public String getAsString() {
        return String.valueOf(value);
    }

    /**
     * Parses as a double and then truncates, so "3.7" gives 3. toIntExact throws
     * ArithmeticException once the long leaves int range, and non-numeric text throws
     * NumberFormatException from getAsDouble.
     */
    public Integer getAsInt() {
        return Math.toIntExact(getAsLong());
    }

    /**
     * Truncates toward zero through the double, so "-2.9" gives -2.
     */
    public Long getAsLong() {
        return getAsDouble().longValue();
    }

    public Double getAsDouble() {
        return Double.parseDouble(getAsString());
    }

    /**
     * Only "true", in any case, gives true here; words such as "yes" that BooleanAdapter accepts
     * give false.
     */
    public Boolean getAsBoolean() {
        return Boolean.parseBoolean(getAsString());
    }

    /**
     * Throws StringIndexOutOfBoundsException when the value's text is empty.
     */
    public Character getAsCharacter() {
        return getAsString().charAt(0);
    }

    /**
     * Matches the boxed class exactly, so int.class or Number.class fall through to the
     * IllegalArgumentException.
     */
    public <T> T getAsPrimitive(Class<T> clazz) {
        if (clazz == String.class) return (T) getAsString();
        if (clazz == Integer.class) return (T) getAsInt();
        if (clazz == Long.class) return (T) getAsLong();
        if (clazz == Double.class) return (T) getAsDouble();
        if (clazz == Boolean.class) return (T) getAsBoolean();
        if (clazz == Character.class) return (T) getAsCharacter();

        throw new IllegalArgumentException("Unsupported class: " + clazz.getName());
    }

    public Mentions getMentions() {
        return new MentionExtractor(jda, guild, getAsString());
    }

    public OptionType getType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getName() {
        return getArgument();
    }

    public Message.Attachment getAsAttachment() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A Member value is unwrapped to its User. Any other value is resolved from its text, and null
     * comes back both when the text does not look like a user and when the lookup throws.
     */
    public User getAsUser() {
        if (getValue() instanceof User) return (User) getValue();
        if (getValue() instanceof Member) return ((Member) getValue()).getUser();

        var userAdapter = new UserAdapter();

        var asString = getAsString();

        try {
            if (!userAdapter.isCompatible(asString, guild)) return null;
            return userAdapter.adapt(asString, guild);
        } catch (Exception e) {
            Core.getSession().getLogger().log(Level.WARNING, "Error while trying to adapt user: " + asString, e);
            return null;
        }
    }

    public Member getAsMember() {
        if (getValue() instanceof Member) return (Member) getValue();
        // A User value is converted through the stored guild rather than through the adapter.
        if (getValue() instanceof User) return guild.getMember((User) getValue());

        var memberAdapter = new MemberAdapter();

        var asString = getAsString();

        try {
            if (!memberAdapter.isCompatible(asString, guild)) return null;
            return memberAdapter.adapt(asString, guild);
        } catch (Exception e) {
            Core.getSession().getLogger().log(Level.WARNING, "Error while trying to adapt member: " + asString, e);
            return null;
        }
    }

    public Role getAsRole() {
        if (getValue() instanceof Role) return (Role) getValue();

        var roleAdapter = new RoleAdapter();

        var asString = getAsString();

        try {
            if (!roleAdapter.isCompatible(asString, guild)) return null;
            return roleAdapter.adapt(asString, guild);
        } catch (Exception e) {
            Core.getSession().getLogger().log(Level.WARNING, "Error while trying to adapt role: " + asString, e);
            return null;
        }
    }

    /**
     * Unlike the other entity getters, this one prints a failure to standard error instead of the
     * session logger; the result is still null.
     */
    public MessageChannel getAsChannel() {

        if (getValue() instanceof MessageChannel) return (MessageChannel) getValue();

        var channelAdapter = new ChannelAdapter();

        var asString = getAsString();

        try {
            if (!channelAdapter.isCompatible(asString, guild)) return null;
            return channelAdapter.adapt(asString, guild);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "ProcessedArgument{" +
                "argument='" + argument + '\'' +
                ", value=" + value +
                '}';
    }
}
