/*
 * Checks where ChannelDB creates chdvb.db. It goes in the folder named by dvb_db_path in
 * ch_config.json under the public path, or in DVB.getStoragePath() when that file is missing,
 * unreadable or malformed. Each case first sets a new temporary public path, then reopen closes
 * and clears the static connection and instance so getChannelDBInstance reads the config again. A
 * folder that cannot be made yields null, and a later call without the config opens the default
 * database and accepts writes.
 */
package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database location. ChannelDB reads ch_config.json only when its singleton is made,
 * so this class runs in a JVM of its own (surefire forks one per test class) and drops the
 * singleton before each opening.
 */
@RunWith(RobolectricTestRunner.class)
public class DbLocationTest {

    /**
     * Gives each opening its own empty folder; the trailing slash matters because the storage path
     * is the public path with "dvb" appended directly.
     */
    private static Path newPublicPath() throws Exception {
        Path pub = Files.createTempDirectory("dvb");
        DVB.setPublicPath(pub + "/");
        return pub;
    }

    private static ChannelDB reopen() throws Exception {
        // Both static fields are cleared so that the next getChannelDBInstance builds a new
        // instance and opens a new connection under the current config.
        for (String name : new String[] {"db", "mo_dbInstance"}) {
            Field field = ChannelDB.class.getDeclaredField(name);
            field.setAccessible(true);
            // Whichever field holds an open SQLiteDatabase is closed before being nulled, so the
            // previous file is released.
            if (field.get(null) instanceof SQLiteDatabase) ((SQLiteDatabase) field.get(null)).close();
            field.set(null, null);
        }
        return DVB.getManager().getChannelDBInstance();
    }

    private static boolean dbIn(String folder) {
        return new File(folder, "chdvb.db").exists();
    }

    @Test
    public void configFileNamesTheDatabaseFolder() throws Exception {
        Path pub = newPublicPath();
        String folder = pub.resolve("custom/db").toString(); // made when missing
        Files.write(pub.resolve("ch_config.json"), ("{\"dvb_db_path\":\"" + folder + "\"}").getBytes());
        assertNotNull(reopen());
        assertTrue(dbIn(folder));
        assertFalse(dbIn(DVB.getStoragePath()));
    }

    @Test
    public void missingUnreadableOrMalformedConfigFallsBackToStoragePath() throws Exception {
        newPublicPath();
        assertNotNull(reopen());
        assertTrue(dbIn(DVB.getStoragePath()));

        Files.createDirectory(newPublicPath().resolve("ch_config.json")); // there, but not readable
        assertNotNull(reopen());
        assertTrue(dbIn(DVB.getStoragePath()));

        // Truncated JSON: the key has no value after it.
        Files.write(newPublicPath().resolve("ch_config.json"), "{\"dvb_db_path\":".getBytes());
        assertNotNull(reopen());
        assertTrue(dbIn(DVB.getStoragePath()));
    }

    @Test
    public void aFolderThatCannotBeMadeFailsAndALaterCallOpens() throws Exception {
        Path pub = newPublicPath();
        String folder = Files.createFile(pub.resolve("plain")) + "/db"; // under a file: not made
        Files.write(pub.resolve("ch_config.json"), ("{\"dvb_db_path\":\"" + folder + "\"}").getBytes());
        // The config names a folder under a plain file, so the folder cannot be made and the
        // opening returns null.
        assertNull(reopen());

        Files.delete(pub.resolve("ch_config.json"));
        // A plain call without reopen opens the database here, so the failed attempt left no
        // instance cached.
        ChannelDB db = DVB.getManager().getChannelDBInstance();
        assertNotNull(db);
        assertEquals(0, db.addChannel(TestDb.ch("A", 1, 1, Channel.CHAN_SORT_TV)));
        assertEquals(1, db.getChannelCount());
        assertTrue(dbIn(DVB.getStoragePath()));
    }
}
