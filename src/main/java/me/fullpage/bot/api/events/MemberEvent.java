/*
 * Exposes the guild and member that an event came from.
 */
package me.fullpage.bot.api.events;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;

public interface MemberEvent {

    Guild getGuild();

    Member getMember();

}
