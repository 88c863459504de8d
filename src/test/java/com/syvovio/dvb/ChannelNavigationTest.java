package com.syvovio.dvb;

import static com.syvovio.dvb.TestDb.ch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel navigation, and the rule of skip and wrap-around. */
@RunWith(RobolectricTestRunner.class)
public class ChannelNavigationTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void nextChannelStepsBothWays() {
        db.addChannel(ch("C", 3, 3, Channel.CHAN_SORT_TV)); // id 1
        db.addChannel(ch("A", 1, 1, Channel.CHAN_SORT_TV)); // id 2
        db.addChannel(ch("B", 2, 2, Channel.CHAN_SORT_TV)); // id 3

        // SC: in logic_no order
        assertEquals("B", db.getNextChannelSC(2, 1, false).name);
        assertEquals("A", db.getNextChannelSC(3, -1, false).name);
        assertEquals("A", db.getNextChannelSC(2, 0, true).name);
        // plain: in row order
        assertEquals("A", db.getNextChannel(1, 1, false).name);
        assertEquals("A", db.getNextChannel(3, -1, false).name);
        assertEquals("B", db.getNextChannel(3, 0, false).name);
    }

    @Test
    public void skippedChannelsArePassedAndEndsWrapAround() {
        db.addChannel(ch("A", 1, 1, Channel.CHAN_SORT_TV));        // id 1
        Channel skipped = ch("B", 2, 2, Channel.CHAN_SORT_TV);     // id 2
        skipped.skip = 1;
        db.addChannel(skipped);
        db.addChannel(ch("C", 3, 3, Channel.CHAN_SORT_TV));        // id 3
        db.addChannel(ch("Hidden", 4, -1, Channel.CHAN_SORT_TV));  // id 4
        db.addChannel(ch("Data", 5, 5, Channel.CHAN_SORT_UNKNOWN)); // id 5

        assertEquals("C", db.getNextChannelSC(1, 1, false).name);
        assertEquals("Data", db.getNextChannelSC(3, 1, false).name);
        assertEquals("A", db.getNextChannelSC(3, 1, true).name);   // wraps past a non-AV channel
        assertEquals("Data", db.getNextChannelSC(1, -1, false).name); // wraps to the last
        assertEquals("A", db.getNextChannelSC(5, 1, false).name);    // wraps to the first
        assertNull(db.getNextChannelSC(2, 1, false));                // current one skipped
        assertNull(db.getNextChannelSC(4, 1, false));                // current one without number

        assertEquals("C", db.getNextChannel(1, 1, true).name);
        assertEquals("Hidden", db.getNextChannel(3, 1, true).name);  // logic_no -1 kept here
        assertEquals("Data", db.getNextChannel(1, -1, false).name);
        assertNull(db.getNextChannel(2, 1, false));
    }
}
