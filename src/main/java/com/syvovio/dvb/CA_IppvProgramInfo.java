/*
 * Holds the pay-per-view state of one program for either CA system. The no-argument constructor
 * fills both inner parts. The typed constructor fills only the matching part and leaves the other
 * null. Each part starts with ids at -1, prices at zero and an expiry date that exists and is
 * zeroed. So a freshly built part can be read without null checks on mExpiredTime.
 */
package com.syvovio.dvb;

/**
 * Ippv节目信息类
 */
public class CA_IppvProgramInfo {
	public CA_IppvProgramInfo_Novel mCaIppvProgramInfoNovel;
	public CA_IppvProgramInfo_Suma mCaIppvProgramInfoSuma;
	
	public CA_IppvProgramInfo(){
		mCaIppvProgramInfoNovel = new CA_IppvProgramInfo_Novel();
		mCaIppvProgramInfoSuma = new CA_IppvProgramInfo_Suma();
	}
	
	public CA_IppvProgramInfo(ProtoMessage.DVB_CA_TYPE type){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == type){
			mCaIppvProgramInfoNovel = new CA_IppvProgramInfo_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == type){
			mCaIppvProgramInfoSuma = new CA_IppvProgramInfo_Suma();
		}
	}
	
	/**
	 * novel
	 */
	public class CA_IppvProgramInfo_Novel {
		/**
		 * 0xffffffff is -1 as a Java int, so these ids start at -1 and an unfilled id is not
		 * mistaken for 0.
		 */
		public int mOperatorId = 0xffffffff; /**< 运营商id */
		/**
		 * Like mOperatorId, this starts at -1 so that an unset value can be told apart from 0.
		 */
		public int mECMPId = 0xffffffff; /**<  pid*/
		public int mProductId = 0xffffffff; /**<  节目产品id*/
		public int mProductState = 0; /**< 节目状态，参Ippv产品的收费状态表 */
		/**
		 * Starts at -1, which the rule in its comment reads as "cannot record". The Suma part
		 * starts at 0 instead.
		 */
		public int mCanTape = 0xffffffff; /**< 节目能否录制。0:节目能录，非0：节目不能录,该值就是3M号码 */
		public int mPrice = 0; /**< 观看费用,单位:欧元 */
		public int mPriceTaping = 0; /**< 录制费用，单位：欧元 */
		/**
		 * The date is created here, so it is never null. The constructor then sets every date
		 * field to 0.
		 */
		public tofu_DateTime mExpiredTime = new tofu_DateTime(); /**< 期时间 */
		public int mDeductInterval;
		public int mSlotId; /**<  邮槽编号 */
		public boolean mIsBuy;
		public int mBuyTape;

		/**
		 * Field initializers run before this body, so mExpiredTime already exists when its parts
		 * are zeroed here.
		 */
		public CA_IppvProgramInfo_Novel() {
			mExpiredTime.miYear = 0;
			mExpiredTime.miMonth = 0;
			mExpiredTime.miDay = 0;
			mExpiredTime.miHour = 0;
			mExpiredTime.miMinute = 0;
			mExpiredTime.miSecond = 0;
			mDeductInterval = 0;
			mSlotId = 0;
			mIsBuy = false;
			mBuyTape = 0;
		}
	}
	
	/**
	 * suma
	 */
	public class CA_IppvProgramInfo_Suma {
		public int mProductId = 0xffffffff; /**< 节目产品id */
		public int mProductState = 0; /**< 节目状态，参Ippv产品的收费状态表 */
		/**
		 * Starts at 0, which its comment reads as "can record". This is the opposite default to
		 * the Novel part.
		 */
		public int mCanTape = 0; /**< 节目能否录制。0:节目能录，非0：节目不能录,该值就是3M号码 */
		public int mPrice = 0; /**< 观看费用,单位:欧元 */
		public tofu_DateTime mExpiredTime = new tofu_DateTime(); /**< 期时间 */
		public int mSlotId;

		public CA_IppvProgramInfo_Suma() {
			mExpiredTime.miYear = 0;
			mExpiredTime.miMonth = 0;
			mExpiredTime.miDay = 0;
			mExpiredTime.miHour = 0;
			mExpiredTime.miMinute = 0;
			mExpiredTime.miSecond = 0;
			mSlotId = 0;
		}
	}
}
