/*
 * Wraps firmware download control in request and reply messages. Each public method fills a
 * DVB_Message with a command code and a fresh magic number from DVBManager.genMagicNumber, sends
 * it through ZeroMessageQueue.call, and turns the reply into an int result or an OtaStatus. The
 * two shorter startDownload overloads only pick a save path and delegate to the four-argument one,
 * which alone checks its input. A null reply gives -1, or null for getStatus. The single shared
 * instance comes from getInstance and holds nothing besides its log tag.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_Data;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

/**
  * 固件下载模块管理类
  */
public class Ota {
	private String TAG = DVB.getTag();
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	static private Ota mOta = null;
	
	/**
	 *	Ota模块的自身初始化，获取Ota的单例对象
	 * 
	 * @return Ota模块的单例对象引用
	 */
	static protected Ota getInstance() {
		if ( mOta == null )
			mOta = new Ota();
			
		return mOta;
	}
	
	/**
	 * 	@brief 开始固件下载
	 * 
	 *	@param carrier Ota下载参数，主要包括频点、频率、符号率、调制模式、频谱极性
	 *	
	 *	@param Pid 需要接收ota汇报数据包的pid。
	 *	
	 *	@return
	 *			0	表示操作成功
	 *			非0	表示操作失败
	 */	
	public int startDownload(DVB_Carrier carrier, int Pid) {
		Log.i(TAG, "Ota::startDownload(DVB_Carrier, int)...");
		// Passes firmwareType 0, so this call sends the same path that the three-argument overload
		// picks for type 0.
		return startDownload(carrier, Pid, 0, "/mnt/sdcard/update.zip");
	} /* end startDownload() */
	
	/**
	 * 	@brief 开始固件下载
	 * 
	 *	@param carrier Ota下载参数，主要包括频点、频率、符号率、调制模式、频谱极性
	 *	
	 *	@param Pid 需要接收ota汇报数据包的pid。
	 *	
	 *	@param firmwareType 待升级固件的类型	 
	 *		 (0:HD固件包 1:Router固件bin文件)
	 *
	 *	@return
	 *			0	表示操作成功
	 *			非0	表示操作失败
	 */	
	public int startDownload(DVB_Carrier carrier, int Pid, int firmwareType) {
		Log.i(TAG, "Ota::startDownload(DVB_Carrier, int, int)...");
		String  savePathName = "";
		
		// Any firmwareType other than 0 or 1 leaves the path empty. For example, -1 gives "" and
		// the four-argument overload then returns -1 without sending anything.
		if ( firmwareType == 0 )
			savePathName = "/mnt/sdcard/update.zip";
		else if ( firmwareType == 1 )
			savePathName = "/mnt/sdcard/router-fw.bin";
		
		return startDownload(carrier, Pid, firmwareType, savePathName);
	} /* end startDownload() */
	
	/**
	 * 	@brief 开始固件下载
	 * 
	 *	@param carrier Ota下载参数，主要包括频点、频率、符号率、调制模式、频谱极性
	 *	
	 *	@param Pid 需要接收ota汇报数据包的pid。
	 *	
	 *	@param firmwareType 待升级固件的类型	 
	 *		 (0:HD固件包 1:Router固件bin文件)
	 *
	 *	@param savingPathName 待升级固件保存的全路径名。
	 *	
	 *	@return
	 *			0	表示操作成功
	 *			非0	表示操作失败
	 */
	public int startDownload(DVB_Carrier carrier, int Pid, int firmwareType, String savingPathName) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();
		DVB_Data.Builder     data = DVB_Data.newBuilder();
		
		Log.i(TAG, "Ota::startDownload(DVB_Carrier, int, int, String)...");
		
		// Rejects the call before any message is built and returns -1 when the carrier is null,
		// Pid is 0x1fff or above, firmwareType is 2 or above, or the path is null or empty.
		if ( (carrier == null) || (Pid >= 0x1fff) || (firmwareType >= 2) || (savingPathName == null) || savingPathName.equals("") )
		{
			Log.i(TAG, "Ota::startDownload: The param is invalid!");
			Log.i(TAG, "@param carrier = " + carrier);
			Log.i(TAG, "@param Pid = " + Pid);
			Log.i(TAG, "@param firmwareType = " + firmwareType);
			Log.i(TAG, "@param  savingPathName = " + savingPathName);
			
			return -1;
		}

		// Values travel as positional lists: the ints are Pid then firmwareType, and the path is
		// the first string. Their position is all that tells them apart.
		data.addDataInt(Pid);
		data.addDataInt(firmwareType);
		data.addDataString(savingPathName);
		
		builder.setCarrier(carrier);
		builder.setData(data);
		builder.setCode(DVB_MSG_CODE.CODE_OTA_START);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}
		
		// Returns the reply's result enum as its numeric value, which the method's doc reads as 0
		// for success.
		return response.getResult().getNumber();
	} /* end startDownload() */
	
	/**
	 * 	@brief 停止固件下载
	 * 	
	 * @return
	 *			0	表示操作成功
	 *			非0	表示操作失败
	 */	
	public int stopDownload() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();
		
		Log.i(TAG, "Ota::stopDownload...");
		
		// Stop attaches no carrier and no data, only the code and a magic number.
		builder.setCode(DVB_MSG_CODE.CODE_OTA_STOP);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}
		return response.getResult().getNumber();
		
	}  /* end stopDownload() */
	
	/**
	 * 	@brief 获取固件下载以及存储状态
	 *
	 * @return
	 *			固件下载状态，失败返回null
	 */
	public OtaStatus getStatus() {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();
		// These defaults remain when the reply has too few ints. No ints gives download -1 and
		// saving 0; a single int 3 gives 3 and 0.
		int downloadStatus = -1;
		int savingStatus   = 0;
		OtaStatus     otaStatus = null;
		
		Log.i(TAG, "Ota::getStatus...");
		
		builder.setCode(DVB_MSG_CODE.CODE_OTA_GET_STATUS);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			
			return null;
		}
		
		// A reply without a data block is treated like a failed call. It yields null rather than
		// an OtaStatus holding the defaults.
		if ( !response.hasData() ) {
			Log.e(TAG, "message carrier data");
			return null;
		}
		else {
			otaStatus = new OtaStatus();
			
			if ( response.getData().getDataIntCount() > 0 )
			{
				downloadStatus = response.getData().getDataInt(0); 
			}
			
			if ( response.getData().getDataIntCount() > 1 )
			{
				savingStatus= response.getData().getDataInt(1); 
			}
			
			otaStatus.miDownloadStatus = downloadStatus;
			otaStatus.miSavingStatus   = savingStatus;
		}
		
		return otaStatus;
	} /* end getStatus() */
	
} /* end class Ota */
