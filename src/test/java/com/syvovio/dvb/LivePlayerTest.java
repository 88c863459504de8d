package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_PLAYER_STOP_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_PLAYER_SYNC_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_RectSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @Test
    public void playSendsTheChannelAndVolumeAndSavesWhatPlays() throws Exception {
        DVBManager manager = StandIn.manager();
        LivePlayer player = manager.getDefaultLivePlayer();
        Channel news = StandIn.channel(101, 5);
        // chanId and audioLevel are set by hand so the saved playing info and the volume string
        // can be checked against known values.
        news.chanId = 3;
        news.audioLevel = 10;

        assertEquals(0, player.prepare());
        assertEquals(0, player.play(news));
        DVB_Message sent = StandIn.service.lastRequest();
        // With audioLevel 10 on this channel, the first data string is the text VolAdd-2.
        assertEquals("VolAdd-2", sent.getData().getDataString(0));
        assertEquals(101, sent.getPlayer().getChannel().getServiceId());
        assertEquals(259000, sent.getCarrier().getCab().getFreqencyKHz());
        PlayingInfo playing = manager.getChannelDBInstance().getSavedPlayingInfo();
        assertEquals(3, playing.getChannelId());
        assertEquals(5, playing.getLogicNumber());
        assertEquals(259000, playing.mFreqKHz);

        // Announcement playback sends no data block and leaves the saved playing info on channel
        // 3.
        assertEquals(0, player.playAnnounceRef(StandIn.channel(102, 2)));
        assertFalse(StandIn.service.lastRequest().hasData());
        assertEquals(3, manager.getChannelDBInstance().getSavedPlayingInfo().getChannelId());

        // Stop and release each succeed once and fail when repeated; blank still works after stop.
        assertEquals(0, player.stop());
        assertNotEquals(0, player.stop());
        assertEquals(0, player.blank());
        assertEquals(0, player.release());
        assertNotEquals(0, player.release());
    }

    @Test
    public void previousChannelIsTheOnePlayedBefore() throws Exception {
        DVBManager manager = StandIn.manager();
        ChannelDB db = manager.getChannelDBInstance();
        // Emptied first, so channels or playing info from earlier tests can't match logic numbers
        // 5 and 6 or supply a previous channel.
        db.emptyChannel();
        db.emptyPlayingInfo();
        db.addChannel(StandIn.channel(101, 5));
        db.addChannel(StandIn.channel(102, 6));
        // Read back so that chanId carries the id the database assigned.
        Channel first = db.getChannelByLogicNo(5);
        Channel second = db.getChannelByLogicNo(6);

        assertEquals(0, manager.getDefaultLivePlayer().play(first));
        assertEquals(0, manager.getDefaultLivePlayer().play(second));
        assertEquals(second.chanId, db.getSavedPlayingInfo().getChannelId());
        // Playing the second channel makes the first one the previous channel.
        assertEquals(first.chanId, db.getPrePlayingChannel().chanId);
        assertEquals(101, db.getPrePlayingChannel().serviceId);
    }

    @Test
    public void playFailsOffTheCarrierOrOffCable() throws Exception {
        LivePlayer player = StandIn.manager().getDefaultLivePlayer();
        Channel elsewhere = StandIn.channel(201, 4);
        assertNotEquals(0, player.play(elsewhere));

        Channel terrestrial = StandIn.channel(101, 1);
        // With signalType 1 both calls return -1, and the unchanged last request shows nothing was
        // sent.
        terrestrial.signalType = 1;
        DVB_Message before = StandIn.service.lastRequest();
        assertEquals(-1, player.play(terrestrial));
        assertEquals(-1, player.playAnnounceRef(terrestrial));
        assertSame(before, StandIn.service.lastRequest());
    }

    @Test
    public void videoWindowIsReadBackAsSet() throws Exception {
        // Built directly with 1. StandIn.manager() is still called so the service is ready before
        // the window calls, and getSize gives null before any setSize.
        LivePlayer player = new LivePlayer(1);
        StandIn.manager();
        assertNull(player.getSize());

        DVB_RectSize rect = DVB_RectSize.newBuilder().setX(40).setY(30).setWidth(640).setHeight(360).build();
        assertEquals(0, player.setSize(rect));
        assertEquals(rect, player.getSize());
        assertEquals(0, player.hide());
        assertEquals(0, player.show());
    }

    @Test
    public void modesAndOutputsAreKept() throws Exception {
        LivePlayer player = StandIn.manager().getDefaultLivePlayer();
        assertEquals(0, player.setSyncMode(DVB_PLAYER_SYNC_CODE.PLAYER_SYNC_PCR));
        assertEquals(DVB_PLAYER_SYNC_CODE.PLAYER_SYNC_PCR, StandIn.service.lastRequest().getPlayer().getSyncMode());
        assertEquals(0, player.setStopMode(DVB_PLAYER_STOP_CODE.PLAYER_STOP_FREEZE));
        assertEquals(DVB_PLAYER_STOP_CODE.PLAYER_STOP_FREEZE, StandIn.service.lastRequest().getPlayer().getStopMode());

        // The SPDIF mode reads -1 before it is set; both output modes then read back as set.
        assertEquals(-1, player.getSPDIFOutMode());
        assertEquals(0, player.setHDMIOutMode(2));
        assertEquals(0, player.setSPDIFOutMode(1));
        assertEquals(2, player.getHDMIOutMode());
        assertEquals(1, player.getSPDIFOutMode());
    }
}
