/*
 * Checks DVB's static accessors against the manager that StandIn.manager() sets up. Also checks
 * that syncSystemTime reaches the service in both ZeroMessageQueue call modes, sending the flag
 * and offset it is given, or a default offset when none is given.
 */
package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void managerCallsTheConfiguredServiceInBothCallModes() throws Exception {
        DVBManager manager = StandIn.manager();
        assertEquals(manager, DVB.getManager());
        assertEquals("J.04.02.03", DVB.version());
        assertEquals(DVB.getPublicPath() + "dvb", DVB.getStoragePath());
        assertTrue(DVB.getPublicPath().endsWith("/"));

        // Switches to calling on the current thread for one call; the finally restores
        // CALL_NEW_THREAD so later tests don't inherit the mode.
        ZeroMessageQueue.setCallMode(ZeroMessageQueue.CALL_CURENT_THREAD);
        try {
            assertEquals(0, manager.syncSystemTime(false, 3600));
        } finally {
            ZeroMessageQueue.setCallMode(ZeroMessageQueue.CALL_NEW_THREAD);
        }
        assertEquals(0, manager.syncSystemTime(true, -7200));
    }

    @Test
    public void syncSystemTimeSendsFlagAndOffset() throws Exception {
        DVBManager manager = StandIn.manager();
        // With no offset given, the request carries the flag as 1 and an offset of 28800 seconds,
        // which is 8 × 3600.
        assertEquals(0, manager.syncSystemTime(true));
        assertEquals(1, StandIn.service.lastRequest().getData().getDataInt(0));
        assertEquals(28800, StandIn.service.lastRequest().getData().getDataInt(1));

        assertEquals(0, manager.syncSystemTime(false, 3600));
        assertEquals(0, StandIn.service.lastRequest().getData().getDataInt(0));
        assertEquals(3600, StandIn.service.lastRequest().getData().getDataInt(1));
    }
}
