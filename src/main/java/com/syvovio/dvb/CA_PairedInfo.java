/*
 * Holds the pairing between a smart card and set-top boxes for either CA system. Each part holds a
 * state code, a count and a list of box serial numbers. The state codes are static fields at the
 * end. They run from -1 (unknown, the same value as DVB.FAIL) through 0 (this box, DVB.OK) to 3
 * (invalid card).
 */
package com.syvovio.dvb;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能卡配对信息类
 */
public class CA_PairedInfo {
	public CA_PairedInfo_Novel mCaPairedInfoNovel;
	public CA_PairedInfo_Suma mCaPairedInfoSuma;
	
	public CA_PairedInfo(){
		mCaPairedInfoNovel = new CA_PairedInfo_Novel();
		mCaPairedInfoSuma = new CA_PairedInfo_Suma();
	}
	
	/**
	 * A null or unmatched type leaves both parts null.
	 */
	public CA_PairedInfo(ProtoMessage.DVB_CA_TYPE type){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == type){
			mCaPairedInfoNovel = new CA_PairedInfo_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == type){
			mCaPairedInfoSuma = new CA_PairedInfo_Suma();
		}
	}
	
	/**
	 * novel
	 */
	public class CA_PairedInfo_Novel {
		/**
		 * Read when each part is built, so every new part starts in the unknown state (-1).
		 */
		public int mPairedState = CA_PairedInfo.SMC_PAIRED_UKNOWN; /**< 指示当前机顶盒和智能卡的配对情况， */
		/**
		 * Set separately from mPairedList. Nothing here keeps it equal to the list's size.
		 */
		public int mPairedCount = 0; /**< 已配对机顶盒的个数 */
		/**
		 * A new empty list per part, so two parts never share one list.
		 */
		public List<String> mPairedList = new ArrayList<String>(); /**< 已配对机顶盒的序列号 */
	}
	
	/**
	 * suma
	 */
	public class CA_PairedInfo_Suma {
		public int mPairedState = CA_PairedInfo.SMC_PAIRED_UKNOWN; /**< 指示当前机顶盒和智能卡的配对情况， */
		public int mPairedCount = 0; /**< 已配对机顶盒的个数 */
		public List<String> mPairedList = new ArrayList<String>(); /**< 已配对机顶盒的序列号 */
	}
	
	/**
	 * These codes are static but not final. Reassigning one would change the starting state of
	 * parts built later and break comparisons against it.
	 */
	static public int SMC_PAIRED_UKNOWN = DVB.FAIL; /**< 未知 */
	static public int SMC_PAIRED_CURRENT = DVB.OK; /**< 当前机顶盒 */
	static public int SMC_PAIRED_OTHER = 1; /**< 其他机顶盒 */
	static public int SMC_NO_PAIRED = 2; /**< 未配对 */
	static public int SMC_CARD_INVALID = 3; /**< 配对信息无效，智能卡未初始化化 或者 非配对卡 */
}
