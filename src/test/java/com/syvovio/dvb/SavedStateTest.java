/*
 * Checks ChannelDB's saved state on a fresh TestDb database. It covers the single network row
 * written by NIT and BAT saves, and the current and previous playing info. It also covers
 * announcement records, where saving a matching record again updates it instead of adding one.
 * Helpers build records with fixed fields except the ones each case varies.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.TestDb.ch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network attributes, playing info and announcements. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    /**
     * The network id, BAT CRC and extension are fixed; NIT version and CRC, BAT version and
     * bouquet id come from the arguments.
     */
    private static NetworkAttribute network(int nitVersion, String nitCrc, int batVersion, int boquetId) {
        NetworkAttribute n = new NetworkAttribute();
        n.mNitVersion = nitVersion;
        n.mNitCrc32 = nitCrc;
        n.mNetworkId = 4096;
        n.mBatVersion = batVersion;
        n.mBatCrc32 = "0xBA7";
        n.mBoquetId = boquetId;
        n.mExtend1 = "e1";
        return n;
    }

    /**
     * The channel id packs the logic number above bit 16 and the chanId below it. For example,
     * logic 5 and chanId 1 give 5 << 16 | 1 = 327681, which getChannelId and getLogicNumber split
     * back into 1 and 5.
     */
    private static PlayingInfo playing(Channel c) {
        PlayingInfo p = new PlayingInfo();
        p.mFreqKHz = c.frequencyKhz;
        p.mSymbolRate = 6875;
        p.mChannelId = c.logicNo << 16 | c.chanId; // as LivePlayer.play packs it
        return p;
    }

    /**
     * Version and completed flag vary per call; type, frequency and service id are fixed.
     */
    private static AnnounceInfo announce(int version, int completed) {
        AnnounceInfo a = new AnnounceInfo();
        a.mAnnounceVersion = version;
        a.mCompleted = completed;
        a.mType = 1;
        a.mFreqKHz = 259000;
        a.mServiceId = 101;
        return a;
    }

    @Test
    public void networkAttributeIsSavedReadAndEmptied() {
        // With nothing saved yet, the read gives null rather than an empty record.
        assertNull(db.getSavedNetworkAttribute());
        assertEquals(0, db.saveNetworkAttribute(network(3, "0xA1", 4, 7)));

        NetworkAttribute read = db.getSavedNetworkAttribute();
        assertEquals(3, read.mNitVersion);
        assertEquals("0xA1", read.mNitCrc32);
        assertEquals(4096, read.mNetworkId);
        assertEquals(4, read.mBatVersion);
        assertEquals("0xBA7", read.mBatCrc32);
        assertEquals(7, read.mBoquetId);
        assertEquals("e1", read.mExtend1);
        assertEquals(0, db.emptyNetworkAttribute());
        assertNull(db.getSavedNetworkAttribute());
    }

    @Test
    public void networkTableHoldsOneRecord() {
        db.saveNetworkBat(network(3, "0xA1", 4, 7)); // the first save inserts a full row
        // The attribute save overwrites that same row, so the read gives the second record's NIT
        // CRC.
        db.saveNetworkAttribute(network(5, "0xA2", 6, 8));
        assertEquals("0xA2", db.getSavedNetworkAttribute().mNitCrc32);

        db.saveNetworkBat(network(9, "0xA9", 10, 11)); // a BAT save keeps the NIT fields
        NetworkAttribute read = db.getSavedNetworkAttribute();
        assertEquals(5, read.mNitVersion);
        assertEquals("0xA2", read.mNitCrc32);
        // The BAT version and bouquet id, by contrast, take the values of the newer save.
        assertEquals(10, read.mBatVersion);
        assertEquals(11, read.mBoquetId);
    }

    @Test
    public void playingInfoKeepsCurrentAndPreviousChannel() {
        db.addChannel(ch("A", 101, 5, Channel.CHAN_SORT_TV));
        db.addChannel(ch("B", 102, 6, Channel.CHAN_SORT_TV));
        Channel a = db.getChannel(1);
        Channel b = db.getChannel(2);
        // Returns 1 when there is no playing info yet to copy.
        assertEquals(1, db.savePrePlayingInfo()); // nothing played yet

        db.savePlayingInfo(playing(a));
        PlayingInfo current = db.getSavedPlayingInfo();
        assertEquals(1, current.getChannelId());
        assertEquals(5, current.getLogicNumber());
        assertEquals(259000, current.mFreqKHz);
        // Only the current info has been saved, so there is no previous channel yet.
        assertNull(db.getPrePlayingChannel());

        // savePrePlayingInfo must run before savePlayingInfo: it copies the current info into the
        // previous slot, and the next save then replaces the current one.
        assertEquals(0, db.savePrePlayingInfo());
        db.savePlayingInfo(playing(b));
        assertEquals(2, db.getSavedPlayingInfo().getChannelId());
        assertEquals("A", db.getPrePlayingChannel().name);

        // The same order again moves A into current and B into previous.
        db.savePrePlayingInfo();
        db.savePlayingInfo(playing(a));
        assertEquals("B", db.getPrePlayingChannel().name);

        // Emptying clears both the current and the previous info.
        assertEquals(0, db.emptyPlayingInfo());
        assertNull(db.getSavedPlayingInfo());
        assertNull(db.getPrePlayingChannel());
    }

    @Test
    public void resetChannelNumberLeavesNoPreviousChannel() {
        db.addChannel(ch("A", 101, 5, Channel.CHAN_SORT_TV));
        PlayingInfo reset = playing(db.getChannel(1));
        // resetChannelId sets the channel part to -1 but keeps the logic number 5.
        reset.resetChannelId();
        assertEquals(-1, reset.getChannelId());
        assertEquals(5, reset.getLogicNumber());

        db.savePlayingInfo(reset);
        db.savePrePlayingInfo();
        // Copying an info whose channel id is -1 leaves no previous channel.
        assertNull(db.getPrePlayingChannel());
    }

    @Test
    public void announcementsAreSavedReadAndEmptied() {
        assertNull(db.getSavedAnnounceInfo());
        assertEquals(0, db.saveAnnounceInfo(announce(2, 1)));

        List<AnnounceInfo> read = db.getSavedAnnounceInfo();
        assertEquals(1, read.size());
        assertEquals(2, read.get(0).mAnnounceVersion);
        assertEquals(1, read.get(0).mCompleted);
        assertEquals(259000, read.get(0).mFreqKHz);
        assertEquals(101, read.get(0).mServiceId);
        assertEquals(0, db.emptyAnnounceInfo());
        assertNull(db.getSavedAnnounceInfo());
    }

    @Test
    public void savingAStoredAnnouncementUpdatesIt() {
        db.saveAnnounceInfo(announce(2, 0));
        // A second save of an otherwise identical record updates its completed flag, while version
        // 3 adds a second record.
        db.saveAnnounceInfo(announce(2, 1));
        List<AnnounceInfo> read = db.getSavedAnnounceInfo();
        assertEquals(1, read.size());
        assertEquals(1, read.get(0).mCompleted);

        db.saveAnnounceInfo(announce(3, 0));
        assertEquals(2, db.getSavedAnnounceInfo().size());
    }
}
