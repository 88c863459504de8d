package com.syvovio.dvb;

/**
 * @brief 固件下载状态结构体
 * 
 */
public class OtaStatus {
	/**
	 * Filled by Ota.getStatus, where both defaults are set.
	 */
	public int miDownloadStatus;  /**< 固件下载状态（-1表示未获取到） */
	
	public int miSavingStatus;    /**< 保存下载固件备份文件的状态 */
	
}
