/*
 * Turns each smart-card conditional-access query or setting into one request/reply call over
 * ZeroMessageQueue, and maps the reply into the app's CA_* holder objects. Every RPC method builds
 * the same three-layer envelope: an inner DVB_CA_NOVEL builder holding an operation code and any
 * arguments, a DVB_CA wrapper typed CA_NOVEL, and an outer DVB_Message with code CODE_CA_CALL and
 * a fresh magic number. Read methods unwrap the reply through getDvbCaNovel and check the specific
 * optional field before copying it. Write methods check their arguments locally first, then turn
 * the reply's result and data into one of the integer codes declared at the top. The class keeps
 * no state between calls except the log tag, so no method needs another to have run first;
 * removeAllMail is the only method built from other methods.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method returns only after ZeroMessageQueue.call hands back a reply or null. Since an
 * instance holds nothing but TAG, callers can share one instance or create several without
 * affecting results.
 */
public class CA_Novel {

	/**
	 * Set once per instance from DVB.getTag() and used by every error and info log in the class.
	 */
	private String TAG = DVB.getTag();
	/*************************************************************************/	
	/************** CA NOVEL ERROR CODES begin *****************************/
	/*************************************************************************/
	//!为了便于得出不同错误返回的原因，对各个API返回值统一定义
	public static final int CA_NOVEL_OK = 0;		//!没有错误

	/**
	 * The int setters setRating, setWorkTime, setNewPinCode, stopIPPVBuyDlg and clearFlash return
	 * a code from this list when they reject input locally, and 0 on success. Otherwise they pass
	 * the first integer of the reply's data through unchanged, so a value outside this list can
	 * reach the caller. With no reply at all, setRating and clearFlash return 1, while
	 * setWorkTime, setNewPinCode and stopIPPVBuyDlg return -1.
	 */
	public static final int CA_NOVEL_ERRORCODE_UNKNOWN = 1;		//!未知错误

	public static final int CA_NOVEL_ERRORCODE_POINTER_INVALID = 2;	//!传入指针为空

	public static final int CA_NOVEL_ERRORCODE_CARD_INVALID = 3;	//!智能卡插入不正确

	public static final int CA_NOVEL_ERRORCODE_PIN_INVALID = 4;		//!PIN解释不正确

	/**
	 * No constant here uses the value 5; the numbering jumps from PIN_INVALID at 4 to this one at
	 * 6.
	 */
	public static final int CA_NOVEL_ERRORCODE_DATASPACE_SMALL = 6;	//!传入的空间太小

	public static final int CA_NOVEL_ERRORCODE_CARD_PAIROTHER = 7;	//!智能卡已经与其他盒子配对

	public static final int CA_NOVEL_ERRORCODE_DATA_NOT_FIND = 8;  //!所需要的数据不存在

	public static final int CA_NOVEL_ERRORCODE_PROG_STATUS_INVALID=9;	//!Ippv节目订购状态无效..

	public static final int CA_NOVEL_ERRORCODE_CARD_NO_ROOM = 10;	//!智能卡空间不够存储新的邮件

	public static final int CA_NOVEL_ERRORCODE_WORKTIME_INVALID = 11;	//!工作时间无效

	public static final int CA_NOVEL_ERRORCODE_IPPV_CANNTDEL = 12;		//!Ippv节目无法删除

	public static final int CA_NOVEL_ERRORCODE_CARD_NOPAIR = 13;		//!智能卡没有与任何电视配对

	public static final int CA_NOVEL_ERRORCODE_WATCHRATING_INVALID = 14;//!观看分级值无效

	public static final int CA_NOVEL_ERRORCODE_CARD_NOTSUPPORT = 15;	//!智能卡不支持该操作

	public static final int CA_NOVEL_ERRORCODE_DATA_ERROR = 16;

	public static final int CA_NOVEL_ERRORCODE_FEEDTIME_NOT_ARRIVE = 17;   //!馈电未到时

	public static final int CA_NOVEL_ERRORCODE_CARD_TYPEERROR = 18;  //!母卡不能进行该操作,设置错误, 工作时段和节目评级均不能设置

	/*************************************************************************/	
	/************** CA NOVEL ERROR CODES end    *****************************/
	/*************************************************************************/
	
	/*************************************************************************/	
	/************** CA NOVEL LIMITS begin *****************************/
	/*************************************************************************/
	public static final int MAX_CA_OP_NUM = 6;
	/*************************************************************************/	
	/************** CA NOVEL LIMITS end    *****************************/
	/*************************************************************************/
		
	private ProtoCaNovel.DVB_CA_NOVEL getDvbCaNovel(ProtoMessage.DVB_Message response) {
		// Unwraps a reply in three steps (DVB_Message, then its DVB_CA, then its DVB_CA_NOVEL) and
		// returns null at the first missing layer, logging which one it was. A null response means
		// ZeroMessageQueue.call produced no reply. Callers see one null for every kind of failure
		// and can tell the cases apart only from the log. Only the read methods use this helper;
		// the setters inspect the outer message's result and data directly.
		ProtoMessage.DVB_CA caResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		
		if (null == response) {
			Log.e(TAG, "call rpc method failed");
			return null;
		}
		
		// hasCa is the protobuf presence check. Without it, getCa would return a default empty
		// DVB_CA instead of signalling absence, and a missing layer would pass unnoticed into the
		// next step.
		if (!response.hasCa()) {
			Log.e(TAG, "message missing data->DVB_CA");
			return null;			
		}
		caResponse = response.getCa();
		
		if (!caResponse.hasNovel()) {
			Log.e(TAG, "message missing data->DVB_CA_NOVEL");
			return null;			
		}
		novelCaResponse = caResponse.getNovel();
		return novelCaResponse;
	}	
	
