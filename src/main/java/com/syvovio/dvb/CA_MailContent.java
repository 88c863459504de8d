/*
 * Holds one mail's id and body for either CA system. The no-argument constructor fills both parts.
 * The typed constructor fills only the matching part and leaves the other null.
 */
package com.syvovio.dvb;

/**
 * 智能卡邮件内容类
 */
public class CA_MailContent {
	public CA_MailContent_Novel mCaMailContentNovel;
	public CA_MailContent_Suma mCaMailContentSuma;
	
	public CA_MailContent(){
		mCaMailContentNovel = new CA_MailContent_Novel();
		mCaMailContentSuma = new CA_MailContent_Suma();
	}
	
	/**
	 * Any card type other than the two matched, including null, leaves both parts null.
	 */
	public CA_MailContent(ProtoMessage.DVB_CA_TYPE cas){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == cas){
			mCaMailContentNovel = new CA_MailContent_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == cas){
			mCaMailContentSuma = new CA_MailContent_Suma();
		}
	}
	/**
	 * novel
	 */
	public class CA_MailContent_Novel {
		public int miId; /**<  邮件ID*/
		/**
		 * Starts null until a caller sets it.
		 */
		public String mContent; /**< 邮件内容 */
	}
	
	/**
	 * suma
	 */
	public class CA_MailContent_Suma{
		public int miId; /**<  邮件ID*/
		public String mContent; /**< 邮件内容 */
	}
}
