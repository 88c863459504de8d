/*
 * Holds one mail's header for either CA system. The Novel header has an importance flag. The Suma
 * header has a sender and a body length instead. Both have an id, title, creation time and read
 * flag. The typed constructor fills only the matching part.
 */
package com.syvovio.dvb;

/**
 * 智能卡邮件头类
 */
public class CA_Mail_Head {
	public CA_MailHead_Novel mCaMailHeadNovel;
	public CA_MailHead_Suma mCaMailHeadSuma;
	
	public CA_Mail_Head(){
		mCaMailHeadNovel = new CA_MailHead_Novel();
		mCaMailHeadSuma = new CA_MailHead_Suma();
	}
	
	/**
	 * An unmatched or null type leaves both parts null.
	 */
	public CA_Mail_Head(ProtoMessage.DVB_CA_TYPE cas){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == cas){
			mCaMailHeadNovel = new CA_MailHead_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == cas){
			mCaMailHeadSuma = new CA_MailHead_Suma();
		}
	}
	
	/**
	 * novel
	 */
	public class CA_MailHead_Novel {
		public int miId; /**< 邮件ID */
		 /**
		  * The field is spelled mTitile in both parts, and callers must use that spelling.
		  */
		 public String mTitile; /**< 邮件标题 */
		 /**
		  * Starts null until set.
		  */
		 public tofu_DateTime mCreateTime; /**< 邮件创建时间 */
		 public int mReaded; /**< 0是未阅读，1是已阅读， */
		 public int mImportant; /**< 0是正常，1，重要， */
	}
	
	/**
	 * suma
	 */
	public class CA_MailHead_Suma {
		public int miId; /**< 邮件ID */
		public String mTitile; /**< 邮件主题 */
		public String mSender; /**< 邮件发送者 */
		public tofu_DateTime mCreateTime; /**< 邮件创建时间 */
		public int mReaded; /**< 0是未阅读，1是已阅读， */
		/**
		 * Length of the mail body, kept apart from any mail content object.
		 */
		public int mContentLength; /**< 长度 */
	}
}
