/*
 * Holds the used and free mail storage counts reported for either CA system. The no-argument
 * constructor fills both parts. The typed constructor fills only the matching part.
 */
package com.syvovio.dvb;

/**
 * 智能卡邮件可用空间类
 */
public class CA_MailSpaceInfo {
	public CA_MailSpaceInfo_Novel mCaMailSpaceInfoNovel;
	public CA_MailSpaceInfo_Suma mCaMailSpaceInfoSuma;
	
	public CA_MailSpaceInfo(){
		mCaMailSpaceInfoNovel = new CA_MailSpaceInfo_Novel();
		mCaMailSpaceInfoSuma = new CA_MailSpaceInfo_Suma();
	}
	
	/**
	 * An unmatched or null type leaves both parts null.
	 */
	public CA_MailSpaceInfo(ProtoMessage.DVB_CA_TYPE cas){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == cas){
			mCaMailSpaceInfoNovel = new CA_MailSpaceInfo_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == cas){
			mCaMailSpaceInfoSuma = new CA_MailSpaceInfo_Suma();
		}
	}
	
	/**
	 * novel
	 */
	public class CA_MailSpaceInfo_Novel {
		/**
		 * Both counts start at 0. The class does not check that they add up to any total.
		 */
		public int used; /**< 已用空间 */
		public int unused; /**< 未用空间 */
	}
	
	/**
	 * suma
	 */
	public class CA_MailSpaceInfo_Suma {
		public int used; /**< 已用空间 */
		public int unused; /**< 未用空间 */
	}
}
