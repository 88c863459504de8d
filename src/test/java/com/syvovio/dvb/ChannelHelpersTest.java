/*
 * Tests Channel helpers on a channel read back from the store. setOthPid packs three PIDs into
 * subtitle, and the three getters read them back, each giving 8191 unless the subtitle yields
 * exactly three numbers. getChName chooses name or teletext by the MultLanguage language, and
 * isAVChannel is checked around its sort-id edges.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.TestDb.ch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovio.utils.MultLanguage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel helpers, and extractPid's 8191 cases. */
@RunWith(RobolectricTestRunner.class)
public class ChannelHelpersTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    /**
     * The store is emptied first so the one channel is always id 1; its name is Chinese and its
     * teletext English.
     */
    private Channel stored(String subtitle) {
        Channel c = ch("新闻", 1, 1, Channel.CHAN_SORT_TV);
        c.teletext = "News";
        c.subtitle = subtitle;
        db.emptyChannel();
        db.addChannel(c);
        return db.getChannel(1);
    }

    @Test
    public void pidsNameAndKindReadFromAStoredChannel() {
        Channel c = new Channel();
        c.setOthPid(100, 101, 102);
        // Only the subtitle that setOthPid wrote is copied over, so the PIDs are read after a
        // round trip through the store.
        Channel read = stored(c.subtitle);
        assertEquals(100, read.getVidEcmPid());
        assertEquals(101, read.getAudEcmPid());
        assertEquals(102, read.getPriEsPid());

        // The language is a static setting, set here in turn; the test leaves Chinese set.
        MultLanguage.setLanguageId(MultLanguage.LANGUAGE_ENGLISH);
        assertEquals("News", read.getChName());
        MultLanguage.setLanguageId(MultLanguage.LANGUAGE_CHINESE);
        assertEquals("新闻", read.getChName());

        // AV covers sort ids 1 and 2, 227 to 235, and 249, while the neighbours 0, 3, 226, 236 and
        // 250 are not AV.
        for (int sort : new int[] {1, 2, 227, 235, 249}) {
            read.sortId = sort;
            assertTrue(read.isAVChannel());
        }
        for (int sort : new int[] {0, 3, 226, 236, 250}) {
            read.sortId = sort;
            assertFalse(read.isAVChannel());
        }
    }

    @Test
    public void pidsAre8191WithoutExactlyThreeNumbers() {
        assertEquals(8191, new Channel().getVidEcmPid());               // no subtitle
        assertEquals(8191, stored(null).getAudEcmPid());                 // stored as "null"
        assertEquals(8191, stored("VEpid100#AEpid101").getVidEcmPid());  // two numbers
        assertEquals(8191, stored("VEpid1#AEpid2PESpid3 v4").getPriEsPid()); // four numbers
        Channel dotted = stored("VEpid1.5#AEpid101PESpid102");
        assertEquals(8191, dotted.getVidEcmPid());                       // does not parse
        // Each PID falls back on its own: the video number fails to parse, but the audio one is
        // still read.
        assertEquals(101, dotted.getAudEcmPid());
    }
}
