package com.syvovio.dvb;

/**
 * DVB公共类
 */
public class DVB {

	/// DVB版本
	private static String VERSION = "J.04.02.03";

	/// 公共目录
	private static String PUBLIC_PATH = "/data/syvovio/";

	/*
	 * DVB目录: 公共目录/dvb
	 */
	private final static String DVB_PATH = "dvb";

	/// Tag
	private final static String TAG = "DVB";

	/// 错误码:成功
	public final static int OK = 0;
	/// 错误码:失败
	public final static int FAIL = -1;

	/**
	 * 获取DVB Tag
	 * 
	 * @return 返回：DVB Tag
	 */
	public final static String getTag() {
		return TAG;
	}

	/**
	 * 获取DVB版本
	 *
	 * @return 返回：DVB版本
	 */
	public static String version() {
		return VERSION;
	}

	/**
	 * 获取公共目录
	 *
	 * @return 返回：公共目录
	 */
	public static String getPublicPath() {
		return PUBLIC_PATH;
	}

	/**
	 * 设置公共目录
	 *
	 * @param path : 公共目录
	 * 
	 * @return 返回：错误码（成功:0）
	 */
	public static int setPublicPath(String path) {
		// The path is stored without any check and the result is always OK. A null is joined as
		// the text "null" by getStoragePath.
		PUBLIC_PATH = path;
		return OK;
	}

	/**
	 * 获取DVB的公共目录
	 *
	 * @return 返回：DVB的公共目录
	 */
	public static String getStoragePath() {
		// The parts are joined with no separator, so PUBLIC_PATH must end in '/'. The default
		// gives /data/syvovio/dvb.
		return PUBLIC_PATH + DVB_PATH;
	}

	/**
	 * 获取DVB Manager单例
	 *
	 * @return 返回：DVB Manager
	 */
	public static DVBManager getManager() {
		return DVBManager.getInstance();
	}

}
