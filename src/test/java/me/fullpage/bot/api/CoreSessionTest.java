/*
 * Checks that Core.getSession throws IllegalStateException until ApiCache holds a session, and
 * then returns that same instance.
 */
package me.fullpage.bot.api;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import org.junit.jupiter.api.Test;

class CoreSessionTest {

    @Test
    void sessionIsAvailableOnlyAfterItIsSet() {
        // The session is static, so it is cleared first in case an earlier test set it.
        ApiCache.setSession(null);
        assertThrows(IllegalStateException.class, Core::getSession);

        Core core = mock(Core.class);
        ApiCache.setSession(core);
        assertSame(core, Core.getSession());
    }
}
