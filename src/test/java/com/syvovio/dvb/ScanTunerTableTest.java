package com.syvovio.dvb;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvovio.dvb.ProtoMessage.DVB_CAR_EVENT;
import com.syvovio.dvb.ProtoMessage.DVB_SCAN_EVENT;
import com.syvovio.dvb.ProtoMessage.DVB_Scan;
import com.syvovio.dvb.ProtoMessage.DVB_Table;
import com.syvovio.dvb.ProtoMessage.DVB_TableFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTunerTableTest {

    @Test
    public void scanHandsTheListenerEveryEventAndTheCarriersChannels() throws Exception {
        Scan scan = StandIn.manager().getScanInstance();
        final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();
        // Each listener call is queued as an array of event, carrier, channels and data, so the
        // test thread reads them in arrival order.
        scan.setListener((event, carrier, channels, data) -> heard.add(new Object[] {event, carrier, channels, data}));
        // Of the three carriers, 300000 kHz gives CAR_UNLOCK while the other two each yield a
        // channel list.
        assertEquals(0, scan.setScanParams(DVB_Scan.newBuilder().addCarrier(StandIn.cable(259000))
                .addCarrier(StandIn.cable(300000)).addCarrier(StandIn.cable(267000)).build()));
        assertEquals(0, scan.start());

        List<DVB_SCAN_EVENT> events = new ArrayList<DVB_SCAN_EVENT>();
        List<List<Channel>> found = new ArrayList<List<Channel>>();
        Object nitCarriers = null;
        // Reads until two CUR_CAR_SCAN_DONE events have arrived; a poll that times out returns
        // null, and call[0] then throws instead of hanging.
        while (found.size() < 2) {
            Object[] call = heard.poll(5, SECONDS);
            events.add((DVB_SCAN_EVENT) call[0]);
            if (call[0] == DVB_SCAN_EVENT.SCAN_EVENT_CUR_CAR_SCAN_DONE) {
                @SuppressWarnings("unchecked")
                List<Channel> channels = (List<Channel>) call[2];
                found.add(channels);
            } else if (call[0] == DVB_SCAN_EVENT.SCAN_EVENT_GET_NIT_DONE) {
                nitCarriers = call[3];
            }
        }
        assertEquals(DVB_SCAN_EVENT.SCAN_EVENT_START, events.get(0));
        assertTrue(events.contains(DVB_SCAN_EVENT.SCAN_EVENT_CAR_UNLOCK));
        // The NIT done event's data object equals the Integer 2.
        assertEquals(2, nitCarriers);

        List<Channel> first = found.get(0);
        assertEquals(3, first.size());
        Channel news = first.get(0);
        // name and teletext carry two different texts for the same service.
        assertEquals("新闻综合", news.name);
        assertEquals("News One", news.teletext);
        assertEquals(101, news.serviceId);
        assertEquals(512, news.videoPid);
        assertEquals(650, news.audioPid);
        assertEquals(10, news.audioLevel);
        assertEquals(259000, news.frequencyKhz);
        assertEquals(3, news.modulation);
        // The ECM pids and the primary ES pid are read through getters rather than fields.
        assertEquals(1537, news.getVidEcmPid());
        assertEquals(1538, news.getAudEcmPid());
        assertEquals(700, news.getPriEsPid());
        // extend is a JSON object holding table CRCs as hex strings and timeshift_support as the
        // string false.
        JSONObject extend = new JSONObject(news.extend);
        assertEquals("0x3f1c0a42", extend.getString("PAT-CRC32"));
        assertEquals("0xdeadbeef", extend.getString("PMT-CRC32"));
        assertEquals("0x7d2e9b10", extend.getString("SDT-CRC32"));
        assertEquals("false", extend.getString("timeshift_support"));
        // The second service reports 8191 as its primary ES pid, and the third has video pid 0.
        assertEquals(8191, first.get(1).getPriEsPid());
        assertEquals(0, first.get(2).videoPid);
        // The second list comes from 267000 kHz, since the unlocked 300000 carrier produced none.
        assertEquals("Movie Max", found.get(1).get(0).teletext);
        assertEquals(267000, found.get(1).get(0).frequencyKhz);

        assertEquals(0, scan.stop());
        assertNotEquals(0, scan.stop());
    }

    @Test
    public void tunerLocksOnlyOnTheDataFilesFrequencies() throws Exception {
        Tuner tuner = StandIn.manager().getTunerInstance();
        final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();
        // Only the event and value are kept, so the assertions can compare two-element arrays.
        tuner.setListener((event, value, obj) -> heard.add(new Object[] {event, value}));

        assertEquals(0, tuner.connect(StandIn.cable(259000)));
        // Connecting to 259000 reports a lock change to 1 through the listener.
        assertArrayEquals(new Object[] {DVB_CAR_EVENT.CAR_EVENT_LOCK_CHG, 1}, heard.poll(5, SECONDS));
        assertTrue(tuner.isLock(0));
        TunerStatus status = tuner.getTunerStatus(0);
        assertTrue(status.mbLock);
        assertEquals(68, status.miSignalLevelValue);
        assertEquals(91, status.miSignalQuality);
        assertEquals(33, status.miSNR);
        assertEquals(2, status.miBitErrorRate);
        assertEquals(84, status.miSignalLevelPercent);
        assertEquals(1, status.miIQ);

        assertEquals(0, tuner.disconnect(0));
        assertFalse(tuner.isLock(0));
        // After disconnect, 300000 kHz fails to connect, and the listener hears a lock change to
        // 0.
        assertNotEquals(0, tuner.connect(StandIn.cable(300000)));
        assertArrayEquals(new Object[] {DVB_CAR_EVENT.CAR_EVENT_LOCK_CHG, 0}, heard.poll(5, SECONDS));
        assertFalse(tuner.isLock(0));
        assertFalse(tuner.getTunerStatus(0).mbLock);
        // Cleared so later tests on the same tuner don't feed this queue.
        tuner.setListener(null);
    }

    @Test
    public void tableListenersGetTheFilteredSectionsOfTheTunedCarrier() throws Exception {
        DVBManager manager = StandIn.manager();
        Table table = manager.getTableInstance();
        DVB_TableFilter pat = DVB_TableFilter.newBuilder().setPid(0).setTableId(0).build();
        final BlockingQueue<DVB_Table> heard = new LinkedBlockingQueue<DVB_Table>();
        TableListener listener = (section, obj) -> heard.add(section);
        table.setListener(listener);

        assertEquals(0, manager.getTunerInstance().connect(StandIn.cable(267000)));
        assertEquals(0, table.start_get(pat));
        // The PAT filter, pid 0 and table id 0, on 267000 delivers this 20-byte section.
        assertEquals("00b0110002c100000000e01000c9e100020547e4", hex(heard.poll(5, SECONDS).getSection().toByteArray()));
        assertEquals(0, table.stop_get(pat));
        // Stopping the same filter a second time fails.
        assertNotEquals(0, table.stop_get(pat));

        // The overload taking 77 sends it as the request's magic number.
        assertEquals(0, table.start_get(77, pat));
        assertEquals(77, StandIn.service.lastRequest().getMagicNumber());
        assertEquals(20, heard.poll(5, SECONDS).getSection().size());
        assertEquals(0, table.stop_get(77, pat));

        table.removeListener(listener);
        assertEquals(0, table.start_get(pat));
        // With no listener registered, nothing arrives within 300 ms.
        assertNull(heard.poll(300, MILLISECONDS));
        assertEquals(0, table.stop_get(pat));
        manager.getTunerInstance().disconnect(0);
        // start_get fails once no carrier is tuned.
        assertNotEquals(0, table.start_get(pat));
    }

    @Test
    public void aNullListenerOrOneThatRemovesItselfLeavesTheOthersServed() throws Exception {
        DVBManager manager = StandIn.manager();
        final Table table = manager.getTableInstance();
        DVB_TableFilter pat = DVB_TableFilter.newBuilder().setPid(0).setTableId(0).build();
        final BlockingQueue<DVB_Table> heard = new LinkedBlockingQueue<DVB_Table>();
        TableListener last = (section, obj) -> heard.add(section);
        // A null listener and one that removes itself on its first callback are registered before
        // last. Last still receives a section, so neither of them stops dispatch to it.
        table.setListener(null);
        table.setListener(new TableListener() {
            public void tableCallback(DVB_Table section, Object obj) {
                table.removeListener(this);
            }
        });
        table.setListener(last);

        assertEquals(0, manager.getTunerInstance().connect(StandIn.cable(267000)));
        assertEquals(0, table.start_get(pat));
        assertNotNull(heard.poll(5, SECONDS));
        assertEquals(0, table.stop_get(pat));
        // Removing last and the null listener leaves the shared Table with no listeners from this
        // test.
        table.removeListener(last);
        table.removeListener(null);
        manager.getTunerInstance().disconnect(0);
    }

    /**
     * Formats each byte as two lowercase hex digits; %02x on a Byte treats a negative value as
     * unsigned, so every byte yields exactly two digits.
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
