package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_PF;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_SCH;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_PVR_RecAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgPvrOtaTest {

    @Test
    public void epgGivesTheServicesEvents() throws Exception {
        EPG epg = StandIn.manager().getEpgInstance();
        DVB_EPG_PF pf = epg.getPfInfo(StandIn.channel(101, 1));
        assertEquals("Morning News", pf.getPresent().getName());
        assertEquals(1781604000L, pf.getPresent().getStartTime());
        assertEquals("Business Hour", pf.getFollowing().getName());

        DVB_EPG_SCH sch = epg.getSchInfo(StandIn.channel(101, 1));
        assertEquals(3, sch.getEventCount());
        assertEquals("Noon Report", sch.getEvent(2).getName());

        // Service 103 has no present/following data and service 102 no schedule, so each lookup
        // returns null rather than an empty message, as does a null channel.
        assertNull(epg.getPfInfo(StandIn.channel(103, 3)));
        assertNull(epg.getSchInfo(StandIn.channel(102, 2)));
        assertNull(epg.getPfInfo(null));
    }

    @Test
    public void recordingStepsFollowTheRecordersState() throws Exception {
        PVR pvr = StandIn.manager().getPvrInstance();
        DVB_PVR_RecAttr attr = DVB_PVR_RecAttr.newBuilder().setFile("/tmp/rec.ts").build();
        // Pausing before any start fails. The calls below walk the recorder's states: start; a
        // second start is refused; resume while recording is refused; pause; a second pause is
        // refused; resume; stop; a second stop is refused.
        assertNotEquals(0, pvr.rec_pause());

        assertEquals(0, pvr.rec_start(StandIn.channel(101, 1), attr));
        // The record attribute reaches the service unchanged inside the PVR part of the request.
        assertEquals("/tmp/rec.ts", StandIn.service.lastRequest().getPvr().getRecAttr().getFile());
        assertNotEquals(0, pvr.rec_start(StandIn.channel(101, 1), attr));
        assertNotEquals(0, pvr.rec_resume());
        assertEquals(0, pvr.rec_pause());
        assertNotEquals(0, pvr.rec_pause());
        assertEquals(0, pvr.rec_resume());
        assertEquals(0, pvr.rec_stop());
        assertNotEquals(0, pvr.rec_stop());
    }

    @Test
    public void otaChecksItsParametersBeforeSending() throws Exception {
        Ota ota = StandIn.manager().getOtaInstance();
        DVB_Carrier carrier = StandIn.cable(259000);
        // Captured so the final assertSame can show that none of the rejected calls sent a
        // request.
        DVB_Message before = StandIn.service.lastRequest();
        assertEquals(-1, ota.startDownload(null, 7001));
        // Each call below returns -1. The rejected inputs are pid 0x1fff, a third argument of 2,
        // an empty path with 1, and a null path with 0.
        assertEquals(-1, ota.startDownload(carrier, 0x1fff));
        assertEquals(-1, ota.startDownload(carrier, 7001, 2));
        assertEquals(-1, ota.startDownload(carrier, 7001, 1, ""));
        assertEquals(-1, ota.startDownload(carrier, 7001, 0, null));
        assertSame(before, StandIn.service.lastRequest());
    }

    @Test
    public void otaDownloadsFromTheCarriersPidAndReportsProgress() throws Exception {
        Ota ota = StandIn.manager().getOtaInstance();
        assertNotEquals(0, ota.startDownload(StandIn.cable(267000), 7001));
        assertNotEquals(0, ota.startDownload(StandIn.cable(259000), 7002));

        // Passing 1 sends the router image path as the first string. The two-argument form sends
        // the default update path and 0 as the second int.
        assertEquals(0, ota.startDownload(StandIn.cable(259000), 7001, 1));
        assertEquals("/mnt/sdcard/router-fw.bin", StandIn.service.lastRequest().getData().getDataString(0));
        assertEquals(0, ota.startDownload(StandIn.cable(259000), 7001));
        assertEquals("/mnt/sdcard/update.zip", StandIn.service.lastRequest().getData().getDataString(0));
        assertEquals(0, StandIn.service.lastRequest().getData().getDataInt(1));

        int[][] progress = {{25, 0}, {50, 0}, {75, 0}, {100, 0}, {100, 25}};
        for (int[] step : progress) {
            OtaStatus status = ota.getStatus();
            assertEquals(step[0], status.miDownloadStatus);
            assertEquals(step[1], status.miSavingStatus);
        }
        assertEquals(0, ota.stopDownload());
        // After stopping, no status is returned, and a second stop fails.
        assertNull(ota.getStatus());
        assertNotEquals(0, ota.stopDownload());
    }
}
