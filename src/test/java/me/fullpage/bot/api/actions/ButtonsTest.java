/*
 * Tests MessageAction and ButtonAction against TestDiscord. Showing a message puts each button on
 * it with its own custom ID, and a click runs only the handler of the matching button. TestWaiter
 * takes the place of the bot's event waiter: it holds waits in a list and fires them synchronously
 * from click, so assertions can follow the click directly. The second test checks which users may
 * click and how recursive decides whether a wait outlives an unknown button ID.
 */
package me.fullpage.bot.api.actions;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.fullpage.bot.api.Loader;
import me.fullpage.bot.api.TestDiscord;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.events.Event;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.utils.data.DataArray;

import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ButtonsTest {

    /** The bot's waiter as the library sees it: keeps each wait until an event meets its condition. */
    static class TestWaiter implements IEventWaiter {
        /**
         * Each wait is stored as event type, action and condition, in that order; the timed
         * variant ignores its timeout.
         */
        private final List<Object[]> waits = new ArrayList<>();

        @Override
        public <T extends Event> void wait(Class<T> eventType, Consumer<T> action, Predicate<T> condition, long timeoutMillis, TimeUnit timeoutUnit, Runnable timeout) {
            wait(eventType, action, condition);
        }

        @Override
        public <T extends Event> void wait(Class<T> eventType, Consumer<T> action, Predicate<T> condition) {
            waits.add(new Object[] {eventType, action, condition});
        }

        @SuppressWarnings("unchecked")
        void fire(Event event) {
            // Loops over a copy because an action may register a new wait during the loop. A
            // matched wait is removed before its action runs, so it fires only once unless it is
            // registered again.
            for (Object[] wait : new ArrayList<>(waits)) {
                if (((Class<?>) wait[0]).isInstance(event) && ((Predicate<Event>) wait[2]).test(event)) {
                    waits.remove(wait);
                    ((Consumer<Event>) wait[1]).accept(event);
                }
            }
        }
    }

    @AutoClose
    private final TestDiscord discord = new TestDiscord();
    private final TestWaiter waiter = new TestWaiter();
    private final List<String> clicked = new ArrayList<>();
    private Loader loader;
    private Message message;
    private ButtonAction yes;
    private ButtonAction no;

    @BeforeEach
    void setUp() throws Exception {
        loader = mock(Loader.class);
        when(loader.getJda()).thenReturn(discord.jda);
        when(loader.getWaiter()).thenReturn(waiter);
        // complete() blocks until the send has finished, so click can later read the stored
        // message by its ID.
        message = discord.channel.sendMessage("choose").complete();
        yes = new ButtonAction(Button.primary("yes", "Yes"), event -> clicked.add("yes:" + event.getUser().getId()));
        no = new ButtonAction(Button.danger("no", "No"), event -> clicked.add("no:" + event.getUser().getId()));
    }

    private void click(String userId, String buttonId) {
        waiter.fire(discord.click(userId, message.getId(), buttonId));
    }

    @Test
    void showPutsTheButtonsOnAndAClickRunsItsHandler() throws Exception {
        new MessageAction<Void>(loader, message, yes, no).show();

        // The buttons arrive asynchronously, so the test polls until the stored message has
        // components before reading them.
        TestDiscord.waitFor(() -> !discord.standIn.getMessage(message.getId()).getArray("components").isEmpty());
        DataArray buttons = discord.standIn.getMessage(message.getId()).getArray("components").getObject(0).getArray("components");
        assertEquals(yes.getId(), buttons.getObject(0).getString("custom_id"));
        assertEquals(no.getId(), buttons.getObject(1).getString("custom_id"));
        assertNotEquals(yes.getId(), no.getId());

        click(TestDiscord.USER, no.getId());
        assertEquals(List.of("no:" + TestDiscord.USER), clicked);
    }

    @Test
    void onlyAllowedUsersClicksRunAndRecursiveWaitsOnUnknownIds() {
        MessageAction<Void> action = new MessageAction<Void>(loader, message, yes, no).addUser(discord.jda.getUserById(TestDiscord.OTHER));
        action.show(false);

        // OTHER was added as a user, and clicks by BOT and USER run no handler.
        click(TestDiscord.BOT, yes.getId());
        click(TestDiscord.USER, yes.getId());
        assertEquals(List.of(), clicked);

        // Without recursive, this click on an unknown ID from an allowed user ends the wait, so
        // the next yes click runs nothing.
        click(TestDiscord.OTHER, "unknown");
        click(TestDiscord.OTHER, yes.getId());
        assertEquals(List.of(), clicked, "without recursive the wait ends at an unknown id");

        // With recursive set, the wait continues past the unknown ID, and the later yes click by
        // OTHER runs its handler.
        action.setRecursive(true);
        action.show(false);
        click(TestDiscord.OTHER, "unknown");
        click(TestDiscord.OTHER, yes.getId());
        assertEquals(List.of("yes:" + TestDiscord.OTHER), clicked);
    }
}