	public int getSmartcardStatus() {
		// Returns the card status value from the reply, or -1 when the reply, either envelope
		// layer, or the smartcardStatus field is missing.
		int status = -1;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		
		
		// Order matters here and in every method below. setCode must run before
		// caBuilder.setNovel(novelCaBuilder), because protobuf's setX(Builder) builds a copy of
		// the sub-message at that moment. Changes made to novelCaBuilder afterwards would not be
		// sent, and the same holds for caBuilder before builder.setCa.
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_SMARTCARD_STATUS);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		// Each request asks DVBManager.genMagicNumber() for its own value just before build(), so
		// this value belongs to this one call.
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		// Every failure on the path collapses into this one null: no reply, a missing DVB_CA, or a
		// missing DVB_CA_NOVEL. The method then answers -1.
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return -1;
		}
		
		if (!novelCaResponse.hasSmartcardStatus()) {
			Log.e(TAG, "message missing data->SmartcardStatus");
			return -1;
		}
		status = novelCaResponse.getSmartcardStatus();
		return status;
	}
	
	public int getRating() {
		// Returns the level from the nested Rating message, or 0 when anything in the reply is
		// missing. The value alone therefore does not separate a failed query from a stored level
		// of 0.
		int Rating = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_Rating novelCaRating = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_RATING);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return 0;
		}
		
		if (!novelCaResponse.hasRating()) {
			Log.e(TAG, "message missing data->rating");
			return 0;
		}
		novelCaRating = novelCaResponse.getRating();
		Rating = novelCaRating.getRating();
		
		return Rating;
	}
	
	public CA_Worktime getWorktime() {
		// The holder is created before the call, but its mCaWorktimeNovel part is filled only
		// after both presence checks pass. On failure null is returned, so callers must test for
		// null before reading the six time fields.
		CA_Worktime workTime = new CA_Worktime(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_WorkTime novelWorkTime = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_WORKTIME);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
	
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}

		if (!novelCaResponse.hasWorkTime()) {
			Log.e(TAG, "message missing data->work time");
			return null;
		}
		//try to pack to detail info
		novelWorkTime = novelCaResponse.getWorkTime();
		// Start and end hour, minute and second are copied one by one with no range check.
		// setWorkTime rejects anything outside 0–23 and 0–59, but a reply carrying hour 25 is
		// passed through here as 25.
		workTime.mCaWorktimeNovel.miStartTimeHour = novelWorkTime.getStartHour();
		workTime.mCaWorktimeNovel.miStartTimeMin = novelWorkTime.getStartMin();
		workTime.mCaWorktimeNovel.miStartTimeSec = novelWorkTime.getStartSec();
		workTime.mCaWorktimeNovel.miEndTimeHour = novelWorkTime.getEndHour();
		workTime.mCaWorktimeNovel.miEndTimeMin = novelWorkTime.getEndMin();
		workTime.mCaWorktimeNovel.miEndTimeSec = novelWorkTime.getEndSec();
		return workTime;
	}
	
	public int getLibVersion() {
		// Returns the library version number from the nested LibVersion message, or 0 on any
		// failure.
		int libVersion = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_LibVersion novelLibVersion = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_CALIB_VERSION);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return 0;
		}
		
		if (!novelCaResponse.hasLibVersion()) {
			Log.e(TAG, "message missing data->ca lib version");
			return 0;
		}
		
		novelLibVersion = novelCaResponse.getLibVersion();
		libVersion = novelLibVersion.getLibVersion();
		
		return libVersion;
	}	
	
	public String getSmartcardSn() {
		// Returns the reply's serial string. An empty string marks failure, and it looks the same
		// as a reply whose sn field is itself empty.
		String smartcardSn = "";
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_CardSN novelCardSn = null;

		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_SMARTCARD_SN);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return "";
		}
		
		if (!novelCaResponse.hasCardSn()) {
			Log.e(TAG, "message missing data->smart card sn");
			return "";
		}

		novelCardSn = novelCaResponse.getCardSn();
		smartcardSn = novelCardSn.getSn();
		
		return smartcardSn;
	}
	
	
	public CA_Mail_Head[] getAllMailHeads() {
		// The result array always has length 100, whatever the number of heads. Reply entries land
		// at the same index, and the slots after them stay null. For example, 3 heads fill indexes
		// 0 to 2 and leave 97 null slots, so callers walk the whole array and skip nulls, as
		// removeAllMail does.
		CA_Mail_Head[] allMailHeads = new CA_Mail_Head[100];
		
		Log.e(TAG, "getAllMailHeads start to actioning");
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_MailHeads novelAllMailHeads = null;
		List<ProtoCaNovel.DVB_CA_NOVEL_MailHead> mailHeadList = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_ALL_MAIL_HEADS);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasMailHeads()) {
			Log.e(TAG, "message missing data->mail heads");
			return null;
		}
		
		novelAllMailHeads = novelCaResponse.getMailHeads();
		int Count = novelAllMailHeads.getMailHeadCount();
		// An empty head list returns null rather than an empty array, so null here covers both a
		// failed call and an empty mailbox.
		if (Count <= 0) {
			Log.e(TAG, "No mail");
			return null;
		}
		
		mailHeadList = novelAllMailHeads.getMailHeadList();
		// Each head gets its own tofu_DateTime. miSecondsValue is set to the reply's create time
		// before convertSecondsToCADateTime is invoked on that same object. The reply's title goes
		// into the field named mTitile.
		for (int i=0; i<mailHeadList.size(); i++) {
			allMailHeads[i] = new CA_Mail_Head(ProtoMessage.DVB_CA_TYPE.CA_NOVEL); 
			allMailHeads[i].mCaMailHeadNovel.miId = mailHeadList.get(i).getId();
			allMailHeads[i].mCaMailHeadNovel.mTitile = mailHeadList.get(i).getTitle();
			allMailHeads[i].mCaMailHeadNovel.mCreateTime = new tofu_DateTime();
			allMailHeads[i].mCaMailHeadNovel.mCreateTime.miSecondsValue = mailHeadList.get(i).getCreateTime();
			allMailHeads[i].mCaMailHeadNovel.mCreateTime.convertSecondsToCADateTime();
			allMailHeads[i].mCaMailHeadNovel.mReaded = mailHeadList.get(i).getReaded();
			allMailHeads[i].mCaMailHeadNovel.mImportant = mailHeadList.get(i).getImportant();
		}
		
		return allMailHeads;
	}
	
	public CA_Mail_Head getMailHead(int mailId) {
		// Only the id selects the mail. The title, create time, readed and important fields of the
		// request are sent as an empty string and zeros.
		CA_Mail_Head MailHead = new CA_Mail_Head(ProtoMessage.DVB_CA_TYPE.CA_NOVEL); 
		

		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_MailHead.Builder novelCaMailhead = ProtoCaNovel.DVB_CA_NOVEL_MailHead.newBuilder();
		
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_MailHead novelMailHead = null;
		
		//prepare parameters to actioning
		novelCaMailhead.setId(mailId);
		novelCaMailhead.setTitle("");
		novelCaMailhead.setCreateTime(0L);
		novelCaMailhead.setReaded(0);
		novelCaMailhead.setImportant(0);
		
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_MAIL_HEAD);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		// The mail head must be fully set before this call, since setMailHead copies the
		// sub-message as it stands. It must also come before caBuilder.setNovel, or the id would
		// not be sent.
		novelCaBuilder.setMailHead(novelCaMailhead);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasMailHead()) {
			Log.e(TAG, "message missing data->mail head");
			return null;
		}
		
		novelMailHead = novelCaResponse.getMailHead();

		MailHead.mCaMailHeadNovel.miId = novelMailHead.getId();
		MailHead.mCaMailHeadNovel.mTitile = novelMailHead.getTitle();
		// Same order as in getAllMailHeads: a new tofu_DateTime, seconds stored first, then the
		// conversion call on it.
		MailHead.mCaMailHeadNovel.mCreateTime = new tofu_DateTime();
		MailHead.mCaMailHeadNovel.mCreateTime.miSecondsValue = novelMailHead.getCreateTime();
		MailHead.mCaMailHeadNovel.mCreateTime.convertSecondsToCADateTime();
		MailHead.mCaMailHeadNovel.mReaded = novelMailHead.getReaded();
		MailHead.mCaMailHeadNovel.mImportant = novelMailHead.getImportant();
		
		
		return MailHead;
	}
	
	public CA_MailContent getMailContent(int mailId) {
		// Asks for one mail body by id, sending an empty content string with it. The returned
		// holder takes both id and content from the reply, not from the argument, and the method
		// returns null on any failure.
		CA_MailContent MailContent = new CA_MailContent(ProtoMessage.DVB_CA_TYPE.CA_NOVEL); 

		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_MailContent.Builder mailContentBuilder = ProtoCaNovel.DVB_CA_NOVEL_MailContent.newBuilder();
		
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_MailContent novelMailContent = null;
		
		//prepare parameters to actioning
		mailContentBuilder.setId(mailId);
		mailContentBuilder.setContent("");
		
		
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_MAIL_CONTENT);
		novelCaBuilder.setMailContent(mailContentBuilder);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasMailContent()) {
			// The log text mentions the mail head, but this branch is taken when the reply has no
			// MailContent field.
			Log.e(TAG, "message missing data->mail head");
			return null;
		}
		
		novelMailContent = novelCaResponse.getMailContent();

		MailContent.mCaMailContentNovel.miId = novelMailContent.getId();
		MailContent.mCaMailContentNovel.mContent = novelMailContent.getContent();
		
		return MailContent;
	}
	
	public CA_MailSpaceInfo getMailSpaceInfo() {
		// Copies the used and unused counts exactly as given; no total or capacity is derived
		// here. Returns null on failure.
		CA_MailSpaceInfo mailSpaceInfo = new CA_MailSpaceInfo(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_MailSpaceInfo novelMailSpaceInfo = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_MAIL_SPACEINFO);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasMailSpaceInfo()) {
			Log.e(TAG, "message missing data->mail space info");
			return null;
		}
		
		novelMailSpaceInfo = novelCaResponse.getMailSpaceInfo();
		mailSpaceInfo.mCaMailSpaceInfoNovel.used=novelMailSpaceInfo.getUsed();
		mailSpaceInfo.mCaMailSpaceInfoNovel.unused=novelMailSpaceInfo.getUnused();
		
		return mailSpaceInfo;
	}
	
	public CA_Operator[] getOperators() {
		// The array is sized MAX_CA_OP_NUM (6) up front, and reply entries land at the same index.
		// For example, 2 operators fill indexes 0 and 1 and leave 4 null slots. A zero count
		// returns null rather than an empty array.
		CA_Operator[] operators = new CA_Operator[MAX_CA_OP_NUM];
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_Operaters novelOperators = null;
		List<ProtoCaNovel.DVB_CA_NOVEL_Operater> operatorsList = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_OPERATORS);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasOperators()) {
			Log.e(TAG, "message missing data->operators");
			return null;
		}
		novelOperators = novelCaResponse.getOperators();
		
		int OperatorCount = novelOperators.getOperatorCount();
		
		if (OperatorCount<=0) {
			Log.e(TAG, "getOperators -> no operators in card");
			return null;
		}
		
		operatorsList = novelOperators.getOperatorList();
		
		
		for (int i=0; i<operatorsList.size(); i++) {
			operators[i] = new CA_Operator(ProtoMessage.DVB_CA_TYPE.CA_NOVEL); 
			operators[i].mCaOperatorNovel.id = operatorsList.get(i).getId();
			// The reply's description string is stored in the holder's field named descriptor.
			operators[i].mCaOperatorNovel.descriptor = operatorsList.get(i).getDescription();
		}
		
		
		return operators;
	}
	
	public CA_Ac[] getAcList() {
		// The array has MAX_CA_OP_NUM slots, one per reply entry, and each holds an operator id
		// plus an int array sized to that entry's own AC count, so rows can differ in length. For
		// example, entries with 3 ACs and 1 AC give mAc lengths 3 and 1 and leave slots 2 to 5
		// null.
		CA_Ac[] AcList = new CA_Ac[MAX_CA_OP_NUM];
		
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_AcList novelAcList = null;
		List<ProtoCaNovel.DVB_CA_NOVEL_Ac> novelAcEntries = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_ACLIST);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasAcList()) {
			Log.e(TAG, "message missing data->aclist");
			return null;
		}
		
		novelAcList = novelCaResponse.getAcList();
		
		int AcCount = novelAcList.getAcCount();
		
		if (AcCount<=0) {
			Log.e(TAG, "getAcList -> no Ac in card");
			return null;
		}
		
		novelAcEntries = novelAcList.getAcList();
		
		
		for (int i=0; i<novelAcEntries.size(); i++) {
			AcList[i] = new CA_Ac(ProtoMessage.DVB_CA_TYPE.CA_NOVEL); 
			AcList[i].mAcNovel.mOperatorId = novelAcEntries.get(i).getOperatorId();
			// The entry's repeated AC field is copied into a plain array through getAc(j) for j
			// from 0 up to getAcCount() minus one.
			int AcCountPerOperator = novelAcEntries.get(i).getAcCount();
			AcList[i].mAcNovel.mAc = new int[AcCountPerOperator];
			
			for (int j=0; j<AcCountPerOperator; j++) {
				AcList[i].mAcNovel.mAc[j] = novelAcEntries.get(i).getAc(j);
			}
		}
		
		return AcList;
	}

	public CA_Entitle[] getEntitles(int operatorId) {
		// Holds up to MAX_CA_OP_NUM*50 = 300 entitlements for the one requested operator. It is
		// filled from index 0 with trailing nulls, and the method returns null when the reply has
		// no entitlements.
		CA_Entitle[] Entitles = new CA_Entitle[MAX_CA_OP_NUM*50];
		
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_Entitles.Builder entitlesBuilder = ProtoCaNovel.DVB_CA_NOVEL_Entitles.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_Entitles novelEntitles = null;
		List<ProtoCaNovel.DVB_CA_NOVEL_Entitle> EntitlesList = null;
		
		// The operator id must be on entitlesBuilder before setEntitles on the next line, because
		// that call copies the sub-message as it stands.
		entitlesBuilder.setOperatorId(operatorId);
		novelCaBuilder.setEntitles(entitlesBuilder);
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_ENTITLES);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasEntitles()) {
			Log.e(TAG, "message missing data->entitles");
			return null;
		}
		
		novelEntitles = novelCaResponse.getEntitles();
		int entitlesCount = novelEntitles.getEntitleCount();
		
		if (entitlesCount<=0) {
			Log.e(TAG, "getAcList -> no entitles in card");
			return null;
		}
		
		EntitlesList = novelEntitles.getEntitleList();
		
		for (int i=0; i<EntitlesList.size(); i++) {
			// Both time holders are created before any field is set. Begin time and expiry time
			// each get their seconds stored, then convertSecondsToCADateTime called on them. The
			// reply's canTape value is stored in mCanType.
			Entitles[i] = new CA_Entitle(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
			Entitles[i].mCaEntitleNovel.mBeginTime = new tofu_DateTime();
			Entitles[i].mCaEntitleNovel.mExpiredTime = new tofu_DateTime();

			Entitles[i].mCaEntitleNovel.mProductId = EntitlesList.get(i).getId();
			Entitles[i].mCaEntitleNovel.mCanType = EntitlesList.get(i).getCanTape();
			Entitles[i].mCaEntitleNovel.mBeginTime.miSecondsValue = EntitlesList.get(i).getBeginTime();
			Entitles[i].mCaEntitleNovel.mBeginTime.convertSecondsToCADateTime();
			Entitles[i].mCaEntitleNovel.mExpiredTime.miSecondsValue = EntitlesList.get(i).getExpiredTime();
			Entitles[i].mCaEntitleNovel.mExpiredTime.convertSecondsToCADateTime();
		}
		
		return Entitles;
		
	}
	
	
	
	
	public int setRating(String pinCode, int ratingLevel) {
		// Validates locally before any request is sent. The PIN must be exactly 6 chars, so
		// "12345" returns 4; the level must lie in 4..18 inclusive, so 3 or 19 returns 14. The PIN
		// check runs first, so a bad PIN together with a bad level returns 4. A null pinCode
		// throws NullPointerException at length().
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_PinCode.Builder pinCodeBuilder = ProtoCaNovel.DVB_CA_NOVEL_PinCode.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_Rating.Builder ratingBuilder = ProtoCaNovel.DVB_CA_NOVEL_Rating.newBuilder();
		
		if ( 6 != pinCode.length() ) {
			Log.e(TAG,"pin code length is not 6, return invalid pin code");
			return CA_NOVEL_ERRORCODE_PIN_INVALID;
		}
			
		if ((ratingLevel < 4) || (ratingLevel > 18)) {
			Log.e(TAG,"rating level is not in [4,18], return invalid range");
			return CA_NOVEL_ERRORCODE_WATCHRATING_INVALID;
		}
		
		// The PIN is sent as the string's bytes in the platform default charset; six ASCII digits
		// give six bytes.
		pinCodeBuilder.setPinCode(ByteString.copyFrom(pinCode.getBytes()));
		ratingBuilder.setRating(ratingLevel);
		novelCaBuilder.setPinCode(pinCodeBuilder);
		novelCaBuilder.setRating(ratingBuilder);
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_SET_RATING);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		// A missing reply maps to CA_NOVEL_ERRORCODE_UNKNOWN (1) here. setWorkTime, setNewPinCode
		// and stopIPPVBuyDlg return -1 for the same case.
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return CA_NOVEL_ERRORCODE_UNKNOWN;
		}

		// A result enum number of 0 means success. Otherwise the first int in the reply's data
		// becomes the return value: a non-zero result with dataInt [4] gives 4, PIN invalid. No
		// data, or data without ints, gives 1.
		if (response.getResult().getNumber() == 0) {
			return CA_NOVEL_OK;
		}

		if (response.hasData()) {
			if (response.getData().getDataIntCount() > 0) {		
				return response.getData().getDataInt(0);			
			}

			return CA_NOVEL_ERRORCODE_UNKNOWN;	
		}
		return CA_NOVEL_ERRORCODE_UNKNOWN;
	}
	
	public int setWorkTime(String pinCode, CA_Worktime workTime) {
		// Rejects a PIN that is not 6 chars with 4. It then rejects with 11 any start or end part
		// outside hour 0–23 or minute and second 0–59, so an end of 24:00:00 is refused. Start
		// need not come before end, because no ordering check is made. workTime and its
		// mCaWorktimeNovel must be non-null, or the range test throws NullPointerException.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_PinCode.Builder pinCodeBuilder = ProtoCaNovel.DVB_CA_NOVEL_PinCode.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_WorkTime.Builder worktimeBuilder = ProtoCaNovel.DVB_CA_NOVEL_WorkTime.newBuilder();
		
		//checks done locally:
		//1. pinCode length
		//2. work time range
		if ( 6 != pinCode.length() ) {
			Log.e(TAG,"pin code length is not 6, return invalid pin code");
			return CA_NOVEL_ERRORCODE_PIN_INVALID;
		}
		
		if ((workTime.mCaWorktimeNovel.miStartTimeHour < 0)
				|| (workTime.mCaWorktimeNovel.miStartTimeHour > 23)
				|| (workTime.mCaWorktimeNovel.miStartTimeMin < 0) 
				|| (workTime.mCaWorktimeNovel.miStartTimeMin > 59)
				|| (workTime.mCaWorktimeNovel.miStartTimeSec < 0)
				|| (workTime.mCaWorktimeNovel.miStartTimeSec > 59)
				|| (workTime.mCaWorktimeNovel.miEndTimeHour < 0) 
				|| (workTime.mCaWorktimeNovel.miEndTimeHour > 23)
				|| (workTime.mCaWorktimeNovel.miEndTimeMin < 0) 
				|| (workTime.mCaWorktimeNovel.miEndTimeMin > 59)
				|| (workTime.mCaWorktimeNovel.miEndTimeSec < 0)
				|| (workTime.mCaWorktimeNovel.miEndTimeSec > 59) ) {
			Log.e(TAG,"work time is valid return");
			return CA_NOVEL_ERRORCODE_WORKTIME_INVALID;
		}

		
		pinCodeBuilder.setPinCode(ByteString.copyFrom(pinCode.getBytes()));
		worktimeBuilder.setStartHour(workTime.mCaWorktimeNovel.miStartTimeHour);
		worktimeBuilder.setStartMin(workTime.mCaWorktimeNovel.miStartTimeMin);
		worktimeBuilder.setStartSec(workTime.mCaWorktimeNovel.miStartTimeSec);
		worktimeBuilder.setEndHour(workTime.mCaWorktimeNovel.miEndTimeHour);
		worktimeBuilder.setEndMin(workTime.mCaWorktimeNovel.miEndTimeMin);
		worktimeBuilder.setEndSec(workTime.mCaWorktimeNovel.miEndTimeSec);
		
		novelCaBuilder.setPinCode(pinCodeBuilder);
		novelCaBuilder.setWorkTime(worktimeBuilder);
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_SET_WORKTIME);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		// Returns -1 here for a missing reply, not the UNKNOWN code setRating uses.
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return -1;
		}
		
		// Same result-to-code mapping as setRating: 0 for success, dataInt[0] when present,
		// otherwise 1.
		if (response.getResult().getNumber() == 0) {
			return CA_NOVEL_OK;
		}

		if (response.hasData()) {
			if (response.getData().getDataIntCount() > 0) {		
				return response.getData().getDataInt(0);			
			}

			return CA_NOVEL_ERRORCODE_UNKNOWN;	
		}
		return CA_NOVEL_ERRORCODE_UNKNOWN;
	}
	
	public int setNewPinCode(String oldPinCode, String newPinCode) {
		// Both PINs must be 6 chars; if either fails, 4 is returned before any request is sent.
		// The new PIN travels in pinCode and the old one in oldPinCode of a single PinCode
		// message.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_PinCode.Builder pinCodeBuilder = ProtoCaNovel.DVB_CA_NOVEL_PinCode.newBuilder();
		
		//both the old and the new pin code must be 6 characters long
		if ( (6 != oldPinCode.length()) || (6 != newPinCode.length()) ) {
			Log.e(TAG,"pin code length is not 6, return invalid pin code");
			return CA_NOVEL_ERRORCODE_PIN_INVALID;
		}
				
		
		pinCodeBuilder.setPinCode(ByteString.copyFrom(newPinCode.getBytes()));
		pinCodeBuilder.setOldPinCode(ByteString.copyFrom(oldPinCode.getBytes()));
		
		novelCaBuilder.setPinCode(pinCodeBuilder);
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_SET_PINCODE);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		// A missing reply gives -1; a reply is then mapped exactly as in setRating.
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return -1;
		}
		
		if (response.getResult().getNumber() == 0) {
			return CA_NOVEL_OK;
		}

		if (response.hasData()) {
			if (response.getData().getDataIntCount() > 0) {		
				return response.getData().getDataInt(0);			
			}

			return CA_NOVEL_ERRORCODE_UNKNOWN;	
		}
		return CA_NOVEL_ERRORCODE_UNKNOWN;
	}
	
	
	public int removeMail(int mailId) {
		// Deletes by id, sending a MailHead shaped like the one in getMailHead. Returns the
		// reply's result enum number directly, or -1 with no reply. Unlike the setters, it never
		// reads the reply's data ints, so the caller gets the raw result rather than a CA_NOVEL
		// code.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_MailHead.Builder mailHead = ProtoCaNovel.DVB_CA_NOVEL_MailHead.newBuilder();
		
		mailHead.setId(mailId);
		mailHead.setTitle("");
		mailHead.setCreateTime(0L);
		mailHead.setReaded(0);
		mailHead.setImportant(0);
		
		
		novelCaBuilder.setMailHead(mailHead);
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_DELETE_MAIL);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return -1;
		}
		
		return response.getResult().getNumber();
	}
	
	public int removeAllMail() {
		// Built on getAllMailHeads and removeMail, with one request per non-null slot of the
		// 100-slot array. A null array, from either a failure or an empty mailbox, counts as
		// success. Each removeMail result is discarded, and the method returns 0 on every path.
		CA_Mail_Head[] allMailHeads = getAllMailHeads();
		if ((allMailHeads == null) || (allMailHeads.length == 0)) {
			Log.i(TAG, "No mail heads acquired, regards as successfull");
			return 0;//no mails counts as success
		}
		
		for (int i = 0; i < allMailHeads.length; i++) {
			if (allMailHeads[i] == null) {
				continue;
			}

			removeMail(allMailHeads[i].mCaMailHeadNovel.miId);
		}
		
		return 0;
	}
	
	public CA_PairedInfo getPaired() {
		// Never returns null. On any failure a fresh CA_PairedInfo comes back untouched, so
		// callers must read its fields rather than test for null. The reply packs everything into
		// a generic Data message instead of a dedicated field.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_Data novelData = null;
		
		CA_PairedInfo pairedInfo = new CA_PairedInfo();


		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_PAIRED);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return pairedInfo;
		}
		
		if (!novelCaResponse.hasData()) {
			Log.e(TAG, "message missing data->smart card sn");
			return pairedInfo;
		}
		novelData = novelCaResponse.getData();
		
		// dataInt[0] is the paired state, dataInt[1] the number of paired entries in dataString
		if(novelData.getDataIntCount() < 2){
			Log.e(TAG, "novelData data is invalid");
			return pairedInfo;		}
		else if(novelData.getDataStringCount() != novelData.getDataInt(1)){
			Log.e(TAG, "novelData data' count is not same as list count");
			return pairedInfo;
		}
		
		// Example: ints [1, 2] with strings ["A", "B"] pass both checks and give state 1, count 2,
		// and A then B appended to mPairedList. Ints [1, 3] with two strings fail the count check,
		// and the holder comes back unfilled.
		pairedInfo.mCaPairedInfoNovel.mPairedState = novelData.getDataInt(0);
		pairedInfo.mCaPairedInfoNovel.mPairedCount = novelData.getDataInt(1);
		for(int i=0;i<novelData.getDataInt(1);i++){
			pairedInfo.mCaPairedInfoNovel.mPairedList.add(novelData.getDataString(i));
		}
		return pairedInfo;
		
	}
	
	
	public CA_SmcUpgrade getSMCUpgrade() {
		// Like getPaired, returns an unfilled CA_SmcUpgrade instead of null on failure. The reply
		// must carry at least two strings: index 0 becomes the upgrade state and index 1 the
		// upgrade time, both kept as text, and any further strings are ignored.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_Data novelData = null;
		CA_SmcUpgrade smcUpgradeInfo = new CA_SmcUpgrade();
		

		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_SMCUPGRADE);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return smcUpgradeInfo;
		}
		
		if (!novelCaResponse.hasData()) {
			Log.e(TAG, "message missing data->smart card sn");
			return smcUpgradeInfo;
		}
		novelData = novelCaResponse.getData();
		
		if(novelData.getDataStringCount() < 2){
			Log.e(TAG, "novelData data is invalid");
			return smcUpgradeInfo;		}
		
		smcUpgradeInfo.mCaSmcUpgradeNovel.mUpgradeState = novelData.getDataString(0);
		smcUpgradeInfo.mCaSmcUpgradeNovel.mUpgradeTime = novelData.getDataString(1);
		
		return smcUpgradeInfo;
		
	}

    /**
     * get Ippv program info list
     *
     * @param operatorId
     *            operator id
     * 
     * @return List<CA_IppvProgramInfo>, empty on failure
     * 
     *         {@link CA_IppvProgramInfo}
     * 
     */
	public List<CA_IppvProgramInfo> getIppvProgram(int operatorId) {
		// The operator id travels in an IppvProgs sub-message, and no sign check is made on it
		// here. Each reply entry becomes one CA_IppvProgramInfo, in reply order, and the reply's
		// canType goes to mCanTape. mExpiredTime is not created here; the code writes into
		// whatever object the new CA_IppvProgramInfo already holds.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
        ProtoCaNovel.DVB_CA_NOVEL_IppvProgs.Builder novelCaIppvProgs  = ProtoCaNovel.DVB_CA_NOVEL_IppvProgs.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_IppvProgs novelIppvProgsResp = null;
		ProtoCaNovel.DVB_CA_NOVEL_IppvProg novelIppvProgResp = null;
		List<CA_IppvProgramInfo>  ippvProgramInfo = new ArrayList<CA_IppvProgramInfo>();
	    
	    novelCaIppvProgs.setOperatorId(operatorId);
	    novelCaBuilder.setIppvPrograms(novelCaIppvProgs);
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_IPPVPROG);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());

		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return ippvProgramInfo;
		}

		if (!novelCaResponse.hasIppvPrograms()) {
			Log.e(TAG, "message missing data->IppvPrograms");
			return ippvProgramInfo;
		}
		novelIppvProgsResp = novelCaResponse.getIppvPrograms();
        // A count of zero returns the same empty list as any failure, so an empty result alone
        // does not show that the call worked.
        if(novelIppvProgsResp.getIppvProgCount() <= 0){
            Log.e(TAG, "no Ippv program response!");
            return ippvProgramInfo;
        }
        for(int i = 0; i<novelIppvProgsResp.getIppvProgCount(); i++){
         	novelIppvProgResp = novelIppvProgsResp.getIppvProg(i);
        	CA_IppvProgramInfo caIppvProg = new CA_IppvProgramInfo();
			caIppvProg.mCaIppvProgramInfoNovel.mProductId = novelIppvProgResp.getProductId();
			caIppvProg.mCaIppvProgramInfoNovel.mProductState = novelIppvProgResp.getProductState();
			caIppvProg.mCaIppvProgramInfoNovel.mCanTape = novelIppvProgResp.getCanType();
			caIppvProg.mCaIppvProgramInfoNovel.mPrice = novelIppvProgResp.getPrice();
		    caIppvProg.mCaIppvProgramInfoNovel.mExpiredTime.miSecondsValue = novelIppvProgResp.getExpiredTime();
		    caIppvProg.mCaIppvProgramInfoNovel.mExpiredTime.convertSecondsToCADateTime();
			caIppvProg.mCaIppvProgramInfoNovel.mSlotId = novelIppvProgResp.getSlotId();
         	ippvProgramInfo.add(caIppvProg);
         }
        return ippvProgramInfo;

    }

    public int stopIPPVBuyDlg(String pinCode,CA_IppvProgramInfo data) {
		// Checks the PIN length first and returns 4 on failure. It then refuses with 12 when the
		// ECM PID is negative, or when both the taping price and the normal price are negative;
		// one negative price alone passes. For example, PID 10 with taping price -1 and price 5
		// passes, while PID -1 fails whatever the prices are. A null data throws
		// NullPointerException at the check.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
        ProtoCaNovel.DVB_CA_NOVEL_PinCode.Builder pinCodeBuilder = ProtoCaNovel.DVB_CA_NOVEL_PinCode.newBuilder();
        ProtoCaNovel.DVB_CA_NOVEL_IPPV_Price.Builder ippvPrice = ProtoCaNovel.DVB_CA_NOVEL_IPPV_Price.newBuilder();
        ProtoCaNovel.DVB_CA_NOVEL_StopIPPVBuyDlg.Builder buyIppvBuilder = ProtoCaNovel.DVB_CA_NOVEL_StopIPPVBuyDlg.newBuilder();

		if (6 != pinCode.length()) {
			Log.e(TAG,"pin code length is not 6, return invalid pin code");
			return CA_NOVEL_ERRORCODE_PIN_INVALID;
		}
		
		if((data.mCaIppvProgramInfoNovel.mECMPId < 0) || ((data.mCaIppvProgramInfoNovel.mPriceTaping < 0)&&(data.mCaIppvProgramInfoNovel.mPrice<0))){
						Log.e(TAG,"ippv data is valid return");
						return CA_NOVEL_ERRORCODE_IPPV_CANNTDEL;
		}

		pinCodeBuilder.setPinCode(ByteString.copyFrom(pinCode.getBytes()));
		buyIppvBuilder.setEcmPid(data.mCaIppvProgramInfoNovel.mECMPId);
		buyIppvBuilder.setIsBuy(data.mCaIppvProgramInfoNovel.mIsBuy);
		// buy type 1 uses the taping price, otherwise the normal price
		if(1 == data.mCaIppvProgramInfoNovel.mBuyTape){
			ippvPrice.addPriceType(data.mCaIppvProgramInfoNovel.mBuyTape);
			ippvPrice.addPriceVal(data.mCaIppvProgramInfoNovel.mPriceTaping);
		}
		else{
			ippvPrice.addPriceType(data.mCaIppvProgramInfoNovel.mBuyTape);
			ippvPrice.addPriceVal(data.mCaIppvProgramInfoNovel.mPrice);
		}
		// Exactly one price entry is added. Its type is mBuyTape as given and its value comes from
		// the branch above, so mBuyTape 0 with price 5 sends type 0 and value 5.
		buyIppvBuilder.addPriceInfo(ippvPrice);

		novelCaBuilder.setPinCode(pinCodeBuilder);
        // The ECM PID, the buy flag and the price go in the field set through setStopIppvBugInfo,
        // next to the PIN. The reply is then mapped as in setRating, except that a missing reply
        // gives -1.
        novelCaBuilder.setStopIppvBugInfo(buyIppvBuilder);
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_SET_STOPIPPVBuyDlg);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return -1;
		}
		
		if (response.getResult().getNumber() == 0) {
			return CA_NOVEL_OK;
		}

		if (response.hasData()) {
			if (response.getData().getDataIntCount() > 0) {		
				return response.getData().getDataInt(0);			
			}

			return CA_NOVEL_ERRORCODE_UNKNOWN;	
		}
		return CA_NOVEL_ERRORCODE_UNKNOWN;
	
    }

	public CA_MotherChildCardInfo getMotherCardInfo() {
		// Sends the same operation code as getOperatorChildStatus, but with no operator id. It
		// reads the card serial plus a plain Data reply instead of ParentChildStatus. A missing
		// serial returns null; after that the holder is returned even when the data is absent,
		// with the type defaulting to mother.
		String smartcardSn = "";
		int isMotherCard = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_CardSN novelCardSn = null;
		ProtoCaNovel.DVB_CA_NOVEL_Data novelData = null;
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_OperatorChildStatus);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return null;
		}
		
		if (!novelCaResponse.hasCardSn()) {
			Log.e(TAG, "message missing data->mother card sn");
			return null;
		}

		novelCardSn = novelCaResponse.getCardSn();
		smartcardSn = novelCardSn.getSn();
		CA_MotherChildCardInfo MCCardInfo = new CA_MotherChildCardInfo();
		MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_MOTHER;
		MCCardInfo.mMotherCardSn = smartcardSn;
		
		if (!novelCaResponse.hasData()) {
			Log.e(TAG, "message missing data->data");
			return MCCardInfo;
		}
		novelData = novelCaResponse.getData();
		// Only dataInt[0] is read: 1 means mother and any other value, such as 0, 2 or -1, means
		// child. With no ints, the mother default set above stays.
		if (novelData.getDataIntCount()>0) {
			isMotherCard = novelData.getDataInt(0);
			if (isMotherCard == 1) {
				MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_MOTHER;
			}
			else {
				MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_CHILD;
			}
		}
		
		return MCCardInfo;
	}

	public CA_MotherChildCardInfo getOperatorChildStatus(int operatorId) {
		// A negative operator id returns an unfilled holder without sending anything, and every
		// failure path below also returns a holder rather than null. Only the first element of
		// each repeated field in the reply is used. A field with no elements leaves the holder's
		// own default for that value.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_PARENTCHILD_DATA.Builder parentChildBuild = ProtoCaNovel.DVB_CA_NOVEL_PARENTCHILD_DATA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_PARENTCHILD_DATA parentChildResp = null;
		CA_MotherChildCardInfo MCCardInfo = new CA_MotherChildCardInfo();
		if(operatorId < 0) {
			Log.e(TAG, "operator Id is invalid  and  return");
			return MCCardInfo;
		}
		parentChildBuild.setOperatorId(operatorId);
        novelCaBuilder.setParentChildStatus(parentChildBuild);
        novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_OperatorChildStatus);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
			
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return MCCardInfo;
		}
		
		if (!novelCaResponse.hasParentChildStatus()) {
			Log.e(TAG, "message missing data->ParentChildStatus");
			return MCCardInfo;
		}
		
		parentChildResp = novelCaResponse.getParentChildStatus();
		if(parentChildResp != null){
			if(parentChildResp.hasOperatorId()){
				MCCardInfo.mOperatorId = parentChildResp.getOperatorId();
			}
			if(parentChildResp.getSMCTypeCount()>0){
				// The card is marked child only when SMCType[0] equals the PARENTCHILD_CHILD
				// value; any other value is read as mother.
				if(ProtoCaNovel.DVB_CA_NOVEL_PARENTCHILD.DVB_CA_NOVEL_PARENTCHILD_CHILD == parentChildResp.getSMCType(0)){
					MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_CHILD;
				}
				else{
					MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_MOTHER;
				}
			}
			if(parentChildResp.getMotherSMCNoCount() > 0){
				MCCardInfo.mMotherCardSn = parentChildResp.getMotherSMCNo(0);
			}
			if(parentChildResp.getFeedIntervalXxSCount() > 0){
				MCCardInfo.mFeedPeriod = (int) parentChildResp.getFeedIntervalXxS(0);
			}
			if(parentChildResp.getPreFeedTimeCount() > 0){
				ProtoCaNovel.DVB_CA_NOVEL_DATE_TIME time = parentChildResp.getPreFeedTime(0);
				if(time !=null){
					// The last feed time becomes text in the form year/month/day hour:min:sec with
					// no zero padding. For example, hour 8, minute 5, second 0 gives "8:5:0".
					MCCardInfo.mLastFeedTime	= time.getYear() + "/" + time.getMonth() + "/" + time.getDay() + " "
													  + time.getHour() + ":" + time.getMin() + ":" + time.getSec();
				}
			}
		}
		
		return MCCardInfo;
	}

	public int readFeedDataFromMotherCard(int operatorId) {
		// Sends only the operator id under the read-feed-from-parent code. Returns the reply's
		// result enum number, or -1 with no reply, and ignores any data in the reply.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_FEEDDATA.Builder feedDataBuilder = ProtoCaNovel.DVB_CA_NOVEL_FEEDDATA.newBuilder();
		feedDataBuilder.setOperatorId(operatorId);
		
		novelCaBuilder.setFeedData(feedDataBuilder);
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_READ_FeedDataFromParent);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}
		
		return response.getResult().getNumber();
	}
	
	public int writeFeedDataFromMotherCard(int operatorId) {
		// Request and result handling match readFeedDataFromMotherCard, sharing the FEEDDATA
		// sub-message shape; only the operation code differs.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_FEEDDATA.Builder feedDataBuilder = ProtoCaNovel.DVB_CA_NOVEL_FEEDDATA.newBuilder();

		feedDataBuilder.setOperatorId(operatorId);
		
		novelCaBuilder.setFeedData(feedDataBuilder);
		
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_WRITE_FeedDataToChild);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return -1;
		}
		
		return response.getResult().getNumber();
		
	}
	
	
	public int clearFlash(String pinCode) {
		// Sends only the 6-char PIN with the format-flash code. Return mapping matches setRating,
		// including 1 rather than -1 when no reply arrives.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_PinCode.Builder pinCodeBuilder = ProtoCaNovel.DVB_CA_NOVEL_PinCode.newBuilder();
		
		if (6 != pinCode.length()) {
			Log.e(TAG,"pin code length is not 6, return invalid pin code");
			return CA_NOVEL_ERRORCODE_PIN_INVALID;
		}
		
		pinCodeBuilder.setPinCode(ByteString.copyFrom(pinCode.getBytes()));
		novelCaBuilder.setPinCode(pinCodeBuilder);

		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_SET_FORMATFLASH);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "novel ca in response is null");
			return CA_NOVEL_ERRORCODE_UNKNOWN;
		}
		
		if (response.getResult().getNumber() == 0) {
			return CA_NOVEL_OK;
		}

		if (response.hasData()) {
			if (response.getData().getDataIntCount() > 0) {		
				return response.getData().getDataInt(0);			
			}

			return CA_NOVEL_ERRORCODE_UNKNOWN;	
		}
		return CA_NOVEL_ERRORCODE_UNKNOWN;
	}
	
	
	public List<CA_WalletInfo> getWalletInfors(int operatorId){
		// Returns an empty list, never null, for a negative operator id (nothing is sent) or for
		// any failure. Each TokenInfo in the reply becomes one CA_WalletInfo, in order. Operator
		// id, token id, credit limit and balance are copied with no arithmetic, and the operator
		// id comes from each entry rather than from the argument.
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL.Builder novelCaBuilder = ProtoCaNovel.DVB_CA_NOVEL.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL_TokensInfo.Builder tokensInforBuild = ProtoCaNovel.DVB_CA_NOVEL_TokensInfo.newBuilder();
		ProtoCaNovel.DVB_CA_NOVEL novelCaResponse = null;
		ProtoCaNovel.DVB_CA_NOVEL_TokensInfo tokensInforResp = null;
		ProtoCaNovel.DVB_CA_NOVEL_TokenInfo tokenInforResp = null;
		List<CA_WalletInfo> walletInfos = new ArrayList<CA_WalletInfo>();
		if(operatorId < 0 ){
			Log.e(TAG, "operator Id is invalid  and  return");
			return walletInfos;
		}
		tokensInforBuild.setOperatorId(operatorId);
		novelCaBuilder.setOperatorTokensInfo(tokensInforBuild);
		Log.e(TAG, "start to action  NOVEL_CODE_GET_TokensInfo");
		novelCaBuilder.setCode(ProtoCaNovel.DVB_CA_NOVEL_CODE.NOVEL_CODE_GET_TokensInfo);
		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_NOVEL);
		caBuilder.setNovel(novelCaBuilder);
		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
			
		// call rpc method
		response = ZeroMessageQueue.call(builder.build());
		
		novelCaResponse = getDvbCaNovel(response);
		if (novelCaResponse == null) {
			Log.e(TAG, "novel ca in response is null");
			return walletInfos;
		}
		
		if (!novelCaResponse.hasOperatorTokensInfo()) {
			// The log text names ParentChildStatus, but this branch is taken when the reply lacks
			// OperatorTokensInfo.
			Log.e(TAG, "message missing data->ParentChildStatus");
			return walletInfos;
		}
		tokensInforResp = novelCaResponse.getOperatorTokensInfo();
		for( int i =0; i< tokensInforResp.getTokensInfoCount(); i ++){
			tokenInforResp = tokensInforResp.getTokensInfo(i);
			CA_WalletInfo walletInfor = new CA_WalletInfo();
			walletInfor.mOperatorId = tokenInforResp.getOperatorId();
			walletInfor.mTokenId = tokenInforResp.getTokenId();
			walletInfor.mCreditLimit = tokenInforResp.getCreditLimit();
			walletInfor.mBalance = tokenInforResp.getBalance();
			walletInfos.add(walletInfor);
		}
		return walletInfos;
	}
}
