/*
 * Controls channel scanning through ZeroMessageQueue. setScanParams sends the scan settings, start
 * and stop send bare command codes, and each returns the reply's result number or -1 when no reply
 * comes back. setListener hands a ScanListener to ZeroMessageQueue under its scan callback slot,
 * apart from these replies. The shared instance holds only its log tag.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_Scan;

/**
  * 扫描节目管理模块
  */
public class Scan {
	private String TAG = DVB.getTag();

	static private Scan mo_DvbScan = null;

	/*
	 *	扫描模块的自身初始化，获取Scan的单例对象
	 * 
	 * @return Scan模块的单例对象引用
	 */
	@SuppressWarnings("unused")
	static protected Scan getInstance() {
		if (mo_DvbScan == null) {
			mo_DvbScan = new Scan();
		}
		return mo_DvbScan;
	} /* end getInstance() */

	/**
	 * 设置扫描参数
	 * 
	 * @param ScanParam
	 *            扫描的参数结构引用
	 *            
	 * @return 成功返回0，失败返回非0
	 */
	public int setScanParams(DVB_Scan ScanParam) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "setScanParams...");

		// The DVB_Scan is attached as given; its contents are not checked here.
		builder.setScan(ScanParam);
		builder.setCode(DVB_MSG_CODE.CODE_SCAN_SET_PARAMS);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}
		
		return response.getResult().getNumber();
	} /* end setScanParams() */

	/**
	 * 注册扫描事件监听器
	 * 
	 * @param listener
	 *            扫描监听器的引用
	 *
	 * @return 成功返回0，失败返回非0
	 */
	public int setListener(ScanListener listener) {
		// Reports 0 whatever the registration does. A second call passes its listener to the same
		// scan slot.
		ZeroMessageQueue.setListener(ZeroMessageQueue.CALLBACK_SCAN, listener);  // 扫描事件类型
		return 0;
	} /* end setListener() */

	/**
	 * 开始扫描
	 *
	 *            
	 * @return 成功返回0，失败返回非0
	 */
	public int start() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "start...");
		
		// start and stop attach no payload, only the command code and a magic number.
		builder.setCode(DVB_MSG_CODE.CODE_SCAN_START);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}
		
		return response.getResult().getNumber();
	} /* end start() */

	/**
	 * 停止扫描
	 * @return 0成功，其他失败
	 */
	public int stop() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "stop...");
		
		builder.setCode(DVB_MSG_CODE.CODE_SCAN_STOP);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}
		
		return response.getResult().getNumber();
	} /* end stop() */
} /* end class Scan */
