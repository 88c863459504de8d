/*
 * Holds one product entitlement for either CA system. The no-argument constructor fills both inner
 * parts. The typed constructor fills only the matching part and leaves the other null. The inner
 * classes are non-static, so building one from outside needs an existing CA_Entitle instance.
 */
package com.syvovio.dvb;

/**
 * 智能卡授权信息类
 */
public class CA_Entitle {
	public CA_Entitle_Novel mCaEntitleNovel;
	public CA_Entitle_Suma mCaEntitleSuma;
	
	public CA_Entitle(){
		mCaEntitleNovel =  new CA_Entitle_Novel();
		mCaEntitleSuma =  new CA_Entitle_Suma();
	}
	
	/**
	 * The enum is compared with ==, so a null type leaves both parts null instead of throwing.
	 */
	public CA_Entitle(ProtoMessage.DVB_CA_TYPE type){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == type){
			mCaEntitleNovel =  new CA_Entitle_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == type){
			mCaEntitleSuma =  new CA_Entitle_Suma();
		}
	}
	
	/**
	 * novel
	 */
	public class CA_Entitle_Novel {
		public int mProductId; /**<  授权id*/
		/**
		 * The date fields here start null because nothing in this class creates them, unlike the
		 * Ippv info class.
		 */
		public tofu_DateTime mBeginTime; /**<  开始授权时间*/
		public tofu_DateTime mExpiredTime; /**<  到期时间*/
		public int mCanType; /**<  授权状态 */
	}
	
	public class CA_Entitle_Suma {
		public int mProductId; /**< 产品编号 */
		public String mName; /**< 产品名称 */
		public tofu_DateTime mEntitleTime; /**< 开始授权时间 */
		public tofu_DateTime mBeginTime;  /**< 授权有效起始时间 */
		public tofu_DateTime mExpiredTime; /**< 授权有效终止时间 */
		public int mCanType; /**< Ippv信息影响节目的播放,授权情况节目的播放控制 */
	}
}
