/*
 * Checks ChannelDB ordering on a fresh TestDb database. It covers sorting, swapping two rows,
 * resetting logic numbers and updating columns by service id. It also checks that a swap naming an
 * absent id changes no row and leaves no transaction open on the shared connection.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.TestDb.ch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel ordering, and swapping with an id that does not exist. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void sortSwapAndRenumber() {
        db.addChannel(ch("Thirty", 30, 0, Channel.CHAN_SORT_TV));
        db.addChannel(ch("Ten", 10, 0, Channel.CHAN_SORT_TV));
        db.addChannel(ch("Twenty", 20, 0, Channel.CHAN_SORT_TV));

        // The channels were added with service ids 30, 10 and 20. After sorting, ids 1 to 3 hold
        // 10, 20 and 30, so rows are ordered by service id, not by name or by insertion.
        db.sortAllChannels();
        assertEquals("Ten", db.getChannel(1).name);
        assertEquals("Twenty", db.getChannel(2).name);
        assertEquals(30, db.getChannel(3).serviceId);

        // The swap exchanges the contents of ids 1 and 3 and returns 0, while id 2 keeps service
        // 20.
        assertEquals(0, db.swapChannels(1, 3));
        assertEquals("Thirty", db.getChannel(1).name);
        assertEquals(10, db.getChannel(3).serviceId);

        // After the swap, id 1 holds service 30, and the test expects logicNo 30 there.
        db.setLogicNoById();
        assertEquals(30, db.getChannel(1).logicNo);
        // The three overloads write logicNo, a named text column and a named int column of the row
        // with service id 20, which sits at id 2.
        db.updateChannelByServiceId(20, 7);
        db.updateChannelByServiceId(20, "name", "Twenty 2");
        db.updateChannelByServiceId(20, "lock", 1);
        Channel twenty = db.getChannel(2);
        assertEquals(7, twenty.logicNo);
        assertEquals("Twenty 2", twenty.name);
        assertEquals(1, twenty.lock);
    }

    @Test
    public void swapWithMissingIdChangesNothingAndEndsTheTransaction() throws Exception {
        db.addChannel(ch("A", 1, 1, Channel.CHAN_SORT_TV));

        // Both argument orders are tried with the absent id 99; each returns 0 and leaves channel
        // 1 unchanged.
        assertEquals(0, db.swapChannels(1, 99));
        assertEquals(0, db.swapChannels(99, 1));
        assertEquals("A", db.getChannel(1).name);
        // Reads ChannelDB's static db connection by reflection to check that the failed swaps left
        // no transaction open on the shared connection.
        Field shared = ChannelDB.class.getDeclaredField("db");
        shared.setAccessible(true);
        assertFalse(((SQLiteDatabase) shared.get(null)).inTransaction());
    }
}
