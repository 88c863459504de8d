/*
 * Stores DVB channel data in one SQLite database and answers lookups over it as Channel,
 * NetworkAttribute, PlayingInfo and AnnounceInfo objects. getInstance must run first: it resolves
 * the database folder from an optional JSON config file, opens the database into the static db
 * handle and creates the channels, network, playing and announce tables. Every instance method
 * then works through that shared handle. Channel reads query the full column list and turn each
 * row into a Channel through convertToChannel. Writes either build SQL text with numeric literals
 * and bound text values, or go through ContentValues. The network and playing tables hold a few
 * fixed rows: the first row is the current value, and for playing a second row keeps the previous
 * one.
 */
package com.syvovio.dvb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelDB
 *
 * description:
 *     this class define a sqlite database to store channel related information and a set of sql's operations as internal method,
 *     such as add channel, delete channel, or query channel from database by specified condition. It designed as a singleton, the
 *     getInstance() method make sure there is only one instance of DB.
 *
 */
public class ChannelDB {

    /**
     * Tag for Log output, taken once from DVB.getTag() when the class loads; swapChannels logs
     * under its own literal tag instead.
     */
    private static String TAG = DVB.getTag();

    /**
     * The single instance handed out by getInstance. It is set back to null whenever creating a
     * table fails, so the next getInstance call runs the whole setup again.
     */
    private static ChannelDB mo_dbInstance = null;
    /**
     * Database handle shared by every instance method. The first successful createDbAndTable call
     * opens it, and later calls reuse it and ignore the path they are given. Methods that test it
     * for null return their error value without touching the database.
     */
    private static SQLiteDatabase db = null;
    /**
     * Becomes true only after all four tables were created; getInstance logs a fatal status if an
     * instance exists while this is still false.
     */
    private static boolean mCreated = false;

    /* a configuration file (json) specifying the db-file path */
    private static final String CONFIG_FILE = "ch_config.json";

    /**
     * Key looked up in the config file's JSON object; its string value is taken as the folder that
     * holds the database file.
     */
    private static final String CONFIG_FILE_JSON_DB_PATH = "dvb_db_path";
    /**
     * The public path and the file name are joined with no separator added, so the config file
     * sits inside that folder only if the returned path already ends with one.
     */
    private static String getConfigFilePathName() {
        return DVB.getPublicPath() + CONFIG_FILE;
    }

    /* define db */
    private static String DVB_DB_NAME = "chdvb.db";
    /**
     * Database file name; createDbAndTable joins it to the resolved folder with a slash, so folder
     * "x" yields "x/chdvb.db".
     */
    private static String getDefaultDbFileName() { return DVB_DB_NAME; }

    /**
     * Channel table name; createDbAndTable also compares against it to pick
     * DVB_DB_SQL_CREATE_TABLE.
     */
    private static final String  DVB_DB_TABLE_CHANNELS = "channels";
    private static String getDefaultDbTableName() { return DVB_DB_TABLE_CHANNELS; }
    /**
     * Primary key column, used in the where clauses that select, delete, update and swap single
     * channels.
     */
    private final String DVB_DB_TABLE_CHANNELS_PRIMARY_KEY = "id";
    /**
     * Channel number column; the SC methods leave out rows whose value is -1 and order their
     * results by it.
     */
    private final String DVB_DB_TABLE_CHANNELS_LOGIC_NO = "logic_no";
    /**
     * Network table name; the network methods treat the first row as the saved network record.
     */
    private static final String DVB_DB_TABLE_NETWORK = "network";
    /**
     * Extra selection appended after an existing condition, which is why it starts with " and ".
     * It keeps rows whose sort_id is 1, 2 or 249, or lies from 227 to 235 inclusive, so 235 is
     * kept and 236 is dropped.
     */
    private static final String AVChannelType = " and (sort_id=1 or sort_id=2 or sort_id=249 or (sort_id>=227 and sort_id<=235))";
    /**
     * Same shape as AVChannelType but without sort_id 2.
     */
    private static final String VidChannelType = " and (sort_id=1 or sort_id=249 or (sort_id>=227 and sort_id<=235))";
    private static String getDefaultDbNetworkTableName() { return DVB_DB_TABLE_NETWORK; }
    /**
     * Playing table name; the first row is the current tuning and channel, the second the previous
     * one.
     */
    private static final String  DVB_DB_TABLE_PLAYING = "playing";
    private static String getDefaultPlayingTableName() { return DVB_DB_TABLE_PLAYING; }
    /**
     * Announce table name; saveAnnounceInfo keeps one row per distinct announcement.
     */
    private static final String  DVB_DB_TABLE_ANNOUNCE = "announce";
    private static String getDefaultAnnounceTableName() { return DVB_DB_TABLE_ANNOUNCE; }

    /**
     * Column list appended to "CREATE TABLE IF NOT EXISTS channels". Because id is an INTEGER
     * PRIMARY KEY with ON CONFLICT REPLACE, an insert that carries an existing id replaces that
     * row, while an insert without id gets a fresh one. video_pid and audio_pid fall back to 8191
     * only when an insert leaves them out.
     */
    private static final String DVB_DB_SQL_CREATE_TABLE = "( "
            + "[id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE,"
            + "[name] VARCHAR(64), [service_id] INTEGER, [logic_no] INTEGER, "
            + "[sort_id] INTEGER, [video_pid] INTEGER DEFAULT 8191, [video_stream_type] INTEGER,"
            + "[audio_pid] INTEGER DEFAULT 8191,[audio_stream_type] INTEGER, [audio_mode] INTEGER, [audio_level] INTEGER, "
            + "[pmt_pid] INTEGER, [pcr_pid] INTEGER, [resource_code] VARCHAR, [logo] VARCHAR, [is_ttv] VARCHAR, [is_btv] VARCHAR, [ts_id] INTEGER, "
            + "[ori_network_id] INTEGER, [signal_type] INTEGER, [frequency_khz] INTEGER, [symbol_rate_kbps] INTEGER, "
            + "[modulation] INTEGER, [spectrum] INTEGER, [bandwidth_mhz] INTEGER, "
            + "[teletext] VARCHAR, [subtitle] VARCHAR, [favorite] INTEGER, [skip] INTEGER, [lock] INTEGER, "
            + "[carrier_ex_cable] VARCHAR, [carrier_ex_ter] VARCHAR, [carrier_ex_sat] VARCHAR, [extend] VARCHAR)";

    /**
     * Full projection used by the channel queries. It is passed as a one-element array, and the
     * query builder writes it into the SELECT unchanged, so SQLite still sees every column. Its
     * order follows the table definition, but convertToChannel looks columns up by name, so order
     * does not matter there.
     */
    private final String DVB_DB_TABLE_COL = "id,name,service_id,logic_no,sort_id," +
                                                           "video_pid, video_stream_type," +
                                                           "audio_pid,audio_stream_type,audio_mode, audio_level, " +
                                                           "pmt_pid, pcr_pid, resource_code, logo, is_ttv, is_btv, ts_id, " +
                                                           "ori_network_id,signal_type,frequency_khz,symbol_rate_kbps,modulation,spectrum,bandwidth_mhz," +
                                                           "teletext,subtitle,favorite,skip,lock," +
                                                           "carrier_ex_cable,carrier_ex_ter,carrier_ex_sat,extend";
    /**
     * Insert column list without id, so SQLite assigns the key. The value list in addChannel must
     * follow this order exactly, one value for each of the 33 names.
     */
    private final String DVB_DB_TABLE_INSERT_COL = "name,service_id,logic_no,sort_id," +
                                                           "video_pid,video_stream_type," +
                                                           "audio_pid,audio_stream_type,audio_mode,audio_level," +
                                                           "pmt_pid,pcr_pid,resource_code, logo, is_ttv, is_btv, ts_id," +
                                                           "ori_network_id,signal_type,frequency_khz,symbol_rate_kbps,modulation,spectrum,bandwidth_mhz," +
                                                           "teletext,subtitle,favorite,skip,lock," +
                                                           "carrier_ex_cable,carrier_ex_ter,carrier_ex_sat,extend";

    /**
     * Network table definition. bat_version and boquet_id have TEXT affinity, so integers written
     * there are stored as text, and getInt turns numeric text such as "7" back into 7 when
     * getSavedNetworkAttribute reads it.
     */
    private final static String DVB_DB_SQL_CREATE_NETWORK_TABLE = "( "
            + "[id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE,"
            + "[nit_version] INTEGER,[network_id] INTEGER,[nit_crc32] VARCHAR,[bat_version] VARCHAR,[bat_crc] VARCHAR,"
            + "[boquet_id] VARCHAR,"
            + "[extend_1] VARCHAR,[extend_2] VARCHAR,[extend_3] VARCHAR,[extend_4] VARCHAR"  
            + ")";

    /**
     * Projection for network queries, passed as a one-element array in the same way as
     * DVB_DB_TABLE_COL.
     */
    private final String DVB_DB_NETWORK_TABLE_COL = "id,nit_version,network_id,nit_crc32,"
            + "bat_version,bat_crc,"
            + "boquet_id,extend_1,extend_2,extend_3,extend_4";
    
    /**
     * Insert columns without id; saveNetworkBat and saveNetworkAttribute list their ten values in
     * this order.
     */
    private final String DVB_DB_NETWORK_INSERT_COL = "nit_version,network_id,nit_crc32,"
            + "bat_version,bat_crc,"
            + "boquet_id,extend_1,extend_2,extend_3,extend_4";

    /**
     * Playing table definition, one row per saved tuning: frequency, symbol rate, modulation,
     * spectrum and the stored channel_id value.
     */
    private static final String DVB_DB_SQL_CREATE_PLAYING_TABLE = "( "
            + "[id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE,"
            + "[frequency_khz] INTEGER, [symbol_rate_kbps] INTEGER, [modulation] INTEGER, "
            + "[spectrum] INTEGER, [channel_id] INTEGER)";

    /**
     * Projection for the playing queries; the insert list below leaves out id so each insert gets
     * a new key.
     */
    private final String DVB_DB_PLAYING_TABLE_COL     = "id,frequency_khz,symbol_rate_kbps,modulation,spectrum,channel_id";
    private final String DVB_DB_TABLE_PLAYING_INSERT_COL = "frequency_khz,symbol_rate_kbps,modulation,spectrum,channel_id";

    /**
     * Announce table definition; saveAnnounceInfo identifies a row by every column except id and
     * completed.
     */
    private static final String DVB_DB_SQL_CREATE_ANNOUNCE_TABLE = "( "
            + "[id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE,"
            + "[announce_version] INTEGER, [completed] INTEGER, [type] INTEGER, "
            + "[reference_type] INTEGER, [freq_khz] INTEGER, [org_net_id] INTEGER, [service_id] INTEGER)";

    /**
     * Projection and insert list for the announce table, the insert list again without id.
     */
    private final String DVB_DB_ANNOUNCE_TABLE_COL     = "id,announce_version,completed,type,reference_type,freq_khz,org_net_id,service_id";
    private final String DVB_DB_TABLE_ANNOUNCE_INSERT_COL = "announce_version,completed,type,reference_type,freq_khz,org_net_id,service_id";

    
    /**
     * Returns true when the path already exists, even if it is a regular file rather than a
     * folder, or when mkdirs creates it along with any missing parents; false only when creation
     * fails.
     */
    private static boolean ensureFolderExists(String strFolder)
    {
        File file = new File(strFolder);
        if (!file.exists())
        {
            if (file.mkdirs())
            {
                return true;
            }
            else
                return false;
        }
        return true;
    }

