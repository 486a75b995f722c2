/*
 * Resolves a bare numeric id, or a role mention such as "<@&42>" stripped to "42", to a role of
 * the given guild by id. Any other text gives null.
 */
package me.fullpage.bot.api.args.adapters;

import me.fullpage.bot.api.args.ArgAdapter;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;

public class RoleAdapter extends ArgAdapter<Role> {
    @Override
    public Role adapt(String value, Guild guild) {

        value = cut(value);

        String id = null;

        if (value.matches("\\d+"))
            id = value;

        if (value.startsWith("<@&") && value.endsWith(">"))
            id = value.substring(3, value.length() - 1);

        if (id != null)
            return guild.getRoleById(id);

        return null;
    }

    @Override
    public boolean isCompatible(String value, Guild guild) {
        value = cut(value);

        // Checks against JDA's role mention pattern, not against the two forms adapt accepts.
        return Message.MentionType.ROLE.getPattern().matcher(value).matches();
    }
}
