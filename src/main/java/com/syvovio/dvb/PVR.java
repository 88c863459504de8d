/*
 * Drives a recording session by sending PVR command messages over ZeroMessageQueue.call, each
 * tagged with this instance's pvr, demux and tuner ids. rec_start also copies one Channel's
 * identifiers, one video stream, one audio stream and the recording attributes into the request;
 * stop, pause and resume send only the ids. The object keeps no record of whether a recording is
 * running, so the order of calls is not checked here. Every request uses whatever ids are set when
 * it is built, and returns -1 on a null reply or the reply's result number otherwise.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_AUD_ES;
import com.syvovio.dvb.ProtoMessage.DVB_Channel;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_PVR;
import com.syvovio.dvb.ProtoMessage.DVB_PVR_RecAttr;
import com.syvovio.dvb.ProtoMessage.DVB_VID_ES;

/**
  * PVR录制模块管理类(开始录制-->暂停录制-->恢复录制-->停止录制)
  */
public class PVR {
	private String TAG = DVB.getTag();
	
	private int   id;             /**< pvr模块ID */
	private int   demuxId;        /**< Demux模块ID */
	private int   tunerId; 		  /**< Tuner模块ID */    

	static private PVR mPvr = null;

	/**
	 * Demux and tuner ids start at 0; only the pvr id comes from the caller.
	 */
	public PVR(int Id) {
		setId(Id);
		setDemuxId(0);
		setTunerId(0);
	} /* end PVR() */
	
	/**
	 *	初始化录制模块，获取PVR模块的单一对象
	 * 
	 * @return PVR模块的单一对象
	 */
	static protected PVR getInstance() {
		// The shared instance is built with pvr id 0 and keeps it until setId changes it.
		if ( mPvr == null ) {
			mPvr = new PVR(0);
		}

		return mPvr;
	} /* end getInstance() */

	
	/**
	 * 开始录制
	 *
	 * @param chanFromDB 录制频道
	 * @param attr        录制参数
	 *            
	 * @return 0成功，其他失败
	 */
	public int rec_start(Channel chanFromDB, DVB_PVR_RecAttr attr) {
		// chanFromDB must not be null, because its fields are read without a check. attr is placed
		// into the request as given.
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder  = DVB_Message.newBuilder();
		DVB_Channel.Builder  chan     = DVB_Channel.newBuilder();
		DVB_PVR.Builder      pvr      = DVB_PVR.newBuilder();
		DVB_VID_ES.Builder   vid      = DVB_VID_ES.newBuilder();
		DVB_AUD_ES.Builder   aud      = DVB_AUD_ES.newBuilder();

		Log.i(TAG, "rec_start...");
		
		builder.setCode(DVB_MSG_CODE.CODE_PVR_REC_START);
		builder.setMagicNumber(DVBManager.genMagicNumber());
						
		// The channel's sortId is sent in the channel type field.
		chan.setType(chanFromDB.sortId);
		chan.setPmtPid(chanFromDB.pmtPid);
		chan.setTsId(chanFromDB.tsId);
		chan.setOriNetworkId(chanFromDB.oriNetworkId);
		chan.setServiceId(chanFromDB.serviceId);
		chan.setPcrPid(chanFromDB.pcrPid);
		chan.setNameZh(chanFromDB.name);
		
		// Only one video and one audio stream are described, each taken from the channel's single
		// pid and stream type fields.
		vid.setPid(chanFromDB.videoPid);
		vid.setStreamType(chanFromDB.videoStreamType);
		chan.addVideo(vid);
		
		aud.setPid(chanFromDB.audioPid);
		aud.setStreamType(chanFromDB.audioStreamType);
		chan.addAudio(aud);

		// The current field values are read here. A setter called before this point changes which
		// pvr, demux and tuner the request names.
		pvr.setId(id);
		pvr.setDemuxId(demuxId);
		pvr.setTunerId(tunerId);
		pvr.setChannel(chan);
		pvr.setRecAttr(attr);
		
		builder.setPvr(pvr);
	
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end rec_start() */

	/**
	 * 停止录制
	 * 
	 * @return 0成功，其他失败
	 */
	public int rec_stop() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder   builder  = DVB_Message.newBuilder();
		DVB_PVR.Builder       pvr      = DVB_PVR.newBuilder();
		
		Log.i(TAG, "rec_stop...");
		
		builder.setCode(DVB_MSG_CODE.CODE_PVR_REC_STOP);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// Stop, pause and resume carry no channel, so these three ids are all they send to name
		// the recording.
		pvr.setId(id);
		pvr.setDemuxId(demuxId);
		pvr.setTunerId(tunerId);
		
		builder.setPvr(pvr);

		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end rec_stop() */

	/**
	 * 暂停录制
	 * 
	 * @return 0成功，其他失败
	 */
	public int rec_pause() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder  = DVB_Message.newBuilder();
		DVB_PVR.Builder      pvr      = DVB_PVR.newBuilder();
		
		Log.i(TAG, "rec_pause...");
		
		builder.setCode(DVB_MSG_CODE.CODE_PVR_REC_PAUSE);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		pvr.setId(id);
		pvr.setDemuxId(demuxId);
		pvr.setTunerId(tunerId);
		
		builder.setPvr(pvr);

		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end rec_pause() */

	/**
	 * 恢复录制
	 * 
	 * @return 0成功，其他失败
	 */
	public int rec_resume() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder   builder  = DVB_Message.newBuilder();
		DVB_PVR.Builder       pvr      = DVB_PVR.newBuilder();

		Log.i(TAG, "rec_resume...");
		
		builder.setCode(DVB_MSG_CODE.CODE_PVR_REC_RESUME);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		pvr.setId(id);
		pvr.setDemuxId(demuxId);
		pvr.setTunerId(tunerId);
		
		builder.setPvr(pvr);

		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end rec_resume() */

	public int getId() {
		return id;
	}

	/**
	 * Like the other two setters, this affects every request built afterwards, since each method
	 * copies the field when it runs.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getDemuxId() {
		return demuxId;
	}

	public void setDemuxId(int demuxId) {
		this.demuxId = demuxId;
	}

	public int getTunerId() {
		return tunerId;
	}

	public void setTunerId(int tunerId) {
		this.tunerId = tunerId;
	}

}
