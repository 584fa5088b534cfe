/*
 * Drives the mod-list handshake through TestHost. A client that registers modguard:mod_list is
 * sent a request as soon as it connects, and its answer decides whether it stays. The tests cover
 * an answer naming unallowed mods, a passing answer, a client without the channel, answers with a
 * bad count, and a client that never answers.
 */
package com.g2806.modguard.checker;

import static com.g2806.modguard.TestHost.SERVER;
import static com.g2806.modguard.TestHost.connect;
import static com.g2806.modguard.TestHost.log;
import static com.g2806.modguard.TestHost.modList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.modguard.TestHost.Player;

import org.junit.jupiter.api.Test;

class ModCheckerTest {

    @Test
    void unauthorizedModsKickWithTheirListWhileAllowedAndFabricModsPass() {
        Player cheater = connect("Cheater", "modguard:mod_list");
        // Connecting alone already produces the request, a packet line with an empty payload.
        assertEquals("packet modguard:mod_list ", cheater.last());
        cheater.send(modList(4, "minecraft", "fabric-api-base", "xray", "freecam"));
        assertTrue(cheater.last().startsWith("disconnect §c§l[ModGuard] Unauthorized Mods Detected!"));
        assertTrue(cheater.last().contains("xray") && cheater.last().contains("freecam"));
        // The kick text names only the unallowed mods, so fabric-api-base passes just as minecraft
        // does.
        assertFalse(cheater.last().contains("fabric-api-base"));
        assertNull(SERVER.method_3760().method_14566("Cheater"));

        Player fair = connect("Fair", "modguard:mod_list");
        // The count 3 matches the three names that follow, so this answer reaches validation and
        // is logged as a pass.
        String logged = log(() -> fair.send(modList(3, "minecraft", "fabric-networking-api-v1", "modguard")));
        assertTrue(logged.contains("Player Fair passed mod validation (3 mods checked)"));
        assertNotNull(SERVER.method_3760().method_14566("Fair"));
    }

    @Test
    void clientWithoutTheModIsKickedAtOnce() {
        Player plain = connect("Plain");
        assertTrue(plain.last().startsWith("disconnect §c§l[ModGuard] Connection Denied!"));
        assertTrue(plain.last().contains("You need the §lModGuard §eclient mod to join this server."));
        assertNull(SERVER.method_3760().method_14566("Plain"));
    }

    @Test
    void invalidModCountIsNotValidated() {
        Player liar = connect("Liar", "modguard:mod_list");
        String logged = log(() -> {
            // -1 is below zero, and 2 claims two names while none follow, so both answers are
            // logged as invalid.
            liar.send(modList(-1));
            liar.send(modList(2));
        });
        assertTrue(logged.contains("Player Liar sent an invalid mod count: -1"));
        assertTrue(logged.contains("Player Liar sent an invalid mod count: 2"));
        assertFalse(logged.contains("passed mod validation"));
        // The client's only line is the request it got on connect, so neither bad answer led to a
        // kick or a new request.
        assertEquals(1, liar.lines().size());
    }

    @Test
    void clientThatNeverAnswersIsKickedAfterTheTimeout() throws InterruptedException {
        long start = System.nanoTime();
        Player silent = connect("Silent", "modguard:mod_list");
        // runTask is given 5000 here, against 0 in TestHost.runTasks. This lets the loop wait for
        // the delayed kick instead of stopping as soon as no task is ready.
        while (!silent.last().startsWith("disconnect") && SERVER.runTask(5000)) {
            // other players' tasks may come first
        }
        assertTrue(silent.last().contains("You need the §lModGuard §eclient mod"));
        // The kick must not arrive earlier than three seconds after connecting.
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);
    }
}
