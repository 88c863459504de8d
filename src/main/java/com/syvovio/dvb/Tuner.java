/*
 * Wraps tuner control in request and reply messages sent with ZeroMessageQueue.call. connect sends
 * a carrier; disconnect and the two status queries send a tuner id as the first data int. isLock
 * and getTunerStatus send the same status code and differ only in how they read the reply's
 * positional ints, one into a boolean and one into a TunerStatus. setListener hands a
 * TunerListener to ZeroMessageQueue under the tuner callback slot.
 */
package com.syvovio.dvb;

import android.util.Log;

import java.util.ArrayList;

import com.syvovio.dvb.ProtoMessage.DVB_CAR_EVENT;
import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_Data;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

/**
  * Tuner模块管理类
  */
public class Tuner {
	private String TAG = DVB.getTag();
	
	static private Tuner mTuner = null;

	static protected Tuner getInstance() {
		if (mTuner == null) {
			mTuner = new Tuner();
		}

		return mTuner;
	} /* end getInstance() */

	/**
	 * 注册本模块事件监听器
	 * 
	 * @param listener
	 *            事件监听器的引用
	 *
	 * @return 成功返回0，失败返回非0
	 */
	public int setListener(TunerListener listener) {
		ZeroMessageQueue.setListener(ZeroMessageQueue.CALLBACK_TUNER, listener);  // 载波事件类型
		return 0;
	} /* end setListener() */

	public int setListenerEvent(ArrayList<DVB_CAR_EVENT> event) {
		return 0;
	} /* end setListenerEvent() */

	/**
	 * 连接频点
	 * 
	 * @param carrier 频点参数
	 *            
	 * @return 0成功，其他失败
	 */
	public int connect(DVB_Carrier carrier) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "connect...");
		
		// The carrier is attached unchecked, and no tuner id is sent with it, unlike disconnect
		// and the status queries.
		builder.setCarrier(carrier);
		
		builder.setCode(DVB_MSG_CODE.CODE_TUNER_CONNECT);
		builder.setMagicNumber(DVBManager.genMagicNumber());
	
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end connect() */

	/**
	 * 断开频点连接
	 * 
	 * @param nTunerCurID Tuner ID
	 * 
	 * @return 0成功，其他失败
	 */
	public int disconnect(int nTunerCurID) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();
		DVB_Data.Builder     data    = DVB_Data.newBuilder(); 
		
		Log.i(TAG, "connect...");
		
		// The tuner id is the only data int, at position 0.
		data.addDataInt(nTunerCurID);
		builder.setData(data);
		
		builder.setCode(DVB_MSG_CODE.CODE_TUNER_DISCONNECT);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}
		return response.getResult().getNumber();
	} /* end disconnect() */

	/**
	 * 获取Tuner锁定状态
	 * 
	 * @param nTunerCurID Tuner ID
	 * 
	 * @return 锁定返回true，未锁定返回false；调用失败时返回true
	 */
	public boolean isLock(int nTunerCurID) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();
		DVB_Data.Builder     data    = DVB_Data.newBuilder(); 
		
		Log.i(TAG, "isLock...");
		data.addDataInt(nTunerCurID);
		builder.setData(data);
		builder.setCode(DVB_MSG_CODE.CODE_TUNER_GET_STATUS);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		// Outcomes by case: no reply or no data block gives true, and a data block with no ints
		// gives false. Otherwise a first int of 0 gives false and any other value, such as 2,
		// gives true.
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return true;
		}
		
		if ( !response.hasData() ) {
			Log.e(TAG, "message carrier data");
			return true;
		}
		else {
			if ( response.getData().getDataIntCount() > 0 )
			{
				if (response.getData().getDataInt(0) == 0) {
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return false;
			}
		}
	} /* end isLock() */

	public TunerStatus getTunerStatus(int nTunerCurID) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();
		DVB_Data.Builder     data    = DVB_Data.newBuilder(); 
		boolean   bLock        = false;
		TunerStatus     tunerStatus = null;
		int       iSignalLevelPercentDefault = 0;
		
		Log.i(TAG, "getTunerStatus...");
		
		data.addDataInt(nTunerCurID);
		builder.setData(data);

		builder.setCode(DVB_MSG_CODE.CODE_TUNER_GET_STATUS);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return null;
		}
		
		if ( !response.hasData() ) {
			Log.e(TAG, "message carrier data");
			return null;
		}
		else {
			// A TunerStatus is built only when the reply has at least one int. No reply, no data
			// block or no ints all give null.
			if ( response.getData().getDataIntCount() > 0 )
			{
				tunerStatus = new TunerStatus();
				
				// Lock here requires the first int to be exactly 1, whereas isLock accepts any
				// nonzero value. For example, 2 counts as locked in isLock but not here.
				if ( response.getData().getDataInt(0) == 1 )
				{
					bLock = true;
					// 50 is the fallback percent for a locked tuner whose reply has fewer than six
					// ints. An unlocked tuner falls back to 0.
					iSignalLevelPercentDefault = 50;
				}
				
				tunerStatus.mbLock            = bLock;
				// Positions 1 to 4 hold level value, quality, SNR and bit error rate, in that
				// order.
				tunerStatus.miSignalLevelValue= response.getData().getDataInt(1); 
				tunerStatus.miSignalQuality   = response.getData().getDataInt(2);
				tunerStatus.miSNR             = response.getData().getDataInt(3);
				tunerStatus.miBitErrorRate    = response.getData().getDataInt(4);
				
				if ( response.getData().getDataIntCount() >= 6 )
				{
					tunerStatus.miSignalLevelPercent = response.getData().getDataInt(5);
				}
				else
				{
					tunerStatus.miSignalLevelPercent = iSignalLevelPercentDefault;
				}
				
				// With fewer than seven ints, IQ defaults to 1. A six-int reply, for example,
				// takes percent from position 5 and sets IQ to 1.
				if ( response.getData().getDataIntCount() >= 7 )
				{
					tunerStatus.miIQ = response.getData().getDataInt(6);
				}
				else
				{
					tunerStatus.miIQ = 1;
				}
			}
			else
			{
				tunerStatus = null;
			}
		}
		
		return tunerStatus;
	} /* end getTunerStatus() */

} /* end class Tuner */
