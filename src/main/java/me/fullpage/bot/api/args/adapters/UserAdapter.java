package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.ErrorResponse;

/**
 * Looks users up through the whole JDA instance, not the guild. It tries the cache first, and on a
 * miss the complete() call blocks the calling thread and gives null for an unknown user.
 */
public class UserAdapter extends ArgAdapter<User> {
    @Override
    public User adapt(String value, Guild guild) {

        value = cut(value);

        String id = null;

        if (value.matches("\\d+"))
            id = value;

        // This overrides the bare-digit case. "<@123>" gives "123".
        if (value.matches("<@!?\\d+>"))
            id = value.replaceAll("\\D", "");

        if (id != null) {
            var userById = guild.getJDA().getUserById(id);
            if (userById != null) return userById;

            return guild.getJDA().retrieveUserById(id).onErrorMap(ErrorResponse.UNKNOWN_USER::test, error -> null).complete();
        }

        if (value.contains("#")) {
            var split = value.split("#");
            return guild.getJDA().getUserByTag(split[0] + "#" + split[1]);
        }

        return null;
    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        value = cut(value);

        // Bare IDs need at least 18 digits to pass here, though adapt accepts any digit string.
        if (value.matches("\\d+") && value.length() > 17)
            return true;

        if (value.startsWith("<@") && value.endsWith(">"))
            return true;

        return User.USER_TAG.matcher(value).matches();
    }
}
