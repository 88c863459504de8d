/*
 * Runs the library end to end against a local DvbService loaded from the broadcast JSON. It points
 * ZeroMessageQueue at the service's call and callback ports and sets the public path, both before
 * the manager is fetched. It then builds a cable scan from the JSON's carrier frequencies and
 * stores the channels found in ChannelDB. Finally it plays the first stored channel and prints its
 * present EPG event, tuner 0's status and the Novel card's serial and mail titles. The scan helper
 * sets its listener before the parameters, and starts the scan only after the parameters are
 * accepted.
 */
package com.syvovio.dvb.example;

import static java.util.concurrent.TimeUnit.SECONDS;

import com.syvovio.dvb.CA;
import com.syvovio.dvb.CA_Mail_Head;
import com.syvovio.dvb.Channel;
import com.syvovio.dvb.ChannelDB;
import com.syvovio.dvb.DVB;
import com.syvovio.dvb.DVBManager;
import com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_CarrierCab;
import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_Event;
import com.syvovio.dvb.ProtoMessage.DVB_SCAN_EVENT;
import com.syvovio.dvb.ProtoMessage.DVB_SIGNAL_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_Scan;
import com.syvovio.dvb.Scan;
import com.syvovio.dvb.TunerStatus;
import com.syvovio.dvb.ZeroMessageQueue;
import com.syvovio.dvb.stub.DvbService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, with Robolectric as the Android host and the stand-in DVB service from
 * stubs/ as the box: scan, store the channels, play the first, then read its EPG, the tuner and
 * the smart card. Run it with: mvn -B test -Dtest=DvbExample
 */
@RunWith(RobolectricTestRunner.class)
public class DvbExample {

    /**
     * DvbService and the carrier list below both read this one file, so the scan asks for the
     * carriers the service was loaded with.
     */
    private static final String DATA = "stubs/broadcast.json";

    @Test
    public void run() throws Exception {
        DvbService service = new DvbService(DATA);
        // The service runs in this same JVM, so the loopback address and the ports it reports are
        // enough to reach it.
        ZeroMessageQueue.setServiceIpAddr("127.0.0.1");
        ZeroMessageQueue.setServiceCallPort(service.callPort());
        ZeroMessageQueue.setServiceCallbackPort(service.callbackPort());
        // Files.createTempDirectory makes a new directory on every run; the trailing slash is
        // appended here.
        DVB.setPublicPath(Files.createTempDirectory("dvb").toString() + "/");
        DVBManager manager = DVB.getManager();

        DVB_Scan.Builder params = DVB_Scan.newBuilder();
        // The whole file is read as UTF-8 and only its "carriers" array is used; each entry's
        // frequencyKHz becomes one cable (SIGNAL_C) carrier, set through the builder's
        // setFreqencyKHz.
        JSONArray carriers = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8))
                .getJSONArray("carriers");
        for (int i = 0; i < carriers.length(); i++) {
            params.addCarrier(DVB_Carrier.newBuilder().setSignal(DVB_SIGNAL_TYPE.SIGNAL_C)
                    .setCab(DVB_CarrierCab.newBuilder().setFreqencyKHz(carriers.getJSONObject(i).getInt("frequencyKHz"))));
        }
        // The carrier count is the number of per-carrier done events the scan waits for.
        List<Channel> found = scan(manager.getScanInstance(), params.build(), carriers.length());

        ChannelDB db = manager.getChannelDBInstance();
        for (Channel channel : found) {
            db.addChannel(channel);
        }
        // The store is read back rather than printing found; getChannelsAll gives null on an empty
        // store, as ChannelDBTest checks, so the lines below need the scan to have found at least
        // one channel.
        Channel[] stored = db.getChannelsAll();
        System.out.println("channels: " + stored.length);
        for (Channel channel : stored) {
            // The teletext field is printed as the name; ChannelHelpersTest shows getChName
            // returning it when the language is English.
            System.out.println("  " + channel.logicNo + " " + channel.teletext + " (service " + channel.serviceId + ", "
                    + channel.frequencyKhz + " kHz, video " + channel.videoPid + ", audio " + channel.audioPid + ")");
        }

        // The player is prepared before play is called on the same default player.
        manager.getDefaultLivePlayer().prepare();
        System.out.println("play " + stored[0].teletext + ": " + manager.getDefaultLivePlayer().play(stored[0]));
        DVB_EPG_Event present = manager.getEpgInstance().getPfInfo(stored[0]).getPresent();
        // The duration is divided by 60 in integers, so 5430 prints as 90 min.
        System.out.println("now: " + present.getName() + " - " + present.getText() + " (" + present.getDuration() / 60 + " min)");
        // Only tuner index 0 is read.
        TunerStatus status = manager.getTunerInstance().getTunerStatus(0);
        System.out.println("tuner: locked " + status.mbLock + ", level " + status.miSignalLevelValue + ", quality "
                + status.miSignalQuality + ", SNR " + status.miSNR + ", BER " + status.miBitErrorRate);

        CA ca = manager.getCaInstance();
        // Only CA_NOVEL is listed, so the Novel card becomes the current one before its serial and
        // mails are read.
        ca.setType(new ArrayList<DVB_CA_TYPE>(Arrays.asList(DVB_CA_TYPE.CA_NOVEL)));
        System.out.println("card " + ca.getCurType() + ": serial " + ca.getSmartCardSn());
        CA_Mail_Head[] heads = ca.getAllMailHeads();
        // The loop stops at the end of the array or at its first null entry. It also covers a null
        // array: CaTest shows getAllMailHeads returning null with no mail, and null entries after
        // the last mail.
        for (int i = 0; heads != null && i < heads.length && heads[i] != null; i++) {
            System.out.println("  mail: " + heads[i].mCaMailHeadNovel.mTitile);
        }
    }

    /** Scans until every carrier is done; the callback socket may still be connecting at first. */
    private static List<Channel> scan(Scan scan, DVB_Scan params, int carriers) throws InterruptedException {
        // Filled by the listener and cleared at the start of every scan round.
        final List<Channel> found = new ArrayList<Channel>();
        final CountDownLatch done = new CountDownLatch(carriers);
        // Only SCAN_EVENT_CUR_CAR_SCAN_DONE counts: its channels are added and the latch drops by
        // one; every other event is ignored.
        scan.setListener((event, carrier, channels, data) -> {
            if (event == DVB_SCAN_EVENT.SCAN_EVENT_CUR_CAR_SCAN_DONE) {
                found.addAll(channels);
                done.countDown();
            }
        });
        // setScanParams gives non-zero until the service accepts the parameters; it is polled
        // every 50 ms with no retry limit.
        while (scan.setScanParams(params) != 0) {
            Thread.sleep(50);
        }
        // Each round stops any running scan, starts a new one and waits 2 s for the latch to reach
        // zero; if it does not, the round is repeated.
        do {
            found.clear();
            scan.stop();
            scan.start();
        } while (!done.await(2, SECONDS));
        // The scan is stopped once every carrier has reported done.
        scan.stop();
        return found;
    }
}
