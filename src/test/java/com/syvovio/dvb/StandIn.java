package com.syvovio.dvb;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_CarrierCab;
import com.syvovio.dvb.ProtoMessage.DVB_SIGNAL_TYPE;
import com.syvovio.dvb.stub.DvbService;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the stand-in DVB service from stubs/ once per JVM, on free ports, and points the library
 * at it before the first DVB.getManager(), with a temporary public path.
 */
final class StandIn {

    static DvbService service;

    private StandIn() {
    }

    static synchronized DVBManager manager() throws Exception {
        if (service == null) {
            DVB.setPublicPath(Files.createTempDirectory("dvb").toString() + "/");
            service = new DvbService("stubs/broadcast.json");
            ZeroMessageQueue.setServiceIpAddr("127.0.0.1");
            ZeroMessageQueue.setServiceCallPort(service.callPort());
            ZeroMessageQueue.setServiceCallbackPort(service.callbackPort());
            awaitConnection(DVB.getManager().getTunerInstance());
        }
        return DVB.getManager();
    }

    /** Both sockets connect in the background: wait until a call is answered and an event heard. */
    private static void awaitConnection(Tuner tuner) throws InterruptedException {
        final CountDownLatch heard = new CountDownLatch(1);
        tuner.setListener((event, value, obj) -> heard.countDown());
        long deadline = System.currentTimeMillis() + 10000;
        while (!(tuner.connect(cable(259000)) == 0 && heard.await(200, MILLISECONDS))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        tuner.setListener(null);
        tuner.disconnect(0);
    }

    static DVB_Carrier cable(int frequencyKHz) {
        return DVB_Carrier.newBuilder().setSignal(DVB_SIGNAL_TYPE.SIGNAL_C)
                .setCab(DVB_CarrierCab.newBuilder().setFreqencyKHz(frequencyKHz).setSymbolRateKbps(6875)).build();
    }

    /** A channel as the channel store holds it, on the data file's first carrier. */
    static Channel channel(int serviceId, int logicNo) {
        Channel channel = new Channel();
        channel.name = "service " + serviceId;
        channel.serviceId = serviceId;
        channel.logicNo = logicNo;
        channel.sortId = Channel.CHAN_SORT_TV;
        channel.tsId = 1;
        channel.oriNetworkId = 8;
        channel.frequencyKhz = 259000;
        channel.symbolRateKbps = 6875;
        channel.modulation = 3;
        return channel;
    }
}
