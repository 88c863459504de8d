package com.syvovio.dvb;

/**
 * CA回调接口
 */
public interface CAListener {

	/**
	 * card事件回调
	 *
	 * @param type : CA类型
	 * @param param: 事件参数，根据后续数据解析
	 */
	void caCallback(ProtoMessage.DVB_CA type, Object param);
}
