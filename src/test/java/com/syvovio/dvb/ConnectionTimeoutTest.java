package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;

import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_RESULT;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zeromq.ZMQ;

/**
 * The connection against a service that answers its second call after the call timeout. The queue connects
 * once per JVM, so this class runs in a JVM of its own (surefire forks one per test class), with a
 * REP socket of its own in place of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTimeoutTest {

    @Test
    public void theCallAfterALateReplyIsAnswered() throws Exception {
        DVB.setPublicPath(Files.createTempDirectory("dvb") + "/");
        ZMQ.Context context = ZMQ.context(1);
        final ZMQ.Socket service = context.socket(ZMQ.REP);
        ZeroMessageQueue.setServiceIpAddr("127.0.0.1");
        ZeroMessageQueue.setServiceCallPort(service.bindToRandomPort("tcp://127.0.0.1"));
        ZeroMessageQueue.setServiceCallbackPort(context.socket(ZMQ.PUB).bindToRandomPort("tcp://127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                for (int calls = 1; ; calls++) {
                    DVB_Message request = DVB_Message.parseFrom(service.recv(0));
                    if (calls == 2) Thread.sleep(ZeroMessageQueue.CALL_TIMEOUT_MS + 1000);
                    service.send(DVB_Message.newBuilder().setCode(request.getCode())
                            .setMagicNumber(request.getMagicNumber()).setResult(DVB_RESULT.RESULT_OK).build().toByteArray(), 0);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();

        DVBManager manager = DVB.getManager();
        long deadline = System.currentTimeMillis() + 10000;
        while (manager.syncSystemTime(true) != 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50); // until the REQ socket has connected and the first call is answered
        }
        assertEquals(-1, manager.syncSystemTime(true));
        assertEquals(0, manager.syncSystemTime(true));
    }
}
