/*
 * Turns a numeric id, a user mention or a name#discriminator tag into a Member of the given guild.
 * isCompatible is only a format check and never looks anything up. So it can accept text that
 * adapt maps to null, and reject short ids that adapt would still resolve.
 */
package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.ErrorResponse;

/**
 * Checks the guild's member cache first. On a cache miss it falls back to
 * retrieveMemberById(...).complete(), which blocks the calling thread and gives null for an unknown
 * member.
 */
public class MemberAdapter extends ArgAdapter<Member> {
    @Override
    public Member adapt(String value, Guild guild) {

        value = cut(value);

        String id = null;

        if (value.matches("\\d+"))
            id = value;

        // Both mention forms keep only their digits, e.g. "<@!123>" gives "123".
        if (value.matches("<@!?\\d+>"))
            id = value.replaceAll("\\D", "");

        if (id != null) {
            var memberById = guild.getMemberById(id);
            if (memberById != null) return memberById;

            return guild.retrieveMemberById(id).onErrorMap(ErrorResponse.UNKNOWN_MEMBER::test, error -> null).complete();
        }

        if (value.contains("#")) {
            // Only the first two pieces are rejoined, so "a#b#c" is looked up as "a#b".
            var split = value.split("#");
            return guild.getMemberByTag(split[0] + "#" + split[1]);
        }

        return null;
    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        value = cut(value);

        // Requires at least 18 digits, so "12345" is rejected here even though adapt would try it
        // as an id.
        if (value.matches("\\d+") && value.length() > 17)
            return true;

        if (value.startsWith("<@") && value.endsWith(">"))
            return true;

        return User.USER_TAG.matcher(value).matches();
    }
}
