/*
 * Holds a card's mother/child relation, mother card number, feed period and operator. It is one
 * flat class shared by all CA systems.
 */
package com.syvovio.dvb;

/**
 * 母子卡信息类
 */
public class CA_MotherChildCardInfo {

	public final static int CARD_TYPE_MOTHER = 0;
	public final static int CARD_TYPE_CHILD = 1;
	/**
	 * Starts at -1, which matches neither CARD_TYPE constant, so it marks a type not yet set.
	 */
	public int mCardType = -1; /**< 卡类型|参考：MI，子卡 |母卡 */
	public String mMotherCardSn = ""; /**< 母卡卡号 */
	public int mFeedPeriod = 0; /**< 喂养周期，单位：天 */
	public String mLastFeedTime = ""; /**< 上次喂养时间 */
	public int mOperatorId = 0; /**< 运营商id */
}
