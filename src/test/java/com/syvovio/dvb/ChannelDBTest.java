/*
 * Tests ChannelDB on a store that TestDb.fresh() makes empty before each test. TestDb.ch builds
 * channels from name, service id, logic number and sort id, and names turns results into name
 * arrays for comparison. The tests cover lookups by id, index, sort, transport stream, logic
 * number, service id, frequency and PIDs, plus update, remove and empty. They also cover the SC
 * forms, which leave out logic number -1, and the service-id modulo rule.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.TestDb.ch;
import static com.syvovio.dvb.TestDb.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel store, and the rules of its SC forms and service id modulo. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDBTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        // Because the store is emptied, ids start at 1 in the order channels are added: News is 1,
        // Radio 2, Data 3.
        db = TestDb.fresh();
    }

    @Test
    public void addedChannelsAreFoundByEveryKeyUpdatedRemovedAndEmptied() {
        Channel news = ch("News", 101, 3, Channel.CHAN_SORT_TV);
        news.tsId = 1;
        news.videoPid = 512;
        news.audioPid = 650;
        Channel radio = ch("Radio", 205, 1, Channel.CHAN_SORT_RADIO);
        radio.tsId = 1;
        Channel data = ch("Data", 1101, 2, Channel.CHAN_SORT_UNKNOWN);
        data.tsId = 2;
        data.frequencyKhz = 267000;
        assertEquals(0, db.addChannel(news));
        assertEquals(0, db.addChannel(radio));
        assertEquals(0, db.addChannel(data));

        assertEquals(3, db.getChannelCount());
        Channel one = db.getChannel(1);
        assertEquals("News", one.name);
        assertEquals(101, one.serviceId);
        // News was never given a frequency, so 259000 is the default ch sets.
        assertEquals(259000, one.frequencyKhz);
        // Indexes start at 0, so index 2 is the third channel and index 3 is past the end.
        assertEquals("Data", db.getChannelByIndex(2).name);
        assertNull(db.getChannelByIndex(3));
        assertEquals("Radio", db.getChannelBySortIdAndIndex(Channel.CHAN_SORT_RADIO, 0).name);
        assertEquals("Data", db.getChannelByTsIdAndServiceId(2, 1101).name);
        // Transport stream 1 gives one id and service pair per channel, in add order.
        List<channelIds> ts1 = db.getChannelIdsByTsId(1);
        assertEquals(2, ts1.size());
        assertEquals(2, ts1.get(1).channelId);
        assertEquals(205, ts1.get(1).serviceId);
        assertEquals("Radio", db.getChannelByLogicNo(1).name);
        assertNull(db.getChannelByLogicNo(2)); // only audio/video sort ids
        assertArrayEquals(new String[] {"News"}, names(db.getChannelsByServiceId(101, 0)));
        // With modulo 1000, service ids match when equal modulo 1000: 1101 % 1000 = 101, so Data
        // joins News; modulo 0 asks for an exact match.
        assertArrayEquals(new String[] {"News", "Data"}, names(db.getChannelsByServiceId(101, 1000)));
        // Starting at offset 1 with up to 5 channels skips News, the first row.
        assertArrayEquals(new String[] {"Radio", "Data"}, names(db.getChannels(1, 5)));
        assertArrayEquals(new String[] {"News"}, names(db.getChannels(Channel.CHAN_SORT_TV, 0, 5)));
        assertEquals(3, db.getChannelsAll().length);
        assertArrayEquals(new String[] {"Data", "Radio", "News"}, names(db.getChannelsAll(true, -1)));
        assertArrayEquals(new String[] {"Radio"}, names(db.getChannelsAll(Channel.CHAN_SORT_RADIO)));
        assertArrayEquals(new String[] {"News"}, names(db.getChannelsAll(Channel.CHAN_SORT_TV, true, 1)));
        // Matched by frequency, video PID and audio PID together.
        assertEquals("News", db.getChannelByavId(259000, 512, 650).name);
        assertEquals("Data", db.getAnnounceRefService(267000, 1101).name);

        assertEquals(0, db.updateChannel(2, "name", "Radio 2"));
        assertEquals("Radio 2", db.getChannel(2).name);
        assertEquals(0, db.removeChannel(3));
        assertNull(db.getChannel(3));
        assertEquals(2, db.getChannelCount());
        // An emptied store gives null from getChannelsAll rather than an empty array.
        assertEquals(0, db.emptyChannel());
        assertEquals(0, db.getChannelCount());
        assertNull(db.getChannelsAll());
    }

    @Test
    public void scFormsLeaveOutLogicNoMinusOne() {
        db.addChannel(ch("B", 2, 2, Channel.CHAN_SORT_TV));
        db.addChannel(ch("Hidden", 3, -1, Channel.CHAN_SORT_TV));
        db.addChannel(ch("A", 1, 1, Channel.CHAN_SORT_TV));

        assertEquals(3, db.getChannelCount());
        // The SC count leaves out the channel with logic number -1, but getChannel still finds it
        // by id.
        assertEquals(2, db.getChannelCountSC());
        assertEquals("Hidden", db.getChannel(2).name);
        assertNull(db.getChannelSC(2));
        assertEquals("B", db.getChannelSC(1).name);
        // The SC list follows logic-number order, so A comes before B although B was added first.
        assertArrayEquals(new String[] {"A", "B"}, names(db.getChannelsAllSC()));
        assertArrayEquals(new String[] {"A", "B"}, names(db.getChannelsAllSC(Channel.CHAN_SORT_TV)));
    }

    @Test
    public void serviceIdModuloOtherThanAPowerOfTenGivesNull() {
        db.addChannel(ch("A", 5, 1, Channel.CHAN_SORT_TV));
        db.addChannel(ch("B", 105, 2, Channel.CHAN_SORT_TV));

        // 5 % 100 and 105 % 100 are both 5, so both channels match.
        assertEquals(2, db.getChannelsByServiceId(5, 100).length);
        assertNull(db.getChannelsByServiceId(5, 5));   // below 10
        assertNull(db.getChannelsByServiceId(5, 120)); // a non-zero digit after the first
        assertNull(db.getChannelsByServiceId(5, 300)); // leading digit not 1
    }
}
