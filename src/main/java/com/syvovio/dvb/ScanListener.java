package com.syvovio.dvb;

import java.util.ArrayList;

import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_SCAN_EVENT;

/**
  * 扫描节目监听接口
  */
public interface ScanListener {
	
	/**	
	 * 扫描状态回调
	 * 
	 * @param event    
	 *            扫描事件
	 * @param cur_car  当前扫描的频点参数
	 * @param tpList   频道列表
	 * @param data     附加数据
	 */
	void scanCallback(DVB_SCAN_EVENT event, DVB_Carrier cur_car,
			ArrayList<Channel> tpList, Object data);
}
