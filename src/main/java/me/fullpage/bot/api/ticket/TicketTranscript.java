/*
 * Exposes a ticket transcript's id, open and close times, text lines and file.
 */
package me.fullpage.bot.api.ticket;

import java.io.File;
import java.util.List;

public interface TicketTranscript {

    long getOpenMillis();

    long getCloseMillis();

    int getId();

    List<String> getTranscriptContent();

    File getFile();
}
