/*
 * Gives apps one entry point to the DVB service. getInstance lazily creates the single manager
 * after the message queue initializes, and the accessors hand out the other modules' singletons.
 * syncSystemTime packs its arguments into a DVB_Message, sends it through ZeroMessageQueue.call
 * and maps the reply to an int status.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_Data;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

/**
 * Manager to control and supply DVB service
 * */
public class DVBManager {
	private final static String TAG = "DVB";
	private static DVBManager mManager = null;


	/**
	 * Returns null when ZeroMessageQueue.init() fails; because mManager stays null, the next call
	 * logs the version and tries init again.
	 */
	protected static DVBManager getInstance() {
		if (mManager == null) {
			Log.i(TAG, "syvovio dvb java api version: " + DVB.version());
			if (ZeroMessageQueue.init() != 0) {
				Log.e(TAG, "message queue init failed");
				return null;
			}
			mManager = new DVBManager();
		}
		return mManager;
	}

	/**
	 * Always returns 0 here, so every request built with it carries magic number 0.
	 */
	public static int genMagicNumber() {
		return 0;
	}

	/*
	 * Sync system time manual or with dvb time
	 * */
	public int syncSystemTime(boolean isSyncWithDvbTime) {
		/* default offset: 28800 seconds (UTC+8) */
		return syncSystemTime(isSyncWithDvbTime, 28800);
	}
	/**
	 * The ints go in a fixed order, flag as 1 or 0 then offset, so (true, 3600) sends [1, 3600];
	 * returns the reply's result code number, or -1 when no reply comes back.
	 */
	public int syncSystemTime(boolean isSyncWithDvbTime, int timeoffsetSec) {
		DVB_Message.Builder builder = DVB_Message.newBuilder();
		DVB_Data.Builder data = DVB_Data.newBuilder();
		DVB_Message response = null;

		Log.i(TAG, "syncSystemTime...");

		data.addDataInt(isSyncWithDvbTime ? 1 : 0);
		data.addDataInt(timeoffsetSec);

		builder.setData(data);
		builder.setCode(DVB_MSG_CODE.CODE_SERVICE_SYNC_SYS_TIME);
		builder.setMagicNumber(genMagicNumber());
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	}
	
	public Scan getScanInstance() {
		return Scan.getInstance();
	}
	
	public ChannelDB getChannelDBInstance() {
		return ChannelDB.getInstance();
	}
	
	public LivePlayer getDefaultLivePlayer() {
		return LivePlayer.getDefaultPlayer();
	}
	
	public EPG getEpgInstance() {
		return EPG.getInstance();
	}
	
	public CA getCaInstance() {
		return CA.getInstance();
	}
	
	public Table getTableInstance() {
		return Table.getInstance();
	}
	
	public Tuner getTunerInstance() {
		return Tuner.getInstance();
	}
	
	public PVR getPvrInstance() {
		return PVR.getInstance();
	}
	
	public Ota getOtaInstance() {
		return Ota.getInstance();
	}
}
