package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDBTest {

    private ChannelDB db;

    @Before
    public void setUp() throws Exception {
        DVB.setPublicPath(Files.createTempDirectory("dvb").toString() + "/");
        db = DVB.getManager().getChannelDBInstance();
        db.emptyChannel();
    }

    private static Channel channel(String name, int serviceId, int logicNo) {
        Channel c = new Channel();
        c.name = name;
        c.serviceId = serviceId;
        c.logicNo = logicNo;
        c.sortId = Channel.CHAN_SORT_TV;
        c.frequencyKhz = 259000;
        return c;
    }

    @Test
    public void addedChannelsAreReadBackByIdAndCounted() {
        assertEquals(0, db.addChannel(channel("News", 101, 1)));
        assertEquals(0, db.addChannel(channel("Sport", 102, 2)));

        assertEquals(2, db.getChannelCount());
        Channel first = db.getChannelByIndex(0);
        Channel byId = db.getChannel(first.chanId);
        assertEquals("News", byId.name);
        assertEquals(101, byId.serviceId);
        assertEquals(259000, byId.frequencyKhz);
        assertEquals("Sport", db.getChannel(first.chanId + 1).name);
    }
}