    /**
     * True for any existing path, whether file or folder.
     */
    private static boolean isFileExists(String strFile)
    {
        File file = new File(strFile);
        if (!file.exists())
        {
            return false;
        }
        return true;
    }

    /**
     * Picks the database folder. With no config file, or when the file cannot be read, the storage
     * path is used. Otherwise the text is parsed as JSON and the value under dvb_db_path is taken
     * as it stands. A parse error, or a missing key (which makes getString throw), also falls back
     * to the storage path.
     */
    private static String getConfigPath() {
        String dbPath = null;

        if (!isFileExists(getConfigFilePathName())) {
            dbPath = DVB.getStoragePath();
        } else {
            // readFile gives null for a missing file or a read error, and the else branch below
            // then falls back to the storage path.
            String json = readFile(getConfigFilePathName());
            if (null != json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    dbPath = jsonObject.getString(CONFIG_FILE_JSON_DB_PATH);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dbPath = DVB.getStoragePath();
                }
            }
            else
                dbPath = DVB.getStoragePath();
        }

        return dbPath;
    }

    /**
     * Reads a whole file as UTF-8 text one character at a time through a buffered reader. The
     * content is returned only once the end of the file is reached; a missing file or an I/O error
     * is printed and gives null.
     */
    private static String readFile(String file) {
        Log.i(TAG, "readFile..." + file);
        File fileInfo = new File(file);
        StringBuilder content = new StringBuilder();
        try {   
            InputStream inputStream = new FileInputStream(fileInfo);

            try {
                InputStreamReader inputReader = new InputStreamReader(inputStream , "utf-8");

                BufferedReader bufReader = new BufferedReader(inputReader);

                try {
                    int c;
                    // read returns -1 at the end of input, which ends the loop; any other value is
                    // one decoded char.
                    while ((c = bufReader.read()) > -1) {
                        content.append((char)c);
                    }   
                    bufReader.close();
                    inputReader.close();
                    inputStream.close();

                    return content.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }   
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }   
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a Channel from the row the cursor currently points at, so the caller must have moved
     * it onto a row first. Columns are found by name, so any projection order works. A column that
     * is absent leaves that field as the new Channel holds it. An SQL NULL reads as 0 for int
     * fields and as null for String fields.
     */
    private static Channel convertToChannel(Cursor cur) {
        Channel channel = new Channel();
        int index = 0;
        index = cur.getColumnIndex("id");
        if (index >= 0) {
            channel.chanId = cur.getInt(index);
        }

        index = cur.getColumnIndex("name");
        if (index >= 0) {
            channel.name = cur.getString(index);
        }

        index = cur.getColumnIndex("service_id");
        if (index >= 0) {
            channel.serviceId = cur.getInt(index);
        }

        index = cur.getColumnIndex("logic_no");
        if (index >= 0) {
            channel.logicNo = cur.getInt(index);
        }

        index = cur.getColumnIndex("sort_id");
        if (index >= 0) {
            channel.sortId = cur.getInt(index);
        }

        index = cur.getColumnIndex("video_pid");
        if (index >= 0) {
            channel.videoPid = cur.getInt(index);
        }

        index = cur.getColumnIndex("video_stream_type");
        if (index >= 0) {
            channel.videoStreamType = cur.getInt(index);
        }

        index = cur.getColumnIndex("audio_pid");
        if (index >= 0) {
            channel.audioPid = cur.getInt(index);
        }

        // audio_stream_type, audio_mode and audio_level are read without the index check, so the
        // cursor must include these columns; every caller in this class projects the full column
        // list.
        index = cur.getColumnIndex("audio_stream_type");
	channel.audioStreamType = cur.getInt(index);
	
	index =  cur.getColumnIndex("audio_mode");
        channel.audioMode = cur.getInt(index);

        index =  cur.getColumnIndex("audio_level");
        channel.audioLevel = cur.getInt(index);


        index = cur.getColumnIndex("pmt_pid");
        if (index >= 0) {
            channel.pmtPid = cur.getInt(index);
        }

        index = cur.getColumnIndex("pcr_pid");
        if (index >= 0) {
            channel.pcrPid = cur.getInt(index);
        }

        index = cur.getColumnIndex("resource_code");
        if (index >= 0) {
            channel.resource_code = cur.getString(index);
        }

        index = cur.getColumnIndex("logo");
        if (index >= 0) {
            channel.logo = cur.getString(index);
        }
        
        index = cur.getColumnIndex("is_ttv");
        if (index >= 0) {
            channel.is_ttv = cur.getString(index);
        }
        
        index = cur.getColumnIndex("is_btv");
        if (index >= 0) {
            channel.is_btv = cur.getString(index);
        }

        // ts_id is likewise read without a check and must be in the projection.
        index = cur.getColumnIndex("ts_id");
	channel.tsId = cur.getInt(index);
	
	index = cur.getColumnIndex("ori_network_id");
        if (index >= 0) {
            channel.oriNetworkId = cur.getInt(index);
        }

        index = cur.getColumnIndex("signal_type");
        if (index >= 0) {
            channel.signalType = cur.getInt(index);
        }

        index = cur.getColumnIndex("frequency_khz");
        if (index >= 0) {
            channel.frequencyKhz = cur.getInt(index);
        }

        index = cur.getColumnIndex("symbol_rate_kbps");
        if (index >= 0) {
            channel.symbolRateKbps = cur.getInt(index);
        }

        index = cur.getColumnIndex("modulation");
        if (index >= 0) {
            channel.modulation = cur.getInt(index);
        }

        index = cur.getColumnIndex("spectrum");
        if (index >= 0) {
            channel.spectrum = cur.getInt(index);
        }

        index = cur.getColumnIndex("bandwidth_mhz");
        if (index >= 0) {
            channel.bandwidthMhz = cur.getInt(index);
        }

        index = cur.getColumnIndex("teletext");
        if (index >= 0) {
            channel.teletext = cur.getString(index);
        }

        index = cur.getColumnIndex("subtitle");
        if (index >= 0) {
            channel.subtitle = cur.getString(index);
        }

        index = cur.getColumnIndex("favorite");
        if (index >= 0) {
            channel.favorite = cur.getInt(index);
        }

        index = cur.getColumnIndex("skip");
        if (index >= 0) {
            channel.skip = cur.getInt(index);
        }

        index = cur.getColumnIndex("lock");
        if (index >= 0) {
            channel.lock = cur.getInt(index);
        }

        index = cur.getColumnIndex("carrier_ex_cable");
        if (index >= 0) {
            channel.carrierCabelEx = cur.getString(index);
        }

        index = cur.getColumnIndex("carrier_ex_ter");
        if (index >= 0) {
            channel.carrierTerlEx = cur.getString(index);
        }

        index = cur.getColumnIndex("carrier_ex_sat");
        if (index >= 0) {
            channel.carrierSatEx = cur.getString(index);
        }

        index = cur.getColumnIndex("extend");
        if (index >= 0) {
            channel.extend = cur.getString(index);
        }

        return channel;
    }

    /**
     * Returns 0 on success and 1 on failure. The folder is checked on every call, but the database
     * is opened only while the static handle is null, so later calls reuse the first handle
     * whatever path they receive. The table name selects one of four CREATE statements; a name
     * matching none of them runs no SQL and still reports 0.
     */
    private static int createDbAndTable(String path, String dbFileName, String tableName)
    {
        int result = 0;
        // Example: folder "x" and file "chdvb.db" give "x/chdvb.db".
        String pathAndFile = path + "/" + dbFileName;

        if (false == ensureFolderExists(path)) {
            Log.e(TAG, "db file path not exist, path: " + path);
            return 1;
        }

        // Only the first call that gets this far opens the file; the handle then stays set for the
        // life of the class.
        if (null == db) {
            // up to three attempts to open the database
            for (int i = 0; i < 3; i++) {
                // Each attempt either breaks out with an open handle or, after an exception,
                // sleeps one second before the next try. A null return without an exception
                // retries at once. After three failures db stays null and the check below returns
                // 1.
                try {
                    db = SQLiteDatabase.openOrCreateDatabase(pathAndFile, null);
                    if (null == db) {
                        Log.e(TAG, "openOrCreateDatabase error.");
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "create database error.sleep " + 1000 + "ms and retry");
                    try {
                        // An interrupt only cuts the pause short; the loop carries on with the
                        // next attempt.
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }

        if (null == db) {
            return 1;
        } else {
            // IF NOT EXISTS makes these statements idempotent, so running setup again against an
            // existing file keeps its data.
            String SQL_CREATE = "CREATE TABLE IF NOT EXISTS ";

            try {
                if (true == tableName.equals(DVB_DB_TABLE_CHANNELS))
                    db.execSQL(SQL_CREATE + tableName + DVB_DB_SQL_CREATE_TABLE);
                else if (true == tableName.equals(DVB_DB_TABLE_NETWORK))
                    db.execSQL(SQL_CREATE + tableName + DVB_DB_SQL_CREATE_NETWORK_TABLE);
                else if (true == tableName.equals(DVB_DB_TABLE_PLAYING))
                    db.execSQL(SQL_CREATE + tableName + DVB_DB_SQL_CREATE_PLAYING_TABLE);
                else if (true == tableName.equals(DVB_DB_TABLE_ANNOUNCE))
                    db.execSQL(SQL_CREATE + tableName + DVB_DB_SQL_CREATE_ANNOUNCE_TABLE);

                result = 0;
            } catch (SQLException e) {
                Log.e(TAG, "create table error.");
                result = 1;
            }
        }

        return result;
    }

    /**
     * get instance of channel db
     *
     * @return null if failure, return a ChannelDB object otherwise.
     */
    protected static ChannelDB getInstance() {
 	// On the first call this creates the instance, resolves the folder and creates the four
 	// tables; later calls return the stored instance at once. It must run before any instance
 	// method, since they all use the static handle it opens.
 	int result = 0;
        String dbPath = null;

        if (null == mo_dbInstance) {
            mo_dbInstance = new ChannelDB();

            if (mo_dbInstance == null) {
                Log.e(TAG, "create db object failed.");
                return null;
            } 

            // A null folder falls back to the storage path.
            dbPath = getConfigPath();
            if (null == dbPath)
                dbPath = DVB.getStoragePath();
            Log.e(TAG, "db file path: " + dbPath);

            // Tables are created in the order channels, network, playing, announce, all in one
            // file. Any failure clears the instance and returns null. The static db handle keeps
            // its open database, so a retry opens nothing new and only reruns the CREATE
            // statements.
            result = createDbAndTable(dbPath, getDefaultDbFileName(), getDefaultDbTableName());
            if (0 != result) {
                Log.e(TAG, "createDbAndTable(channels-table) failed.");
                mo_dbInstance = null;
                return null;
            }
            
            result = createDbAndTable(dbPath, getDefaultDbFileName(), getDefaultDbNetworkTableName());
            if (0 != result) {
                Log.e(TAG, "createDbAndTable(crc32-table) failed.");
                mo_dbInstance = null;
                return null;
            }

            result = createDbAndTable(dbPath, getDefaultDbFileName(), getDefaultPlayingTableName());
            if (0 != result) {
                Log.e(TAG, "createDbAndTable(playing-table) failed.");
                mo_dbInstance = null;
                return null;
            }
            
             result = createDbAndTable(dbPath, getDefaultDbFileName(), getDefaultAnnounceTableName());
            if (0 != result) {
                Log.e(TAG, "createDbAndTable(announce-table) failed.");
                mo_dbInstance = null;
                return null;
            }

            mCreated = true;
        } else if (!mCreated) {
            //should not come to here.
            Log.e(TAG, "fatal error, invalid status.");
        }

        return mo_dbInstance;
    }

    /**
     * get count of channels whose logic_no is not -1
     *
     * @return 0 if no channel found or error otherwise the channel count is returned.
     */
    public int getChannelCountSC() {
        // The matching rows are loaded into a cursor only so that its row count can be taken.
        int channum = 0;
	String selection = "logic_no != -1";
	    
        if (null == db) {
            Log.e(TAG, "maybe database is not created.");
            return 0;
        }

        // A null projection selects every column, though only the row count is used.
        Cursor cur = db.query(DVB_DB_TABLE_CHANNELS, null, selection, null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
		channum = cur.getCount();
        }

        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        
        return channum;
    }
    
    /**
     * Total number of channel rows, found the same way. The paging and listing methods below use
     * it as their first bound check, so an empty table or a null db makes them return null before
     * querying.
     */
    public int getChannelCount() {
        int channum = 0;

        if (null == db) {
            Log.e(TAG, "maybe database is not created.");
            return 0;
        }

        Cursor cur = db.query(DVB_DB_TABLE_CHANNELS, null, null, null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
		channum = cur.getCount();
        }

        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        
        return channum;
    }

    /**
     * add a channel
     *
     * @param ro_Channel the channel to be add.
     * 
     * @return 0 if successfully to add channel 1 otherwise 
     */
    public int addChannel(Channel ro_Channel) {

        if (null == ro_Channel) {
            Log.e(TAG, "invalid param.");
            return 1;
        }

        // Numeric fields are written as literals in the order of DVB_DB_TABLE_INSERT_COL. The
        // eleven text fields go in as ? placeholders, filled from bindArgs in the same order:
        // name, resource_code, logo, is_ttv, is_btv, teletext, subtitle, then the three carrier
        // fields and extend. Moving a column in the list needs the same move here and in bindArgs.
        String sql = "INSERT INTO " + DVB_DB_TABLE_CHANNELS + "(" + DVB_DB_TABLE_INSERT_COL + ")VALUES("
                + "?"
                + "," + ro_Channel.serviceId
                + "," + ro_Channel.logicNo
                + "," + ro_Channel.sortId
                + "," + ro_Channel.videoPid + "," + ro_Channel.videoStreamType
                + "," + ro_Channel.audioPid + "," + ro_Channel.audioStreamType + "," + ro_Channel.audioMode + "," + ro_Channel.audioLevel
                + "," + ro_Channel.pmtPid + "," + ro_Channel.pcrPid
                + "," + "?"
                + "," + "?" + "," + "?" + "," + "?"
                + "," + ro_Channel.tsId
                + "," + ro_Channel.oriNetworkId + "," + ro_Channel.signalType + "," + ro_Channel.frequencyKhz + "," + ro_Channel.symbolRateKbps
                + "," + ro_Channel.modulation + "," + ro_Channel.spectrum
                + "," + ro_Channel.bandwidthMhz
                + "," + "?"
                + "," + "?" + "," + ro_Channel.favorite + "," + ro_Channel.skip + "," + ro_Channel.lock 
                + "," + "?"
                + "," + "?"
                + "," + "?"
                + "," + "?" + ")";

        // text values are bound as parameters; a null value is stored as the text "null"
        Object[] bindArgs = {
                String.valueOf(ro_Channel.name),
                String.valueOf(ro_Channel.resource_code),
                String.valueOf(ro_Channel.logo),
                String.valueOf(ro_Channel.is_ttv),
                String.valueOf(ro_Channel.is_btv),
                String.valueOf(ro_Channel.teletext),
                String.valueOf(ro_Channel.subtitle),
                String.valueOf(ro_Channel.carrierCabelEx),
                String.valueOf(ro_Channel.carrierTerlEx),
                String.valueOf(ro_Channel.carrierSatEx),
                String.valueOf(ro_Channel.extend)};

        // execSQL reports a constraint or syntax problem as SQLException, which becomes the return
        // value 1; the id of the new row is not passed back.
        try {
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            Log.e(TAG, "add channel to database failed.");
            return 1;
        }

        return 0;
    }

    /**
     * remove a channel
     *
     * @param ri_chanId the channel ID to be remove.
     * 
     * @return 0 if successfully to remove channel 1 otherwise 
     */
    public int removeChannel(int ri_chanId) {

        // The delete count is ignored, so 0 comes back whether or not a row had this id.
        if (null == db) {
            Log.e(TAG, "maybe database is not created.");
            return 1;
        }

        /**
         * Delete the record.
         */
        db.delete(DVB_DB_TABLE_CHANNELS,
                      DVB_DB_TABLE_CHANNELS_PRIMARY_KEY + "=" + ri_chanId,
                      null);

        return 0;
    }

    /**
     * update channel with specified primary key of id
     *
     * @param ri_chanId the channel ID to be updated.
     * @param rstr_Key the connect point to update.
     * @param rstr_Value the value map to rstr_Key.
     * 
     * @return 0 if successfully to update channel 1 otherwise 
     */
    public int updateChannel(int ri_chanId, String rstr_Key, String rstr_Value)
    {
        // Writes the one column named by rstr_Key on the row with this id, with the value bound as
        // text. In an INTEGER column SQLite converts numeric text, so "42" is stored as the
        // integer 42. The count of updated rows is ignored, so an unknown id also returns 0.
        ContentValues cv = new ContentValues();
        String args = "" + ri_chanId;

        if (null == db) {
            Log.e(TAG, "maybe database is not created.");
            return 1;
        }

        cv.put(rstr_Key, rstr_Value);
        String whereClause = "id=?";
        String[] whereArgs = {args};
        db.update(DVB_DB_TABLE_CHANNELS, cv, whereClause, whereArgs);

        return 0;
    }

    /**
     * update channel's extend fields
     *
     * @param ri_chanId the channel ID to be update
     * @param extendKeys the list of extend fields to set
     * @param extendValues the list of values to set
     * 
     * @return 0 if successfully to update channel -1 otherwise 
     */
    public int updateChannelExtendValues(int ri_chanId, List<String> extendKeys, List<String> extendValues)
    {
        /* return value and initial to failure */
        int retValue = -1;
        // Merges the given pairs into the JSON object kept in the extend column and writes it back
        // through updateChannel. Example: extend {"a":"1"} with keys [a, b] and values [2, 3]
        // becomes {"a":"2","b":"3"}. Values are stored as JSON strings, and when a key repeats in
        // the list its last value wins.
        Channel thisChannel = null;
        String extendString = null;
        
        /* first check the input params */
        if ( extendKeys == null || extendKeys.size() == 0 || extendValues == null || extendValues.size() == 0
             || extendKeys.size() != extendValues.size())
        {
            Log.e(TAG, "updateChannelExtendValue error: key-value list must NOT null, or same size");
            return retValue;
        }

        /* get channel info from DB */
        thisChannel = getChannel(ri_chanId);

        /* check the channel is valid ? */
        if (thisChannel == null) {
            Log.e(TAG, "updateChannelExtendValue error: This channel not exists");
            return retValue;
        }

        /* if there is no extend, create one and update to original channel extend field(json format) */
        if (thisChannel.extend == null || thisChannel.extend.equals("") || thisChannel.extend.equals("null")) {
            // The text "null" counts as empty because addChannel stores a null extend field as
            // that text; in these cases a new object is built from the pairs alone.
            JSONObject keyObject = new JSONObject();
            
            //try to put parammer
            int i = 0;
            for ( i = 0; i < extendKeys.size(); ++i) {
                try {
                    keyObject.put(extendKeys.get(i), extendValues.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "updateChannelExtendValue error: New a JSON object fail.");
                    return retValue;
                }
            }

            /* get JSON format String */
            extendString = keyObject.toString();
        }

        /* if there is extend, parse and update this extend json */
        else {
            try {
                // An existing extend that is not valid JSON ends the method with -1 and leaves the
                // column as it was.
                JSONObject keyObject = new JSONObject(thisChannel.extend);
                
                for (int i = 0; i < extendKeys.size(); ++i) {
                    String key = extendKeys.get(i);
                    String value = extendValues.get(i);
                
                    keyObject.put(key, value);
                }

                /* get JSON format String */
                extendString = keyObject.toString();
                
            } catch (JSONException e) {
                Log.e(TAG, "updateChannelExtendValue error: update extend fail, Exception info follows:");
                e.printStackTrace();
                return retValue;
            }

        }

        /* update into this channel's extend field */
        updateChannel(ri_chanId, "extend", extendString);
        
        /* return */
        retValue = 0;
        // updateChannel's own result is not checked, so 0 means the JSON was built, not that a row
        // changed.
        return retValue;
    }

    /**
     * get channel's extend field by specific key (return String)
     *
     * @param ri_chanId the channel ID to be gotten
     * @param fieldKey the string key
     * @param optString the return value if can't get the key's value
     * 
     * @return the value of specific key at extend field, maybe optString
     */
    public String getChannelExtendFieldValue(int ri_chanId, String fieldKey, String optString)
    {
        // Falls back to optString when the key is blank, the channel is missing, or extend is
        // empty or cannot be parsed. The text "null" passes the blank check, fails to parse and so
        // also yields optString. A JSON number or boolean comes back in its string form, so 12
        // becomes "12".
        String fieldValueString = optString;
        Channel thisChannel = null;
        JSONObject extendJsonObj = null;

        /* first check fieldKey if blank */
        if (fieldKey == null || fieldKey.equals("")) {
            Log.e(TAG, "getChannelExtendFieldValue error:The specified key is not valid");
            return fieldValueString;
        }

        /* get channel info from DB */
        thisChannel = getChannel(ri_chanId);

        /* check the channel is valid ? */
        if (thisChannel == null) {
            Log.e(TAG, "getChannelExtendFieldValue error: This channel not exists");
            return fieldValueString;
        }

        /* check this channel's extend field if blank */
        if (thisChannel.extend == null || thisChannel.extend.equals("")) {
            Log.e(TAG, "getChannelExtendFieldValue error: This channel's extend field is blank");
            return fieldValueString;
        }

        /* get the field value */
        try {
            extendJsonObj = new JSONObject(thisChannel.extend);
            // optString hands back the caller's default when the key is absent.
            fieldValueString = extendJsonObj.optString(fieldKey, optString);
            
        } catch (JSONException e) {
            Log.e(TAG, "getChannelExtendFieldValue error: get field value fail from JSONObject, the Exception follows:");
            e.printStackTrace();
        }

        /* return the value */
        return fieldValueString;
    }
    
    /**
     * get channel's extend field by specific key (return Long)
     *
     * @param ri_chanId the channel ID to be gotten
     * @param fieldKey the string key
     * @param optLong the return value if can't get the key's value
     * 
     * @return the value of specific key at extend field, maybe optLong
     */
    public long getChannelExtendFieldValue(int ri_chanId, String fieldKey, long optLong)
    {
        // Does the same lookup as the String variant, then parses the text. A "0x" prefix selects
        // base 16, so "0x1F" gives 31; otherwise only digits are accepted and parsed in base 10,
        // so "42" gives 42. Texts such as "-5", "0X1F" or "4.2" fail the digit test and return
        // optLong. So does a number too large for a long, because parseLong throws.
        long fieldValueLong = optLong;
        String fieldValueString = null;
        Channel thisChannel = null;
        JSONObject extendJsonObj = null;

        /* first check fieldKey if blank */
        if (fieldKey == null || fieldKey.equals("")) {
            Log.e(TAG, "getChannelExtendFieldValue[Long] error:The specified key is not valid");
            return fieldValueLong;
        }

        /* get channel info from DB */
        thisChannel = getChannel(ri_chanId);

        /* check the channel is valid ? */
        if (thisChannel == null) {
            Log.e(TAG, "getChannelExtendFieldValue[Long] error: This channel not exists");
            return fieldValueLong;
        }

        /* check this channel's extend field if blank */
        if (thisChannel.extend == null || thisChannel.extend.equals("")) {
            Log.e(TAG, "getChannelExtendFieldValue[Long] error: This channel's extend field is blank");
            return fieldValueLong;
        }

        /* get the field value */
        try {
            extendJsonObj = new JSONObject(thisChannel.extend);
            fieldValueString = extendJsonObj.optString(fieldKey, null);
            if (fieldValueString == null) {
                Log.e(TAG, "getChannelExtendFieldValue[Long] error: This channel's extend field is blank");
                return fieldValueLong;
            } else if (fieldValueString.startsWith("0x")) { //first check 16 numeric
                try {
                    // "0x" with nothing after it leaves an empty string, which parseLong rejects,
                    // giving optLong.
                    fieldValueLong = Long.parseLong(fieldValueString.substring(2), 16);
                } catch(Exception e) {
                    Log.e(TAG, "getChannelExtendFieldValue[Long] error: Maybe this isn't 16 numeric string");
                    return optLong;
                }
            } else if (isNumeric(fieldValueString)) { //then check content isnumeric ?
                try {
                    fieldValueLong = Long.parseLong(fieldValueString, 10);
                } catch(Exception e) {
                    Log.e(TAG, "getChannelExtendFieldValue[Long] error: Maybe this isn't 10 numeric string");
                    return optLong;
                }
            } else {
                Log.e(TAG, "getChannelExtendFieldValue[Long] error: Maybe this isn't numeric string");
                return optLong;
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "getChannelExtendFieldValue[Long] error: get field value fail from JSONObject, the Exception follows:");
            e.printStackTrace();
        }

        /* return the value */
        return fieldValueLong;
    }

    /**
     * get channel's extend field by specific key (return boolean)
     *
     * @param ri_chanId the channel ID to be gotten
     * @param fieldKey the string key
     * @param optBoolean the return value if can't get the key's value
     * 
     * @return the value of specific key at extend field, maybe optBoolean
     */
    public boolean getChannelExtendFieldValue(int ri_chanId, String fieldKey, boolean optBoolean)
    {
        // Only the exact texts "true" and "false" are recognised. A JSON boolean reads the same
        // way because optString turns it into that text. Anything else, "TRUE" or "1" for example,
        // leaves optBoolean.
        boolean fieldValueBoolean = optBoolean;
        String fieldValueString = null;
        Channel thisChannel = null;
        JSONObject extendJsonObj = null;

        /* first check fieldKey if blank */
        if (fieldKey == null || fieldKey.equals("")) {
            Log.e(TAG, "getChannelExtendFieldValue[boolean] error:The specified key is not valid");
            return fieldValueBoolean;
        }

        /* get channel info from DB */
        thisChannel = getChannel(ri_chanId);

        /* check the channel is valid ? */
        if (thisChannel == null) {
            Log.e(TAG, "getChannelExtendFieldValue[boolean] error: This channel not exists");
            return fieldValueBoolean;
        }

        /* check this channel's extend field if blank */
        if (thisChannel.extend == null || thisChannel.extend.equals("")) {
            Log.e(TAG, "getChannelExtendFieldValue[boolean] error: This channel's extend field is blank");
            return fieldValueBoolean;
        }

        /* get the field value */
        try {
            extendJsonObj = new JSONObject(thisChannel.extend);
            fieldValueString = extendJsonObj.optString(fieldKey, null);
            if (fieldValueString == null) {
                Log.e(TAG, "getChannelExtendFieldValue[boolean] error: This channel's extend field is blank");
                return fieldValueBoolean;
            } else if (fieldValueString.equals("true")) {
                fieldValueBoolean = true;
            } else if (fieldValueString.equals("false")) {
                fieldValueBoolean = false;
            } else {
                Log.e(TAG, "getChannelExtendFieldValue[boolean] error: Maybe this isn't boolean string");
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "getChannelExtendFieldValue[boolean] error: get field value fail from JSONObject, the Exception follows:");
            e.printStackTrace();
        }

        /* return the value */
        return fieldValueBoolean;
    }

    /**
     * Matches the whole string against zero or more ASCII digits, so "" counts as numeric while
     * "12a" and "-3" do not.
     */
    private boolean isNumeric(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);

        if( !isNum.matches() )
        {
            return false;
        }
        return true;
    }

    /**
     * empty channel table of database
     *
     * @return 0 if channel table empty successfully otherwise 1
     */
    public int emptyChannel() {
        // The delete count is ignored. The table itself stays, so later inserts work without
        // recreating it.
        if (null == db) {
            Log.e(TAG, "maybe database is not created.");
            return 1;
        }

        db.delete(DVB_DB_TABLE_CHANNELS, null, null);
        return 0;
    }

    /**
     * get Channel by index
     *
     * @param ri_chanIndex index of channel in the channels table.
     *
     * @return null if no specified channel at channels table or error otherwise the Channel is returned.
     */
    public Channel getChannelByIndex(int ri_chanIndex)
    {
	// LIMIT "index,1" skips index rows and returns the next one, in whatever order SQLite yields
	// with no ORDER BY. Example: with 5 rows, index 4 gives limit "4,1" and the fifth row, while
	// index 5 is rejected by the count check before any query.
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;
        String limit = null;

        // getChannelCount also returns 0 when db is null, which ends the method here.
        chanNum = getChannelCount();
        if (chanNum <= 0 || chanNum <= ri_chanIndex) {
            return null;
        }

        limit = ri_chanIndex + ",1";
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, null, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * get Channel by channel's sort id plus index
     *
     * @param ri_sortId the type of channel to get.
     * @param ri_chanIndex index among the channels of this sort id.
     *
     * @return null if no specified channel at channels table or error otherwise the Channel is returned.
     */
    public Channel getChannelBySortIdAndIndex(int ri_sortId, int ri_chanIndex)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;
        String limit = null;

        // The bound check uses the count of all channels, not of this sort id. Example: 10 rows,
        // three of them sort 1, and index 5 passes the check; the query then finds no row and null
        // is returned after the log message.
        chanNum = getChannelCount();
        if (chanNum <= 0 || chanNum <= ri_chanIndex) {
            return null;
        }

        String selection = "sort_id=" + ri_sortId;

        limit = ri_chanIndex + ",1";
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }
    
    /**
     * get Channel by TS_ID plus Service ID
     *
     * @param ri_TsId TS ID of channel to get
     * @param ri_ServiceId service ID of channel to get
     *
     * @return null if no specified channel at channels table or error otherwise the Channel is returned.
     */
    public Channel getChannelByTsIdAndServiceId(int ri_TsId, int ri_ServiceId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel mChannel;
        Cursor cur = null;
        String limit = null;

        // If several rows share the pair, only the first one returned by the query is converted.
        String selection = "ts_id=" + ri_TsId + " and service_id=" + ri_ServiceId;

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * Collects the id and service_id of every channel in one transport stream, with exists set to
     * 0 on each entry. When no row matches the result is null, not an empty list.
     */
    public List<channelIds> getChannelIdsByTsId(int ri_TsId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        List<channelIds> arrayChannelIds = null;
        Cursor cur = null;
        String limit = null;

        String selection = "ts_id=" + ri_TsId;
        int columnIndex = 0;

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            // moveToFirst succeeded, so the count is at least one and the list is always created
            // here.
            if (cur.getCount() > 0) {
               arrayChannelIds = new ArrayList<channelIds>();
            }

            // Each row gets its own channelIds object, read by column name.
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                channelIds thisChannelId = new channelIds();
                columnIndex =  cur.getColumnIndex("id");
                if (columnIndex >= 0) {
                    thisChannelId.channelId = cur.getInt(columnIndex);
                }

                columnIndex =  cur.getColumnIndex("service_id");
                if (columnIndex >= 0) {
                    thisChannelId.serviceId = cur.getInt(columnIndex);
                }

                thisChannelId.exists = 0;

                arrayChannelIds.add(thisChannelId);
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return arrayChannelIds;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }
    
    /**
     * get Next of specified Channel among non-skipped channels with logic_no != -1, ordered by logic_no
     *
     * @param ri_curChanId id of specified channel.
     * @param ri_direction positive means forward, negative means backward, 0 returns the specified channel.
     * @param rb_SameSortId whether the next channel is restricted to audio/video sort ids
     * 
     * @return null if no specified channel found or error otherwise the Channel is returned.
     */
    public Channel getNextChannelSC(int ri_curChanId, int ri_direction, boolean rb_SameSortId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = "skip=0 and logic_no!=-1";
        Channel mChannel;
        String sortCondition = null;
        Cursor cur = null;

        Channel curChannel = null;
        // Looking the channel up first rejects an unknown id before the list query, and its object
        // is what direction 0 returns.
        curChannel = getChannel(ri_curChanId);
        if (null == curChannel) {
            Log.e(TAG, "can't find specified channel: " + ri_curChanId);
            return null;
        }

        // AVChannelType starts with " and ", so it extends the skip and logic_no filter.
        if (true == rb_SameSortId) {
	    selection = selection + AVChannelType;
        }

	sortCondition = DVB_DB_TABLE_CHANNELS_LOGIC_NO + " asc";
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, sortCondition);

        if ((null != cur) && (true == cur.moveToFirst())) {
            int i = 0;
            for ( i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                // Finds the current channel's position. If the filter left it out (skipped,
                // logic_no -1 or outside the sort ids), the loop ends with i equal to the count
                // and null is returned.
                if (ri_curChanId == cur.getInt(cur.getColumnIndex(DVB_DB_TABLE_CHANNELS_PRIMARY_KEY))) {
                    break;
                }
            }

            if (i >= cur.getCount()) {
                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return null;
            }

            // Example with the list ordered by logic_no as ids 7, 3, 9: from 9 forward wraps to 7,
            // from 7 backward wraps to 9, and from 3 forward gives 9. A list holding only the
            // current channel returns that channel in both directions.
            if (ri_direction > 0) {
                if (i + 1 == cur.getCount()) {
                    cur.moveToPosition(0);
                } else {
                    cur.moveToPosition(i + 1);
                }
                mChannel = convertToChannel(cur);

                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return mChannel;
            } else if (ri_direction < 0) {
                if (0 == i) {
                    cur.moveToPosition(cur.getCount() - 1);
                } else {
                    cur.moveToPosition(i - 1);
                }
                mChannel = convertToChannel(cur);

                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return mChannel;
            } else {
                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return curChannel;
            } 
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * get Next of specified Channel among non-skipped channels
     *
     * @param ri_curChanId id of specified channel.
     * @param ri_direction positive means forward, negative means backward, 0 returns the specified channel.
     * @param rb_SameSortId has no effect on the result
     * 
     * @return null if no specified channel found or error otherwise the Channel is returned.
     */
    public Channel getNextChannel(int ri_curChanId, int ri_direction, boolean rb_SameSortId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        String[] selectionArgs = null;
        Channel mChannel;
        Cursor cur = null;

        Channel curChannel = null;
        // The lookup rejects an unknown id early and supplies the result for direction 0.
        curChannel = getChannel(ri_curChanId);
        if (null == curChannel) {
            Log.e(TAG, "can't find specified channel: " + ri_curChanId);
            return null;
        }

        if (true == rb_SameSortId) {
            selection = "sort_id=" + curChannel.sortId;
        }

        // the sort id selection is replaced; only non-skipped channels are listed
        selection = "skip=?";
	selectionArgs = new String[]{String.valueOf(0)};

        // There is no ORDER BY, so the neighbour is taken in whatever order the query returns the
        // non-skipped rows.
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, selectionArgs, null, null, null);

        if ((null != cur) && (true == cur.moveToFirst())) {
            int i = 0;
            for ( i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                // A current channel with skip set is absent from this list, so the search fails
                // and null is returned.
                if (ri_curChanId == cur.getInt(cur.getColumnIndex(DVB_DB_TABLE_CHANNELS_PRIMARY_KEY))) {
                    break;
                }
            }

            if (i >= cur.getCount()) {
                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return null;
            }

            if (ri_direction > 0) {
                // The wrap-around matches getNextChannelSC: past the last row goes to the first,
                // before the first goes to the last.
                if (i + 1 == cur.getCount()) {
                    cur.moveToPosition(0);
                } else {
                    cur.moveToPosition(i + 1);
                }
                mChannel = convertToChannel(cur);

                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return mChannel;
            } else if (ri_direction < 0) {
                if (0 == i) {
                    cur.moveToPosition(cur.getCount() - 1);
                } else {
                    cur.moveToPosition(i - 1);
                }
                mChannel = convertToChannel(cur);

                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return mChannel;
            } else {
                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }

                return curChannel;
            } 
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * Returns the first channel with this logic number whose sort_id passes AVChannelType; rows of
     * other sort ids are ignored even when their number matches.
     */
    public Channel getChannelByLogicNo(int logicNo) {

    	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        Channel mChannel;
        Cursor cur = null;
	
	selection = DVB_DB_TABLE_CHANNELS_LOGIC_NO + "=" + logicNo;
	selection = selection + AVChannelType;
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null);
	
	if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }
    /**
     * get Channel by ChanId
     *
     * @param ri_chanId id of specified channel.
     * 
     * @return null if no specified channel found, its logic_no is -1 or error, otherwise the Channel is returned.
     */
    public Channel getChannelSC(int ri_chanId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        Channel mChannel;
        Cursor cur = null;
	int logicNo = -1;

        // The row is fetched by id first and logic_no is read from it. A value of -1 turns the
        // result into null, and a missing column keeps the default -1, which also gives null.
        selection = DVB_DB_TABLE_CHANNELS_PRIMARY_KEY + "=" + ri_chanId;
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null);

        if ((null != cur) && (true == cur.moveToFirst())) {
	    int columnIndex;
            columnIndex = cur.getColumnIndex(DVB_DB_TABLE_CHANNELS_LOGIC_NO);
	    if (columnIndex >= 0) {
		    logicNo = cur.getInt(columnIndex);
	    }

            mChannel = logicNo == -1 ? null : convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }
            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * get Channel by ChanId
     *
     * @param ri_chanId id of specified channel.
     * 
     * @return null if no specified channel found or error otherwise the Channel is returned.
     */
    public Channel getChannel(int ri_chanId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        Channel mChannel;
        Cursor cur = null;

        // No skip or logic_no filter is applied, so hidden and unnumbered channels are found too;
        // several methods here use this lookup to check that an id exists.
        selection = DVB_DB_TABLE_CHANNELS_PRIMARY_KEY + "=" + ri_chanId;
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null);

        if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * Reads channel_id from the second playing row, the previous channel kept by
     * savePrePlayingInfo, and unpacks the channel id as PlayingInfo.getChannelId does. At least
     * two rows are needed; with fewer, or with an unpacked id of -1, the result is null. The
     * channel is fetched with getChannelSC, so one whose logic_no is -1 also gives null.
     */
    public Channel getPrePlayingChannel()
    {
        String[] col = new String[] {DVB_DB_PLAYING_TABLE_COL};
        Cursor cursor = null;  
        int ri_chanId = -1;

        try
        {
            cursor = db.query(DVB_DB_TABLE_PLAYING, col, null, null, null, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
			
        // The count check makes sure a second row exists before moving to it. The rows come in the
        // order the query returns them, since it has no ORDER BY.
        if (null != cursor && cursor.getCount() > 1 && cursor.moveToFirst()) 
        {
            if(cursor.moveToNext())
            {
                int columnIndex = cursor.getColumnIndex("channel_id");
                if (columnIndex >= 0) 
                {
                    PlayingInfo pre = new PlayingInfo();
                    pre.mChannelId = cursor.getInt(columnIndex);
                    ri_chanId = pre.getChannelId();
                }

                // The cursor is closed before getChannelSC runs its own query.
                if (-1 != ri_chanId) 
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    return getChannelSC(ri_chanId);
		        } 
                else 
                {
                    Log.e(TAG, "can't get previous playing channel");
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    return null;
                }
            }
            else
            {
                Log.e(TAG, "can't get previous playing channel");

                if (cursor != null)
                {
                    cursor.close();
                }

                return null;
            }    
        } 
        else 
        {
            Log.e(TAG, "can't get previous playing channel");
            if (cursor != null)
            {
                cursor.close();
            }

            return null;
        }
    }

    public Channel[] getChannelsByServiceId(int ri_serviceId, int modValue)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel[] channels = null;
        Channel mChannel;
        String selection = null;
        Cursor cur = null;

	// With modValue 0 the service id must match exactly. Otherwise modValue has to be 10, 100,
	// 1000 and so on, and rows match when service_id modulo modValue equals ri_serviceId. A
	// modValue below 10, including any negative one, returns null at once.
	if (0 != modValue) {
        	if (modValue < 10) {
			Log.e(TAG, "modValue is invalid(it must like 10,100,1000...)");
                	return null;
		}

        	// modValue must be a power of ten: leading digit 1, all other digits 0
        	int leadingDigit = modValue;
        	int otherDigitsSum = 0;
        	// Sums every digit except the leading one and leaves the leading digit in
        	// leadingDigit. Example: 100 gives leading digit 1 and sum 0, and passes. 120 gives
        	// sum 2 and 300 gives leading digit 3, so both are rejected.
        	while((leadingDigit /10) > 0) {
                	otherDigitsSum += leadingDigit %10;
                	leadingDigit /= 10;
        	}

        	if (1 != leadingDigit || 0 < otherDigitsSum) {
                	Log.e(TAG, "modValue is invalid(it must like 10,100,1000...)");
                	return null;
        	}

        	// Example: modValue 100 and ri_serviceId 5 match service ids 5, 105 and 2105. An
        	// ri_serviceId at or above modValue, such as 15 with modValue 10, can match no row and
        	// gives null. SQLite's % keeps the sign of the left side, so -105 gives -5.
        	selection = "(service_id%" + modValue + ")=" + ri_serviceId;
	} else {
        	selection = "service_id=" + ri_serviceId;
	}
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null);

        if ((null != cur) && (true == cur.moveToFirst())) 
	{
            // The array is sized to the row count, holding one Channel per row in query order.
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);

                mChannel = convertToChannel(cur);
		channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }


    /**
     * Returns up to ri_Num channels starting at row ri_startIndex, in query order with no ORDER
     * BY. Example: 12 rows with start 10 and count 5 give limit "10,5" and two channels, while
     * start 12 returns null before querying.
     */
    public Channel[] getChannels(int ri_startIndex, int ri_Num)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Cursor cur = null;
        String limit = null;
        int chanNum = 0;
        Channel[] channels = null;
        Channel mChannel;

        chanNum = getChannelCount();
        if (chanNum <= 0 || chanNum <= ri_startIndex) {
            return null;
        }

        limit = ri_startIndex + "," + ri_Num;

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, null, null, null, null, null, limit);
        Log.i(TAG,"getChannels-->query result: "+cur.getCount());
        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];

            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * get Channels of a sort id, starting at an index
     *
     * @param ri_sortId sort_id of the channels.
     * @param ri_startIndex index of the first channel.
     * @param ri_Num maximum number of channels.
     *
     * @return null if no specified channel at channels table or error otherwise the Channels are returned.
     */
    public Channel[] getChannels(int ri_sortId, int ri_startIndex, int ri_Num)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Cursor cur = null;
        String selection = null;
        String limit = null;
        int chanNum = 0;
        Channel[] channels = null;
        Channel mChannel;

        // Pages through one sort id with LIMIT "start,num". The start index is checked against the
        // count of all channels, so a start past the end of this sort id's rows still reaches the
        // query, and the empty cursor then gives null.
        selection = "sort_id=" + ri_sortId;

        chanNum = getChannelCount();
        if (chanNum <= 0 || chanNum <= ri_startIndex) {
            return null;
        }

        limit = ri_startIndex + "," + ri_Num;

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];

            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    //todo: the number of channels may be large.
    /**
     * get all channels whose logic_no is not -1, ordered by logic_no
     *
     * @return null if no channel at channels table or error otherwise the Channels are returned.
     */
    public Channel[] getChannelsAllSC()
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel[] channels = null;
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;
	String selection = null;
	String sortCondition = null;	

        // The total count check runs first. If every row has logic_no -1 it still passes, the
        // filtered query comes back empty, and null is returned.
        chanNum = getChannelCount();
        if (chanNum <= 0) {
            return null;
        }
     
 	selection = DVB_DB_TABLE_CHANNELS_LOGIC_NO + "!=-1"; 
	sortCondition = DVB_DB_TABLE_CHANNELS_LOGIC_NO + " asc";
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, sortCondition);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    //todo: the number of channels may be large.
    /**
     * get all channels at channels table
     *
     * @return null if no channel at channels table or error otherwise the Channels are returned.
     */
    public Channel[] getChannelsAll()
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel[] channels = null;
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;

        // Every channel, in the order the query returns them with no ORDER BY; null for an empty
        // table.
        chanNum = getChannelCount();
        if (chanNum <= 0) {
            return null;
        }
	
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, null, null, null, null, null);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * With bSortByServiceId set, a direction of 0 or more sorts by service_id ascending and below
     * 0 descending. Without it no ORDER BY is used and direction has no effect.
     */
    public Channel[] getChannelsAll(boolean bSortByServiceId, int direction)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel[] channels = null;
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;
        String sortCondition = null;
 	
        if (bSortByServiceId) {
        	if (direction >= 0) {
        		sortCondition = "service_id asc";
        	} else {
        		sortCondition = "service_id desc";
        	}
        }

        chanNum = getChannelCount();
        if (chanNum <= 0) {
            return null;
        }
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, null, null, null, null, sortCondition);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }


    //todo: the number of channels may be large.
    /**
     * get specified sort_id's channels whose logic_no is not -1, ordered by logic_no
     *
     * @param ri_sortId sort_id
     *
     * @return null if no specified channel at channels table or error otherwise the Channels are returned.
     */
    public Channel[] getChannelsAllSC(int ri_sortId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        Channel[] channels = null;
        String sortCondition = null;
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;

        // Filters by sort id and logic_no and orders by logic_no ascending; as in the other SC
        // variant, the total count only rules out an empty table.
        selection = "sort_id=" + ri_sortId + " and " + DVB_DB_TABLE_CHANNELS_LOGIC_NO + "!=-1"; 

        sortCondition = DVB_DB_TABLE_CHANNELS_LOGIC_NO + " asc";

        chanNum = getChannelCount();
        if (chanNum <= 0) {
            return null;
        }

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, sortCondition);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * Every channel of one sort id, unordered, or null when there is none.
     */
    public Channel[] getChannelsAll(int ri_sortId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        Channel[] channels = null;
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;

        selection = "sort_id=" + ri_sortId; 

        chanNum = getChannelCount();
        if (chanNum <= 0) {
            return null;
        }

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * Sets logic_no on every row with this service id, so rows sharing a service all get the same
     * number. Nothing is reported back, and a null db makes the call do nothing.
     */
    public void updateChannelByServiceId(int serviceId, int logicId)
    {
	ContentValues cv = new ContentValues();

        if (null == db) {
            return;
        }

	cv.put(DVB_DB_TABLE_CHANNELS_LOGIC_NO, logicId);
	String[] selectionArgs = new String[]{String.valueOf(serviceId)};
        db.update(DVB_DB_TABLE_CHANNELS, cv, "service_id=?", selectionArgs);
    }

    /**
     * Sets one named column, bound as text, on every row with this service id; SQLite type
     * affinity turns numeric text into an integer in INTEGER columns.
     */
    public void updateChannelByServiceId(int serviceId, String fieldName, String fieldNewValue)
    {
	ContentValues cv = new ContentValues();

        if (null == db) {
            return;
        }

	cv.put(fieldName, fieldNewValue);
	String[] selectionArgs = new String[]{String.valueOf(serviceId)};
        db.update(DVB_DB_TABLE_CHANNELS, cv, "service_id=?", selectionArgs);
    }

    /**
     * Integer form of the update above; the field name must be a column of the channels table.
     */
    public void updateChannelByServiceId(int serviceId, String fieldName, int fieldNewValue)
    {
	ContentValues cv = new ContentValues();

        if (null == db) {
            return;
        }

	cv.put(fieldName, fieldNewValue);
	String[] selectionArgs = new String[]{String.valueOf(serviceId)};
        db.update(DVB_DB_TABLE_CHANNELS, cv, "service_id=?", selectionArgs);
    }

	/**
	 * Stores only the BAT part of a network record. When a row exists, bat_version and boquet_id
	 * of the first row are overwritten and the NIT fields stay as they are. When the table is
	 * empty, a full row is inserted from networkAttr, NIT values included. Returns -1 for a null
	 * db or a failed insert, otherwise 0, even when the update throws, since that is only printed.
	 */
	public int saveNetworkBat(NetworkAttribute networkAttr)
	{
		String[] col = new String[] {DVB_DB_NETWORK_TABLE_COL};
		Cursor cur = null;  
		int id = 0;

		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		//query id from database
		try
		{
			cur = db.query(DVB_DB_TABLE_NETWORK, col, null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
		{
			if (true == cur.moveToFirst()) 
			{
				int columnIndex = cur.getColumnIndex("id");
				if (columnIndex >= 0) 
				{
					id = cur.getInt(columnIndex);
				}

				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}

				//update database
				ContentValues cv = new ContentValues();
				String args = "" + id;

				cv.put("bat_version", networkAttr.mBatVersion);
				cv.put("boquet_id", networkAttr.mBoquetId);

				String whereClause = "id=?";
				String[] whereArgs = {args};
				try
				{
					db.update(DVB_DB_TABLE_NETWORK, cv, whereClause, whereArgs);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			} 
			else 
			{
				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}
			}
		} 
		//first insert database
		else 
		{
			if (cur != null && !cur.isClosed())
			{
				cur.close();
			}

			// Integer fields are spliced in as literals, and the six text fields are bound in
			// order: nit_crc32, bat_crc, then extend_1 to extend_4.
			String sql = "INSERT INTO " + DVB_DB_TABLE_NETWORK + "(" + DVB_DB_NETWORK_INSERT_COL + ")VALUES(" + 
				networkAttr.mNitVersion +
				"," + networkAttr.mNetworkId +
				"," + "?" +
				"," + networkAttr.mBatVersion +
				"," + "?" +
				"," + networkAttr.mBoquetId +
				"," + "?" +
				"," + "?" +
				"," + "?" +
				"," + "?" + 
				")";
			// text values are bound as parameters; a null value is stored as the text "null"
			Object[] bindArgs = {
				String.valueOf(networkAttr.mNitCrc32),
				String.valueOf(networkAttr.mBatCrc32),
				String.valueOf(networkAttr.mExtend1),
				String.valueOf(networkAttr.mExtend2),
				String.valueOf(networkAttr.mExtend3),
				String.valueOf(networkAttr.mExtend4)};
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch(SQLException e)
			{
				Log.e(TAG, "add network attributes to database failed.");
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Combines the sort id filter with the optional service_id ordering: a direction of 0 or more
	 * sorts ascending, below 0 descending, and there is no ordering when bSortByServiceId is
	 * false.
	 */
	public Channel[] getChannelsAll(int ri_sortId, boolean bSortByServiceId, int direction)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        String selection = null;
        Channel[] channels = null;
        Channel mChannel;
        Cursor cur = null;
        int chanNum = 0;
        String sortCondition = null;

        selection = "sort_id=" + ri_sortId; 

        if (bSortByServiceId) {
        	if (direction >= 0) {
        		sortCondition = "service_id asc";
        	} else {
        		sortCondition = "service_id desc";
        	}
        }

        chanNum = getChannelCount();
        if (chanNum <= 0) {
            return null;
        }
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, sortCondition);

        if ((null != cur) && (true == cur.moveToFirst())) {
            channels = new Channel[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i ++) {
                cur.moveToPosition(i);
                mChannel = convertToChannel(cur);
				channels[i] = mChannel;
            }

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return channels;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

	/**
	 * Renumbers the table so that id order follows service_id order. It reads every row ordered by
	 * service_id and every id ascending, then writes the k-th row by service_id, all columns but
	 * id, onto the k-th smallest id. Example: ids 1, 2, 3 holding service ids 30, 10, 20 end up as
	 * id 1 with 10, id 2 with 20 and id 3 with 30. No transaction wraps the updates.
	 */
	public void sortAllChannels()
	{
		List<Integer> arrayListId = new ArrayList<Integer>();
		// A null projection returns all columns in table order, which lets the loop below pair
		// colName[j] with cursor column j.
		Cursor cursor = db.query(DVB_DB_TABLE_CHANNELS, null, null, null, null, null, "service_id asc");
		Cursor idCursor = db.query(DVB_DB_TABLE_CHANNELS, new String[] {"id"}, null, null, null, null, "id asc");
	
		if (idCursor != null)
		{
			int id;
			while (idCursor.moveToNext()) {
				id = idCursor.getInt(0);
				arrayListId.add(id);
			}

			if (idCursor != null && !idCursor.isClosed())
        	{
           		 idCursor.close();
        	}
		}
		
		if (cursor != null)
		{
			String colNames = "id,name,service_id,logic_no,sort_id,"
                               + "video_pid, video_stream_type,"
                               + "audio_pid,audio_stream_type,audio_mode, audio_level, "
                               + "pmt_pid, pcr_pid, resource_code, logo, is_ttv, is_btv, ts_id, "
                               + "ori_network_id,signal_type,frequency_khz,symbol_rate_kbps,modulation,spectrum,bandwidth_mhz,"
                               + "teletext,subtitle,favorite,skip,lock,"
                               + "carrier_ex_cable,carrier_ex_ter,carrier_ex_sat,extend";
			// Splitting gives 34 names with id at index 0, which the loop skips so ids stay in
			// place. Names such as " video_stream_type" keep a leading space, which ends up inside
			// the generated SET clause, where SQLite ignores whitespace.
			String[] colName = colNames.split(",");

			if (colName == null || colName.length == 0)
			{
				if (cursor != null && !cursor.isClosed())
            	{
                	cursor.close();
            	}

				return;
			}

			int i = 0;
			// i walks arrayListId in step with the cursor; both queries cover the whole table, so
			// they hold the same number of rows.
			while (cursor.moveToNext()) 
			{
				ContentValues values = new ContentValues();
				for (int j = 1; j < colName.length; j++)
				{
					// Every value is copied as text. INTEGER columns convert numeric text back to
					// integers, and an SQL NULL reads as null, which ContentValues writes back as
					// NULL.
					values.put(colName[j], cursor.getString(j));//start from col 1
				}

				db.update(DVB_DB_TABLE_CHANNELS, values, DVB_DB_TABLE_CHANNELS_PRIMARY_KEY + "=?", new String[]{String.valueOf(arrayListId.get(i))});
				i++;
			}

			if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
		}

		if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
		if (idCursor != null && !idCursor.isClosed())
        {
            idCursor.close();
        }
	}

	public int swapChannels(int old_chanId, int new_chanId) 
	{
		Log.i("sym","oldid"+old_chanId);
		Log.i("sym","newid"+new_chanId);
		// Swaps the content of two channel rows while each keeps its id. Example: id 4 holding A
		// and id 9 holding B become id 4 with B and id 9 with A. If either id is missing nothing
		// is written, and the transaction ends without being marked successful. Every return gives
		// 0.
		db.beginTransaction();//启动事务

		String[] selectionArgs = new String[]{String.valueOf(new_chanId)};
		// The null projection yields the columns in table order, which the index-based copy below
		// relies on.
		Cursor newCursor = db.query(DVB_DB_TABLE_CHANNELS,null,"id=?", selectionArgs,null,null,null);

		String[] selectionArgsOld = new String[]{String.valueOf(old_chanId)};
		Cursor oldCursor = db.query(DVB_DB_TABLE_CHANNELS,null,"id=?", selectionArgsOld,null,null,null);

		ContentValues newValues = new ContentValues();
		if (newCursor.moveToFirst() && oldCursor.moveToFirst()) 
		{
			String colNames = "id,name,service_id,logic_no,sort_id,"
					+ "video_pid, video_stream_type,"
					+ "audio_pid,audio_stream_type,audio_mode, audio_level, "
					+ "pmt_pid, pcr_pid, resource_code, logo, is_ttv, is_btv, ts_id, "
					+ "ori_network_id,signal_type,frequency_khz,symbol_rate_kbps,modulation,spectrum,bandwidth_mhz,"
					+ "teletext,subtitle,favorite,skip,lock,"
					+ "carrier_ex_cable,carrier_ex_ter,carrier_ex_sat,extend";
			String[] colName = colNames.split(",");

			if (colName == null || colName.length == 0)
			{
				if (newCursor != null && !newCursor.isClosed())
				{
					newCursor.close();
				}
				if (oldCursor != null && !oldCursor.isClosed()){
					oldCursor.close();
				}
				return 0;
			}

			// j starts at 1, so id is never copied.
			for (int j = 1; j < colName.length; j++)
			{
				newValues.put(colName[j], newCursor.getString(j));//start from col 1
			}

			ContentValues oldValues = new ContentValues();
			for (int j = 1; j < colName.length; j++)
			{
				oldValues.put(colName[j], oldCursor.getString(j));//start from col 1
			}

			// Both value sets were read before either update, so the second update still uses the
			// original data of the old row.
			db.update(DVB_DB_TABLE_CHANNELS, newValues, DVB_DB_TABLE_CHANNELS_PRIMARY_KEY + "=?", new String[]{String.valueOf(old_chanId)});
			db.update(DVB_DB_TABLE_CHANNELS, oldValues, DVB_DB_TABLE_CHANNELS_PRIMARY_KEY + "=?", new String[]{String.valueOf(new_chanId)});

			if (newCursor != null && !newCursor.isClosed())
			{
				newCursor.close();
			}
			if (oldCursor != null && !oldCursor.isClosed()){
				oldCursor.close();
			}

			// Marking the transaction successful before ending it commits both updates together.
			db.setTransactionSuccessful();//成功后清空事务栈
			db.endTransaction();//结束事务
			Log.i("sym","db end");
		}else{
			Log.i("sym","one of channel no found.");
			// Ending without marking success rolls the transaction back; nothing had been written
			// at this point.
			db.endTransaction();
			if (newCursor != null && !newCursor.isClosed())
			{
				newCursor.close();
			}
			if (oldCursor != null && !oldCursor.isClosed()){
				oldCursor.close();
			}
		}

		return 0;
	}

	/**
	 * Reads the first network row into a NetworkAttribute. Returns null when the table is empty or
	 * the query threw; any further rows are not read.
	 */
	public NetworkAttribute getSavedNetworkAttribute()
	{
		String[] col = new String[] {DVB_DB_NETWORK_TABLE_COL};
		Cursor cur = null;  
		String nitCrc32 = null;
		int nitVersion = 0;
		int networkId = 0;
		String batCrc32 = null;
		int batVersion = 0;
		int boquetId = 0;
		String extend1 = null;
		String extend2 = null;
		String extend3 = null;
		String extend4 = null;
		int columnIndex = 0;
		NetworkAttribute networkAttr = null;

		try
		{
			cur = db.query(DVB_DB_TABLE_NETWORK, col, null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
		{
			if (true == cur.moveToFirst()) 
			{
				columnIndex = cur.getColumnIndex("nit_crc32");
				if (columnIndex >= 0) 
				{
					nitCrc32 = cur.getString(columnIndex);
				}

				columnIndex = cur.getColumnIndex("nit_version");
				if (columnIndex >= 0) 
				{
					nitVersion = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("network_id");
				if (columnIndex >= 0) 
				{
					networkId = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("bat_version");
				if (columnIndex >= 0) 
				{
					batVersion = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("bat_crc");
				if (columnIndex >= 0) 
				{
					batCrc32 = cur.getString(columnIndex);
				}

				columnIndex = cur.getColumnIndex("boquet_id");
				if (columnIndex >= 0) 
				{
					boquetId = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("extend_1");
				if (columnIndex >= 0) 
				{
					extend1 = cur.getString(columnIndex);
				}

				columnIndex = cur.getColumnIndex("extend_2");
				if (columnIndex >= 0) 
				{
					extend2 = cur.getString(columnIndex);
				}

				columnIndex = cur.getColumnIndex("extend_3");
				if (columnIndex >= 0) 
				{
					extend3 = cur.getString(columnIndex);
				}

				columnIndex = cur.getColumnIndex("extend_4");
				if (columnIndex >= 0) 
				{
					extend4 = cur.getString(columnIndex);
				}

				networkAttr = new NetworkAttribute();
				networkAttr.mNitVersion =  nitVersion;
				networkAttr.mNetworkId =  networkId;
				networkAttr.mNitCrc32 =  nitCrc32;
				networkAttr.mBatVersion =  batVersion;
				networkAttr.mBatCrc32 =  batCrc32;
				networkAttr.mBoquetId =  boquetId;
				networkAttr.mExtend1 =  extend1;
				networkAttr.mExtend2 =  extend2;
				networkAttr.mExtend3 =  extend3;
				networkAttr.mExtend4 =  extend4;

				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}
			} 
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		return networkAttr;
	}

	/**
	 * Works like saveNetworkBat, except that an existing first row gets all ten fields, NIT and
	 * BAT alike. The return values match too: 0 after an update attempt or a successful insert, -1
	 * for a null db or a failed insert.
	 */
	public int saveNetworkAttribute(NetworkAttribute networkAttr)
	{
		String[] col = new String[] {DVB_DB_NETWORK_TABLE_COL};
		Cursor cur = null;  
		int id = 0;

		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		//query id from database
		try
		{
			cur = db.query(DVB_DB_TABLE_NETWORK, col, null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
		{
			if (true == cur.moveToFirst()) 
			{
				int columnIndex = cur.getColumnIndex("id");
				if (columnIndex >= 0) 
				{
					id = cur.getInt(columnIndex);
				}

				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}

				//update database
				ContentValues cv = new ContentValues();
				String args = "" + id;

				cv.put("nit_crc32", networkAttr.mNitCrc32);
				cv.put("nit_version", networkAttr.mNitVersion);
				cv.put("network_id", networkAttr.mNetworkId);
				cv.put("bat_version", networkAttr.mBatVersion);
				cv.put("bat_crc", networkAttr.mBatCrc32);
				cv.put("boquet_id", networkAttr.mBoquetId);
				cv.put("extend_1", networkAttr.mExtend1);
				cv.put("extend_2", networkAttr.mExtend2);
				cv.put("extend_3", networkAttr.mExtend3);
				cv.put("extend_4", networkAttr.mExtend4);

				String whereClause = "id=?";
				String[] whereArgs = {args};
				try
				{
					// A failing update is only printed, so the method still reports 0.
					db.update(DVB_DB_TABLE_NETWORK, cv, whereClause, whereArgs);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			} 
			else 
			{
				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}
			}
		} 
		//first insert database
		else 
		{
			if (cur != null && !cur.isClosed())
			{
				cur.close();
			}

			String sql = "INSERT INTO " + DVB_DB_TABLE_NETWORK + "(" + DVB_DB_NETWORK_INSERT_COL + ")VALUES(" + 
				networkAttr.mNitVersion +
				"," + networkAttr.mNetworkId +
				"," + "?" +
				"," + networkAttr.mBatVersion +
				"," + "?" +
				"," + networkAttr.mBoquetId +
				"," + "?" +
				"," + "?" +
				"," + "?" +
				"," + "?" + 
				")";
			// text values are bound as parameters; a null value is stored as the text "null"
			Object[] bindArgs = {
				String.valueOf(networkAttr.mNitCrc32),
				String.valueOf(networkAttr.mBatCrc32),
				String.valueOf(networkAttr.mExtend1),
				String.valueOf(networkAttr.mExtend2),
				String.valueOf(networkAttr.mExtend3),
				String.valueOf(networkAttr.mExtend4)};
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch(SQLException e)
			{
				Log.e(TAG, "add network attributes to database failed.");
				return -1;
			}
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		return 0;
	}

	/**
	 * Clears every network row. A delete failure is printed and still returns 0; -1 comes only
	 * from a null db.
	 */
	public int emptyNetworkAttribute()
	{
		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		try
		{
			db.delete(DVB_DB_TABLE_NETWORK, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns the first playing row, which holds the current tuning, or null when there is none;
	 * getPrePlayingChannel reads the second row instead.
	 */
	public PlayingInfo getSavedPlayingInfo()
	{
		String[] col = new String[] {DVB_DB_PLAYING_TABLE_COL};
		Cursor cur = null;  
		int freqKhz = 0;
		int symbolRate = 0;
		int modulation = 0;
		int spectrum = 0;
		int playingChannelId = 0;
		int columnIndex = 0;
		PlayingInfo objPlayingInfo = null;

		try
		{
			cur = db.query(DVB_DB_TABLE_PLAYING, col, null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
		{
			if (true == cur.moveToFirst()) 
			{
				columnIndex = cur.getColumnIndex("frequency_khz");
				if (columnIndex >= 0) 
				{
					freqKhz = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("symbol_rate_kbps");
				if (columnIndex >= 0) 
				{
					symbolRate = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("modulation");
				if (columnIndex >= 0) 
				{
					modulation = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("spectrum");
				if (columnIndex >= 0) 
				{
					spectrum = cur.getInt(columnIndex);
				}

				columnIndex = cur.getColumnIndex("channel_id");
				if (columnIndex >= 0) 
				{
					playingChannelId = cur.getInt(columnIndex);
				}

				objPlayingInfo = new PlayingInfo();
				objPlayingInfo.mFreqKHz = freqKhz;
				objPlayingInfo.mSymbolRate = symbolRate;
				objPlayingInfo.mModulationMode = modulation;
				objPlayingInfo.mSpectrum = spectrum;
				objPlayingInfo.mChannelId = playingChannelId;

				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}
			} 
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		return objPlayingInfo;
	}
	
	/**
	 * Copies the first playing row into the second, so the current tuning becomes the previous
	 * one. It has to run before savePlayingInfo overwrites the first row, or the copy would hold
	 * the new values. Returns 0 when the table had rows, 1 when it was empty or the query threw,
	 * and -1 for a null db.
	 */
	public int savePrePlayingInfo()
    {
        String[] col = new String[] {DVB_DB_PLAYING_TABLE_COL};
        Cursor cur = null;  
        // Fallback id for the second row, replaced when the id column is found.
        int idPre = 2;
        int id = 0;

        if (null == db) 
        {
            Log.e(TAG, "maybe database is not created.");
            return -1;
        }

        //query id from database
        try
        {
            cur = db.query(DVB_DB_TABLE_PLAYING, col, null, null, null, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		
        if (null != cur && cur.getCount() > 0) 
        {
            if (cur.moveToFirst()) 
            {
                int columnIndex = cur.getColumnIndex("id");
                if (columnIndex >= 0) 
                {
                    id = cur.getInt(columnIndex);
                }

                if(cur.moveToNext())
                {
                    // columnIndex still holds the id column found on the first row, so this reads
                    // the second row's id.
                    if (columnIndex >= 0) 
                    {
                        idPre = cur.getInt(columnIndex);
                    }					
					
                    if (null != cur && false == cur.isClosed())
                    {
                        cur.close();
                    }					

                    //update database
                    String updatePreSql = "UPDATE " + DVB_DB_TABLE_PLAYING + " set " +
                        "frequency_khz=(select frequency_khz from playing where id = " + id + "), "+
                        "symbol_rate_kbps=(select symbol_rate_kbps from playing where id = " + id + "), "+
                        "modulation=(select modulation from playing where id = " + id + "), "+
                        "spectrum=(select spectrum from playing where id = " + id + "), "+
                        "channel_id=(select channel_id from playing where id = " + id + ") "+
                        "where id = " + idPre;
                    // Each column is copied from the first row through a subquery, so no values
                    // pass through Java. Example: row 1 on channel A and row 2 on channel B leave
                    // row 2 on channel A.
                    try
                    {
                        db.execSQL(updatePreSql);
                    }
                    catch(SQLException e)
                    {
                        Log.e(TAG, "update previous play channel failed.");
                    }
                }
                //first insert databse
                else
                {
                    if (null != cur && false == cur.isClosed())
                    {
                        cur.close();
                    }
					
                    String insertPreSql = "INSERT INTO " + 
                        DVB_DB_TABLE_PLAYING + "(" + 
                        DVB_DB_TABLE_PLAYING_INSERT_COL + 
                        ")VALUES(" + 
                        "(select frequency_khz from playing where id = " + id + ")" +
                        "," + "(select symbol_rate_kbps from playing where id = " + id + ")" +
                        "," + "(select modulation from playing where id = " + id + ")" +
                        "," + "(select spectrum from playing where id = " + id + ")" + 
                        "," + "(select channel_id from playing where id = " + id + ")" + 
                        ")";
                    // With only one row, the copy is inserted as a new row, which gets a fresh id
                    // and becomes the second row.
                    try
                    {
                        db.execSQL(insertPreSql);
                    }
                    catch(SQLException e)
                    {
                        Log.e(TAG, "insert previous play channel failed.");
                    }
                }						
            } 
			
            if (null != cur && false == cur.isClosed())
            {
                cur.close();
            }	
            return 0;	
        }

        if (null != cur && false == cur.isClosed())
        {
            cur.close();
        }

        return 1;
    }
	
	/**
	 * Overwrites the first playing row with the given values, or inserts it when the table is
	 * empty. Returns 0 after an update attempt, whose failure is only printed, or after a
	 * successful insert; -1 for a null db or a failed insert.
	 */
	public int savePlayingInfo(PlayingInfo info)
	{
		String[] col = new String[] {DVB_DB_PLAYING_TABLE_COL};
		Cursor cur = null;  
		int id = 0;

		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		//query id from database
		try
		{
			cur = db.query(DVB_DB_TABLE_PLAYING, col, null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
		{
			if (true == cur.moveToFirst()) 
			{
				int columnIndex = cur.getColumnIndex("id");
				if (columnIndex >= 0) 
				{
					id = cur.getInt(columnIndex);
				}

				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}

				//update database
				ContentValues cv = new ContentValues();
				String args = "" + id;

				cv.put("frequency_khz", info.mFreqKHz);
				cv.put("symbol_rate_kbps", info.mSymbolRate);
				cv.put("modulation", info.mModulationMode);
				cv.put("spectrum", info.mSpectrum);
				cv.put("channel_id", info.mChannelId);

				String whereClause = "id=?";
				String[] whereArgs = {args};
				try
				{
					db.update(DVB_DB_TABLE_PLAYING, cv, whereClause, whereArgs);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			} 
			else 
			{
				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}
			}
		} 
		//first insert databse
		else 
		{
			if (cur != null && !cur.isClosed())
			{
				cur.close();
			}

			// All five values are ints, so they are written as literals with no binding.
			String sql = "INSERT INTO " + DVB_DB_TABLE_PLAYING + "(" + DVB_DB_TABLE_PLAYING_INSERT_COL + ")VALUES(" + 
				info.mFreqKHz +
				"," + info.mSymbolRate +
				"," + info.mModulationMode +
				"," + info.mSpectrum +
				"," + info.mChannelId +
				")";
			try
			{
				db.execSQL(sql);
			}
			catch(SQLException e)
			{
				Log.e(TAG, "add playing info to database failed.");
				return -1;
			}
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		return 0;
	}

	/**
	 * Deletes every playing row, after which getSavedPlayingInfo and getPrePlayingChannel both
	 * return null. Errors are printed; -1 comes only from a null db.
	 */
	public int emptyPlayingInfo()
	{
		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		try
		{
			db.delete(DVB_DB_TABLE_PLAYING, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Turns every announce row into an AnnounceInfo, in query order. An empty table or a failed
	 * query gives null rather than an empty list.
	 */
	public List<AnnounceInfo> getSavedAnnounceInfo()
	{
		String[] col = new String[] {DVB_DB_ANNOUNCE_TABLE_COL};
		Cursor cur = null;  
		int announceVer = 0;
		int completed = 0;
		int type = 0;
		int refType = 0;
		int freqKHz = 0;
		int OrgNetId = 0;
		int serviceId = 0;
		int columnIndex = 0;
		List<AnnounceInfo> objAnnounceInfoList = null;

		try
		{
			cur = db.query(DVB_DB_TABLE_ANNOUNCE, col, null, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
        {
            if (cur.moveToFirst()) 
            {
                objAnnounceInfoList = new ArrayList<AnnounceInfo>();
                for(int i = 0; i < cur.getCount(); i++)
                {
                    cur.moveToPosition(i);
                    columnIndex = cur.getColumnIndex("announce_version");
                    if (columnIndex >= 0) 
                    {
                        announceVer = cur.getInt(columnIndex);
                    }

                    columnIndex = cur.getColumnIndex("completed");
                    if (columnIndex >= 0) 
                    {
                        completed = cur.getInt(columnIndex);
                    }

                    columnIndex = cur.getColumnIndex("type");
                    if (columnIndex >= 0) 
                    {
                        type = cur.getInt(columnIndex);
                    }

                    columnIndex = cur.getColumnIndex("reference_type");
                    if (columnIndex >= 0) 
                    {
                        refType = cur.getInt(columnIndex);
                    }

                    columnIndex = cur.getColumnIndex("freq_khz");
                    if (columnIndex >= 0) 
                    {
                        freqKHz = cur.getInt(columnIndex);
                    }

                    columnIndex = cur.getColumnIndex("org_net_id");
                    if (columnIndex >= 0) 
                    {
                        OrgNetId = cur.getInt(columnIndex);
                    }

                    columnIndex = cur.getColumnIndex("service_id");
                    if (columnIndex >= 0) 
                    {
                        serviceId = cur.getInt(columnIndex);
                    }

                    AnnounceInfo objAnnounceInfo = new AnnounceInfo();
                    objAnnounceInfo.mAnnounceVersion = announceVer;
                    objAnnounceInfo.mCompleted = completed;
                    objAnnounceInfo.mType = type;
                    objAnnounceInfo.mRefType = refType;
                    objAnnounceInfo.mFreqKHz = freqKHz;
                    objAnnounceInfo.mOrgNetId = OrgNetId;
                    objAnnounceInfo.mServiceId = serviceId;
                    
                    objAnnounceInfoList.add(objAnnounceInfo);
                }

                if (null != cur && false == cur.isClosed())
                {
                    cur.close();
                }
		    } 
        }

		if (null != cur && false == cur.isClosed())
        {
            cur.close();
        }

		return objAnnounceInfoList;
	}

	/**
	 * Inserts or updates one announcement. A row matching every field except completed counts as
	 * the same announcement, so saving it again with completed changed from 0 to 1 updates that
	 * row, and any other combination inserts a new one. Returns 0 after an update attempt or a
	 * successful insert, and -1 for a null db or a failed insert.
	 */
	public int saveAnnounceInfo(AnnounceInfo info)
	{
		String[] col = new String[] {DVB_DB_ANNOUNCE_TABLE_COL};
		Cursor cur = null;  
		int id = 0;

		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		//query id from database
		try
		{
            // The match leaves out completed, so that column is the only one that can differ
            // between the stored row and the saved values.
            String selection = "announce_version" + "=" + info.mAnnounceVersion + " " +
                "and" + " " + 
                "type" + "=" + info.mType + " " +
                "and" + " " + 
                "reference_type" + "=" + info.mRefType + " " +
                "and" + " " + 
                "freq_khz" + "=" + info.mFreqKHz + " " +
                "and" + " " + 
                "org_net_id" + "=" + info.mOrgNetId + " " +
                "and" + " " + 
                "service_id" + "=" + info.mServiceId;
			cur = db.query(DVB_DB_TABLE_ANNOUNCE, col, selection, null, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (null != cur && cur.getCount() > 0) 
		{
			if (true == cur.moveToFirst()) 
			{
				int columnIndex = cur.getColumnIndex("id");
				if (columnIndex >= 0) 
				{
					id = cur.getInt(columnIndex);
				}

				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}

				//update database
				ContentValues cv = new ContentValues();
				String args = "" + id;

				cv.put("announce_version", info.mAnnounceVersion);
				cv.put("completed", info.mCompleted);
				cv.put("type", info.mType);
				cv.put("reference_type", info.mRefType);
				cv.put("freq_khz", info.mFreqKHz);
				cv.put("org_net_id", info.mOrgNetId);
				cv.put("service_id", info.mServiceId);

				String whereClause = "id=?";
				String[] whereArgs = {args};
				try
				{
					// A failing update is only printed; the method still reports 0.
					db.update(DVB_DB_TABLE_ANNOUNCE, cv, whereClause, whereArgs);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

                if (cur != null && !cur.isClosed())
				{
					cur.close();
				}

			} 
			else 
			{
				if (cur != null && !cur.isClosed())
				{
					cur.close();
				}
			}
		} 
		//first insert databse
		else 
		{
			if (cur != null && !cur.isClosed())
			{
				cur.close();
			}

			// All announce values are ints, so the row is built from literals alone.
			String sql = "INSERT INTO " + DVB_DB_TABLE_ANNOUNCE + "(" + DVB_DB_TABLE_ANNOUNCE_INSERT_COL + ")VALUES(" + 
				info.mAnnounceVersion +
				"," + info.mCompleted +
				"," + info.mType +
            		"," + info.mRefType +
            		"," + info.mFreqKHz +
            		"," + info.mOrgNetId +
            		"," + info.mServiceId +
				")";
			try
			{
				db.execSQL(sql);
			}
			catch(SQLException e)
			{
				Log.e(TAG, "add playing info to database failed.");
				return -1;
			}
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		return 0;
	}

	/**
	 * Clears all announce rows. Errors are only printed; -1 comes only from a null db.
	 */
	public int emptyAnnounceInfo()
	{
		if (null == db) 
		{
			Log.e(TAG, "maybe database is not created.");
			return -1;
		}

		try
		{
			db.delete(DVB_DB_TABLE_ANNOUNCE, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}
    
    /**
     * Returns the first channel on the given frequency with the given service id, or null when
     * none matches.
     */
    public Channel getAnnounceRefService(int ri_FreqKHz, int ri_ServiceId)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel mChannel;
        Cursor cur = null;
        String limit = null;

        String selection = "frequency_khz" + "=" + ri_FreqKHz + " " +
            "and" + " " + 
            "service_id" + "=" + ri_ServiceId;

        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }

    /**
     * Sets each channel's logic_no to its service id, passed as text and stored as an integer
     * through the column's INTEGER affinity, so service id 101 gives logic_no 101. Returns 0 in
     * every case, an empty table included.
     */
    public int setLogicNoById()
    {
    	Channel[] channels = null;
    	
    	// getChannelsAll returns null for an empty table, which the check below covers.
    	channels = getChannelsAll();
    	if( channels != null && channels.length != 0){
    		for(Channel channel : channels){
    			updateChannel(channel.chanId, DVB_DB_TABLE_CHANNELS_LOGIC_NO, channel.serviceId+"");
    	    }
    	}
    	
    	return 0;
    }

    public int disableInvalidChannels()
    {
        return 0;
    }

    /**
     * Returns the first channel whose frequency, video PID and audio PID all equal the arguments,
     * or null when none does.
     */
    public Channel getChannelByavId(int ri_FreqKHz, int ri_vidPid, int ri_audPid)
    {
	String[] col = new String[] {DVB_DB_TABLE_COL};
        Channel mChannel;
        Cursor cur = null;
        String limit = null;

        String selection = "frequency_khz" + "=" + ri_FreqKHz + " " +
            "and" + " " + 
            "video_pid" + "=" + ri_vidPid + " " +
            "and" + " " + 
            "audio_pid" + "=" + ri_audPid;
        cur = db.query(DVB_DB_TABLE_CHANNELS, col, selection, null, null, null, null, limit);

        if ((null != cur) && (true == cur.moveToFirst())) {
            mChannel = convertToChannel(cur);

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return mChannel;
        } else {
            Log.e(TAG, "can't find valid channel.");

            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }

            return null;
        }
    }
}
