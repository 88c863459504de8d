/*
 * Tests the JSON object held in a channel's extend string. updateChannelExtendValues merges paired
 * key and value lists into that object. getChannelExtendFieldValue reads a key, and the type of
 * its default (string, long or boolean) picks how the value is read. Channel.getValueFromExtend
 * reads the same object from a loaded channel.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.TestDb.ch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The extend fields, and the rule of the hex and decimal long values. */
@RunWith(RobolectricTestRunner.class)
public class ChannelExtendTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    /**
     * Each test adds exactly one channel to a fresh store, so it always has id 1.
     */
    private void addWithExtend(String extend) {
        Channel c = ch("A", 1, 1, Channel.CHAN_SORT_TV);
        c.extend = extend;
        db.addChannel(c);
    }

    @Test
    public void extendValuesAreMergedAndReadBack() {
        addWithExtend("{\"nit_crc\":\"0x1A2B\",\"bouquet\":\"7\"}");

        // Keys and values pair by position: bouquet goes from 7 to 8, hd is added and nit_crc is
        // kept.
        assertEquals(0, db.updateChannelExtendValues(1, Arrays.asList("bouquet", "hd"), Arrays.asList("8", "true")));
        assertEquals("0x1A2B", db.getChannelExtendFieldValue(1, "nit_crc", "none"));
        assertEquals("none", db.getChannelExtendFieldValue(1, "absent", "none"));
        // A long default makes "8" read as 8L; a boolean default reads "true".
        assertEquals(8L, db.getChannelExtendFieldValue(1, "bouquet", -1L));
        assertTrue(db.getChannelExtendFieldValue(1, "hd", false));
        Channel read = db.getChannel(1);
        assertEquals("8", read.getValueFromExtend("bouquet"));
        assertNull(read.getValueFromExtend("absent"));
    }

    @Test
    public void channelAddedWithoutExtendTakesTheFirstKeys() {
        addWithExtend(null);

        // A null extend takes an object on the first update, and a later update keeps the keys
        // already there.
        assertEquals(0, db.updateChannelExtendValues(1, Arrays.asList("lang"), Arrays.asList("eng")));
        assertEquals("eng", db.getChannelExtendFieldValue(1, "lang", "none"));
        assertEquals(0, db.updateChannelExtendValues(1, Arrays.asList("hd"), Arrays.asList("true")));
        assertEquals("eng", db.getChannel(1).getValueFromExtend("lang"));
    }

    @Test
    public void extendThatIsNoJsonIsKeptAndTheUpdateFails() {
        addWithExtend("bouquet=7");

        // An extend that is not JSON makes the update return -1 and is left unchanged.
        assertEquals(-1, db.updateChannelExtendValues(1, Arrays.asList("hd"), Arrays.asList("true")));
        assertEquals("bouquet=7", db.getChannel(1).extend);
    }

    @Test
    public void longValueReadsHexAndDecimalElseTheDefault() {
        addWithExtend("{\"hex\":\"0x1F\",\"dec\":\"42\",\"badhex\":\"0xZZ\",\"word\":\"4x\",\"empty\":\"\"}");

        // "0x1F" is read as hex, giving 31, and "42" as decimal. A bad hex digit, a word, an empty
        // string or a missing key each give the default.
        assertEquals(31L, db.getChannelExtendFieldValue(1, "hex", -1L));
        assertEquals(42L, db.getChannelExtendFieldValue(1, "dec", -1L));
        assertEquals(-1L, db.getChannelExtendFieldValue(1, "badhex", -1L));
        assertEquals(-1L, db.getChannelExtendFieldValue(1, "word", -1L));
        assertEquals(-1L, db.getChannelExtendFieldValue(1, "empty", -1L));
        assertEquals(-1L, db.getChannelExtendFieldValue(1, "absent", -1L));
    }
}
