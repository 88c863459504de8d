/*
 * Fetches EPG data for one channel from the DVB service. getPfInfo and getSchInfo each build a
 * request keyed by the channel's tsId, oriNetworkId and serviceId, send it with
 * ZeroMessageQueue.call and return the matching part of the reply. Both share the same magic
 * number and fixed language. The instance comes from a lazily created singleton that
 * DVBManager.getEpgInstance hands out.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_EPG_PF;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_SCH;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

public class EPG {
	
	private String TAG = DVB.getTag();
    private static EPG mEpg = null;
	
	/**
	 * Unlike DVBManager.getInstance, this does not call ZeroMessageQueue.init.
	 */
	protected static EPG getInstance() {
		if (mEpg == null) {
			mEpg = new EPG();
		}
		return mEpg;
	}
	
	/**
	 * start and stop do no work and always return 0.
	 */
	int start() {
		return 0;
	}
	
	int stop() {
		return 0;
	}
	
	/**
	 * Returns null in three cases: a null channel, no reply from the call, or a reply without
	 * pfInfo, so callers must check for null.
	 */
	public DVB_EPG_PF getPfInfo(Channel chanInfo) {
		DVB_Message.Builder builder = DVB_Message.newBuilder();
		DVB_EPG_PF.Builder callPfBuilder = DVB_EPG_PF.newBuilder();
		DVB_Message response = null;
		
		if (chanInfo == null) {
			Log.e(TAG, "invalid param");
			return null;
		}

		builder.setCode(DVB_MSG_CODE.CODE_EPG_GET_PF);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		callPfBuilder.setTsId(chanInfo.tsId);
		callPfBuilder.setOriNetworkId(chanInfo.oriNetworkId);
		callPfBuilder.setServiceId(chanInfo.serviceId);
		// The language is fixed at 0 for every request.
		callPfBuilder.setLanguage(0);
		
		builder.setPfInfo(callPfBuilder);
		
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "call rpc method failed");
			return null;
		}
		
		if (response.hasPfInfo() == false) {
			Log.e(TAG, "message missing data");
			return null;
		}
		
		return response.getPfInfo();	
	}

	/**
	 * Same request shape and null cases as getPfInfo, but with CODE_EPG_GET_SCH and the schInfo
	 * field.
	 */
	public DVB_EPG_SCH getSchInfo(Channel chanInfo) {
		DVB_Message.Builder builder = DVB_Message.newBuilder();
		DVB_EPG_SCH.Builder callSchBuilder = DVB_EPG_SCH.newBuilder();
		DVB_Message response = null;
		
		if (chanInfo == null) {
			Log.e(TAG, "invalid param");
			return null;
		}

		builder.setCode(DVB_MSG_CODE.CODE_EPG_GET_SCH);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		callSchBuilder.setTsId(chanInfo.tsId);
		callSchBuilder.setOriNetworkId(chanInfo.oriNetworkId);
		callSchBuilder.setServiceId(chanInfo.serviceId);
		callSchBuilder.setLanguage(0);
		
		builder.setSchInfo(callSchBuilder);
		
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "call rpc method failed");
			return null;
		}
		
		if (response.hasSchInfo() == false) {
			Log.e(TAG, "message missing data");
			return null;
		}
		
		return response.getSchInfo();	
	}
}
