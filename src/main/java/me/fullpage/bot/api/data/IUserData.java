/*
 * Declares the per-user record: message count and level, ticket creation and closure counts, a
 * ticket ban flag and transcripts, invite join, leave and fake counts with the inviter and joined
 * invite code, and mute state with an end time. Its setters sit beside changed and hasChanged,
 * which mark an edit and report whether one was made. getFolder gives the place where this user's
 * files live.
 */
package me.fullpage.bot.api.data;

import java.io.File;
import java.util.List;

import me.fullpage.bot.api.ticket.TicketTranscript;

public interface IUserData {

    long getIdLong();

    String getId();

    int getMessageCount();

    void setMessageCount(int messageCount);

    /**
     * Takes the step as an argument, so callers choose how much to add instead of passing a new
     * total as setMessageCount does.
     */
    void incrementMessageCount(int amount);

    int getLevel();

    int getTicketCreations();

    void setTicketCreations(int ticketCreations);

    int getTicketClosures();

    void setTicketClosures(int ticketClosures);

    boolean isTicketBanned();

    void setTicketBanned(boolean ticketBanned);

    List<TicketTranscript> getTicketTranscripts();

    int getInviteLeaves();

    void setInviteLeaves(int inviteLeaves);

    int getInviteJoins();

    void setInviteJoins(int inviteJoins);

    int getInviteFakes();

    void setInviteFakes(int inviteFakes);

    /**
     * @return the total invites for this user
     */
    int getInviteTotal();

    String getInviterId();

    void setInviterId(String inviterId);

    String getJoinedInviteCode();

    void setJoinedInviteCode(String joinedInviteCode);

    boolean isMuted();

    void setMuted(boolean muted);

    long getMuteEndMillis();

    void setMuteEndMillis(long muteEndMillis);

    /**
     * Mark this user data as changed
     */
    void changed();

    /**
     * @return true if this user data has changed
     */
    boolean hasChanged();

    /**
     * @return the users data folder
     */
    File getFolder();
}
