package com.syvovio.dvb;

/**
 * 电子钱包信息类
 */
public class CA_WalletInfo {
	
	/**
	 * These are plain ints with no defaults set, so every field starts at 0.
	 */
	public int mOperatorId; /**< 运营商ID */
	public int mTokenId; /**< 代币ID */
	public int mBalance; /**< 余额 */
	public int mCreditLimit; /**< 信用额度 */
}
