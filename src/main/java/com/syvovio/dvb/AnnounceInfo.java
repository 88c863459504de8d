package com.syvovio.dvb;

/**
 * 广播、公告等信息类
 */
public class AnnounceInfo {

	/**
	 * Only 0 and 1 are documented for these two codes; other values have no meaning given here.
	 */
	public int mType; /// 广播、公告类型 0:广播 1:公告
	public int mCompleted; /// 有无广播、公告 0:没有 1:有
	public int mAnnounceVersion; /// 广播、公告版本号
	public int mFreqKHz; /// 载频
	public int mRefType; /// 节目类型
	public int mOrgNetId; /// 原始网络ID
	public int mServiceId; /// 节目号
}
