package com.syvovio.dvb;

import java.nio.file.Files;

/**
 * Shared setup for the channel store tests. ChannelDB opens its file once per JVM, so the public
 * path is set to a temporary folder once, before the store is first used; each test then starts
 * from four empty tables. The channels table is emptied, so added channels get ids 1, 2, 3...
 */
final class TestDb {
    private static boolean pathSet;

    static ChannelDB fresh() throws Exception {
        if (!pathSet) {
            DVB.setPublicPath(Files.createTempDirectory("dvb") + "/");
            pathSet = true;
        }
        ChannelDB db = DVB.getManager().getChannelDBInstance();
        db.emptyChannel();
        db.emptyNetworkAttribute();
        db.emptyPlayingInfo();
        db.emptyAnnounceInfo();
        return db;
    }

    static Channel ch(String name, int serviceId, int logicNo, int sortId) {
        Channel c = new Channel();
        c.name = name;
        c.serviceId = serviceId;
        c.logicNo = logicNo;
        c.sortId = sortId;
        c.frequencyKhz = 259000;
        return c;
    }

    static String[] names(Channel[] channels) {
        String[] names = new String[channels.length];
        for (int i = 0; i < channels.length; i++) names[i] = channels[i].name;
        return names;
    }
}
