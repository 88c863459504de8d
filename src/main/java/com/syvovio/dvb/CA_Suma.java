/*
 * Exposes a set of smart card CA operations as plain Java methods, each a single request and reply
 * over ZeroMessageQueue.call. Most methods build a DVB_CA_SUMA message with an operation code and
 * any arguments, wrap it in a DVB_CA of type CA_SUMA, then wrap that in a DVB_Message with code
 * CODE_CA_CALL and a fresh magic number, and take the reply as the call's return value. Query
 * methods unwrap the reply through getDvbCaSuma and copy the wanted part into the app's CA_*
 * holder classes. When any layer of the reply is missing they return null, 0, -1, false or an
 * empty string instead. Command methods return the reply's result number, or -1 when no reply
 * came. setRating, setWorkTime and setNewPinCode first make a separate verifyPinCode round trip
 * and return 2 without sending anything else unless it yields 0.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Holds no data beyond the log tag, so one instance can serve any number of calls. Each public
 * method builds fresh builders on every call and keeps nothing between calls.
 */
public class CA_Suma {

	/**
	 * Fetched from DVB.getTag() once, when the instance is constructed, so every log line from one
	 * object uses that tag.
	 */
	private String TAG = DVB.getTag();

	/**
	 * Peels a reply down to its DVB_CA_SUMA part. It returns null, and logs which layer was
	 * absent, when the reply itself is null, has no CA part, or has a CA part without the SUMA
	 * part. Each caller treats null as failure and picks its own default, so the three cases can
	 * only be told apart in the log. The reply's result field is not looked at here.
	 */
	private ProtoCaSuma.DVB_CA_SUMA getDvbCaSuma (ProtoMessage.DVB_Message response){
		ProtoMessage.DVB_CA caResponse = null;
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;

		// A null reply from ZeroMessageQueue.call stops here, before any has* check would be
		// called on it and throw.
		if (response == null) {
			Log.e(TAG, "call rpc method failed");
			return null;
		}

		// getCa and getSuma would return empty default instances rather than null when the part is
		// absent, so these presence checks are what turn a missing part into a null result.
		if (response.hasCa() == false) {
			Log.e(TAG, "message missing data->DVB_CA");
			return null;
		}
		caResponse = response.getCa();

		if (caResponse.hasSuma() == false) {
			Log.e(TAG, "message missing data->DVB_CA_SUMA");
			return null;
		}
		sumaCaResponse = caResponse.getSuma();
		return sumaCaResponse;
	}

	/**
	 * Asks for the smart card status and returns the reply's SmartcardStatus value unchanged. It
	 * returns -1 both when the exchange fails and when the reply lacks the field.
	 */
	public int getSmartcardStatus(){
		int status = -1;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;

		// The operation code is the only field set on the inner message, and it decides which
		// reply part comes back, here SmartcardStatus.
		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_SMARTCARD_STATUS);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		// setSuma builds the inner builder at this point, as protobuf setters taking a Builder do.
		// Any field set on sumaCaBuilder after this line would therefore not be sent, so all inner
		// fields must be set first.
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		// Each request gets a new value from DVBManager.genMagicNumber(). The code, CA part and
		// magic number are filled the same way in every request this class sends.
		builder.setMagicNumber(DVBManager.genMagicNumber());

		// Sends the built message and returns the reply; a null here is caught by getDvbCaSuma
		// below.
		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}

		// Without this check, getSmartcardStatus() on a SUMA part lacking the field would return
		// the protobuf default 0, which would look like a real status.
		if (sumaCaResponse.hasSmartcardStatus() == false) {
			Log.e(TAG,"message missing data->SmartcardStatus");
			return -1;
		}

		status = sumaCaResponse.getSmartcardStatus();
		return status;
	}

	/**
	 * Reads the card's rating level from the nested Rating message. Any failure returns 0, the
	 * same value a reply with a rating field of 0 gives, so the return value alone cannot tell the
	 * two apart.
	 */
	public int getRating(){
		int Rating = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_Rating sumaCaRating = null;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_RATING);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return 0;
		}

		if (sumaCaResponse.hasRating() == false) {
			Log.e(TAG,"message missing data->rating");
			return 0;
		}

		// The rating sits one level deeper than the status field: the SUMA part holds a Rating
		// message, and that message's own rating field is the number returned.
		sumaCaRating = sumaCaResponse.getRating();
		Rating = sumaCaRating.getRating();
		return Rating;
	}

	/**
	 * Fetches the working period as start and end hour, minute and second, and copies them into a
	 * CA_Worktime made for CA_SUMA. On any failure the pre-built holder is dropped and null is
	 * returned, so callers must check for null before reading mCaWorktimeSuma.
	 */
	public CA_Worktime getWorktime(){
		CA_Worktime workTime = new CA_Worktime(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_WorkTime sumaWorkTime = null;
		
		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_WORKTIME);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasWorkTime() == false) {
			Log.e(TAG,"message missing data->work time");
			return null;
		}

		sumaWorkTime = sumaCaResponse.getWorkTime();
		// The six fields are copied one to one with no range checks. For example, a reply of start
		// 8:30:0 and end 22:0:0 gives miStartTimeHour 8, miStartTimeMin 30, miEndTimeHour 22 and
		// zero in the other three.
		workTime.mCaWorktimeSuma.miStartTimeHour = sumaWorkTime.getStartHour();
		workTime.mCaWorktimeSuma.miStartTimeMin =sumaWorkTime.getStartMin();
		workTime.mCaWorktimeSuma.miStartTimeSec = sumaWorkTime.getStartSec();
		workTime.mCaWorktimeSuma.miEndTimeHour =sumaWorkTime.getEndHour();
		workTime.mCaWorktimeSuma.miEndTimeMin =sumaWorkTime.getEndMin();
		workTime.mCaWorktimeSuma.miEndTimeSec = sumaWorkTime.getEndSec();

		return workTime;
	}

	/**
	 * Returns the number in the reply's LibVersion part, or 0 on any failure. getCasCosVersion
	 * reads the same LibVersion part under a different operation code.
	 */
	public int getLibVersion(){
		int libVersion = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_LibVersion sumaLibVersion = null;
		
		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_CALIB_VERSION);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return 0;
		}

		if (sumaCaResponse.hasLibVersion() == false) {
			Log.e(TAG,"message missing data->ca lib version");
			return 0;
		}

		sumaLibVersion = sumaCaResponse.getLibVersion();
		libVersion = sumaLibVersion.getLibVersion();
		return libVersion;
	}
	/**
	 * Returns the card serial string from the CardSn part, or an empty string on any failure. An
	 * empty result therefore covers both a failed call and a reply whose serial is empty.
	 */
	public String getSmartcardSn(){
		String smartcardSn = "";
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_CardSN sumaCardSn = null;
		
		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_SMARTCARD_SN);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return "";
		}

		if (sumaCaResponse.hasCardSn() == false) {
			Log.e(TAG,"message missing data->smart card sn");
			return "";
		}

		sumaCardSn = sumaCaResponse.getCardSn();
		smartcardSn = sumaCardSn.getSn();
		return smartcardSn;
	}

	/**
	 * Lists all mail headers in a fixed array of 100 slots: entries 0 to n-1 are filled from the n
	 * headers in the reply and the rest stay null. It returns null when the exchange fails, when
	 * the MailHeads part is absent, or when that part holds no headers. An empty mailbox therefore
	 * gives null, not an empty array.
	 */
	public CA_Mail_Head[] getAllMailHeads(){
		// The length is 100 whatever the reply holds, so callers must skip null slots rather than
		// rely on the array length, as removeAllMail does.
		CA_Mail_Head[] allMailHeads = new CA_Mail_Head[100];
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_MailHeads sumaAllMailHeads = null;
		List<ProtoCaSuma.DVB_CA_SUMA_MailHead> mailHeadList = null;
		int Count = 0;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_ALL_MAIL_HEADS);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasMailHeads() == false) {
			Log.e(TAG,"message missing data->mail heads");
			return null;
		}

		sumaAllMailHeads = sumaCaResponse.getMailHeads();
		// getMailHeadCount is the size of the repeated field, so a count of 0 means the list is
		// empty and the method returns null rather than an all-null array.
		Count = sumaAllMailHeads.getMailHeadCount();
		if (Count <= 0) {
			Log.e(TAG, "No mail");
			return null;
		}

		mailHeadList = sumaAllMailHeads.getMailHeadList();
		// Example: a reply with three headers fills allMailHeads[0], [1] and [2], and slots 3 to
		// 99 remain null.
		for (int i=0;i<mailHeadList.size();i++)
		{
			allMailHeads[i] = new CA_Mail_Head(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
			allMailHeads[i].mCaMailHeadSuma.miId = mailHeadList.get(i).getId();
			allMailHeads[i].mCaMailHeadSuma.mSender = mailHeadList.get(i).getSender();
			allMailHeads[i].mCaMailHeadSuma.mTitile = mailHeadList.get(i).getTitle();
			// Each header gets its own tofu_DateTime. convertSecondsToDateTime is called only
			// after miSecondsValue holds the reply's create time.
			allMailHeads[i].mCaMailHeadSuma.mCreateTime = new tofu_DateTime();
			allMailHeads[i].mCaMailHeadSuma.mCreateTime.miSecondsValue = mailHeadList.get(i).getCreateTime();
			allMailHeads[i].mCaMailHeadSuma.mCreateTime.convertSecondsToDateTime();
			allMailHeads[i].mCaMailHeadSuma.mReaded = mailHeadList.get(i).getReaded();
			allMailHeads[i].mCaMailHeadSuma.mContentLength = mailHeadList.get(i).getContentLength();
		}
		
		return allMailHeads;
	}
	/**
	 * Fetches one mail header by id and copies the reply's header, create time included, into a
	 * new CA_Mail_Head for CA_SUMA. Returns null on any failure.
	 */
	public CA_Mail_Head getMailHead(int mailId){
		CA_Mail_Head MailHead = new CA_Mail_Head(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_MailHead.Builder sumaCaMailhead = ProtoCaSuma.DVB_CA_SUMA_MailHead.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_MailHead sumaMailHead = null;

		// Only the id carries request data. Title, create time, read flag, content length and
		// sender are filled with empty or zero values, the same pattern removeMail uses.
		sumaCaMailhead.setId(mailId);
		sumaCaMailhead.setTitle("");
		sumaCaMailhead.setCreateTime(0);
		sumaCaMailhead.setReaded(0);
		sumaCaMailhead.setContentLength(0);
		sumaCaMailhead.setSender("");

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_MAIL_HEAD);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		// The mail head must be attached before the next line, because setSuma builds the inner
		// message there and any later change would not be sent.
		sumaCaBuilder.setMailHead(sumaCaMailhead);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasMailHead() == false) {
			Log.e(TAG,"message missing data->mail head");
			return null;
		}

		sumaMailHead = sumaCaResponse.getMailHead();
		// miId takes the id from the reply, not from the mailId argument.
		MailHead.mCaMailHeadSuma.miId = sumaMailHead.getId();
		MailHead.mCaMailHeadSuma.mSender = sumaMailHead.getSender();
		MailHead.mCaMailHeadSuma.mTitile = sumaMailHead.getTitle();
		MailHead.mCaMailHeadSuma.mCreateTime = new tofu_DateTime();
		MailHead.mCaMailHeadSuma.mCreateTime.miSecondsValue =sumaMailHead.getCreateTime();
		MailHead.mCaMailHeadSuma.mCreateTime.convertSecondsToDateTime();
		MailHead.mCaMailHeadSuma.mReaded =sumaMailHead.getReaded();
		MailHead.mCaMailHeadSuma.mContentLength =sumaMailHead.getContentLength();

		return MailHead;
	}
	/**
	 * Fetches a mail body by id, sending a MailContent that holds the id and an empty content
	 * string. Returns the reply's id and content in a CA_MailContent for CA_SUMA, or null on any
	 * failure.
	 */
	public CA_MailContent getMailContent(int mailId){
		CA_MailContent MailContent = new CA_MailContent(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_MailContent.Builder  mailContentBuilder = ProtoCaSuma.DVB_CA_SUMA_MailContent.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_MailContent sumaMailContent = null;

		mailContentBuilder.setId(mailId);
		mailContentBuilder.setContent("");

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_MAIL_CONTENT);
		sumaCaBuilder.setMailContent(mailContentBuilder);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasMailContent() == false) {
			Log.e(TAG,"message missing data->mail head");
			return null;
		}

		sumaMailContent = sumaCaResponse.getMailContent();
		MailContent.mCaMailContentSuma.miId = sumaMailContent.getId();
		MailContent.mCaMailContentSuma.mContent = sumaMailContent.getContent();
		return MailContent;
	}
	/**
	 * Always returns null after logging, and no request is sent.
	 */
	public CA_MailSpaceInfo getMailSpaceInfo(){
		//Not support in suma so far
		Log.e(TAG, "Suma::getMailSpaceInfo->not support now.");
		return null;
	}

	/**
	 * Lists the operators on the card in a fixed array of 4 slots, filling slot i with the id and
	 * description of the i-th operator in the reply. Returns null when the exchange fails, the
	 * Operators part is absent, or it holds no operators. Unused slots stay null.
	 */
	public CA_Operator[] getOperators(){
		CA_Operator[] operators = new CA_Operator[4];
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_Operaters sumaOperators = null;
		List<ProtoCaSuma.DVB_CA_SUMA_Operater> operatorsList = null;
		int OperatorCount = 0;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_OPERATORS);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasOperators() == false) {
			Log.e(TAG,"message missing data->operators");
			return null;
		}
		sumaOperators = sumaCaResponse.getOperators();
		// An empty operator list returns null rather than an array of four nulls, so the
		// no-operator case needs only a null check.
		OperatorCount = sumaOperators.getOperatorCount();
		if (OperatorCount <= 0) {
			Log.e(TAG, "getOperators -> no operators in card");
			return null;
		}

		operatorsList = sumaOperators.getOperatorList();
		for (int i=0;i<operatorsList.size();i++)
		{
			operators[i] = new CA_Operator(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
			operators[i].mCaOperatorSuma.id = operatorsList.get(i).getId();
			operators[i].mCaOperatorSuma.descriptor = operatorsList.get(i).getDescription();
		}

		return operators;
	}
	/**
	 * Always returns null after logging, and no request is sent.
	 */
	public CA_Ac[] getAcList() {
		//Not support in suma so far
		Log.e(TAG, "Suma::getAcList->not support now.");
		return null;
	}
	/**
	 * Lists the entitlements for one operator in a fixed array of 300 slots, filled from index 0
	 * in reply order, with null after the last one. Returns null on a failed exchange, a missing
	 * Entitles part or an empty list.
	 */
	public CA_Entitle[] getEntitles(int operatorId){
		CA_Entitle[] Entitles = new CA_Entitle[300];
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_Entitles.Builder entitlesBuilder = ProtoCaSuma.DVB_CA_SUMA_Entitles.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_Entitles sumaEntitles = null;
		int entitlesCount = 0;
		List<ProtoCaSuma.DVB_CA_SUMA_Entitle> EntitlesList = null;

		// The operator id travels inside an Entitles message, the same message type that carries
		// the list back in the reply.
		entitlesBuilder.setOperatorId(operatorId);

		sumaCaBuilder.setEntitles(entitlesBuilder);
		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_ENTITLES);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasEntitles() == false) {
			Log.e(TAG,"message missing data->entitles");
			return null;
		}
		sumaEntitles = sumaCaResponse.getEntitles();
		entitlesCount = sumaEntitles.getEntitleCount();
		if (entitlesCount <= 0) {
			Log.e(TAG, "getAcList -> no entitles in card");
			return null;
		}

		EntitlesList = sumaEntitles.getEntitleList();
		for (int i=0;i<EntitlesList.size();i++)
		{
			Entitles[i] = new CA_Entitle(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
			// Three fresh tofu_DateTime objects are made for each entry, so the entitle, begin and
			// expiry times never share one instance. Each gets its seconds value before
			// convertSecondsToDateTime runs on it.
			Entitles[i].mCaEntitleSuma.mEntitleTime = new tofu_DateTime();
			Entitles[i].mCaEntitleSuma.mBeginTime = new tofu_DateTime();
			Entitles[i].mCaEntitleSuma.mExpiredTime = new tofu_DateTime();

			Entitles[i].mCaEntitleSuma.mProductId = EntitlesList.get(i).getId();
			Entitles[i].mCaEntitleSuma.mCanType = EntitlesList.get(i).getCanTape();
			Entitles[i].mCaEntitleSuma.mEntitleTime.miSecondsValue = EntitlesList.get(i).getEntitleTime();
			Entitles[i].mCaEntitleSuma.mEntitleTime.convertSecondsToDateTime();
			Entitles[i].mCaEntitleSuma.mBeginTime.miSecondsValue = EntitlesList.get(i).getBeginTime();
			Entitles[i].mCaEntitleSuma.mBeginTime.convertSecondsToDateTime();
			Entitles[i].mCaEntitleSuma.mExpiredTime.miSecondsValue = EntitlesList.get(i).getExpiredTime();
			Entitles[i].mCaEntitleSuma.mExpiredTime.convertSecondsToDateTime();
			Entitles[i].mCaEntitleSuma.mName = EntitlesList.get(i).getName();
		}
		
		return Entitles;
	}

	/**
	 * Returns the area code from the SUMA part, or 0 when the exchange fails or the field is
	 * absent. The starting -1 is never returned, because every path either returns 0 or overwrites
	 * it.
	 */
	public int getAreaCode(){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		int iAreaCode = -1;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_AREA_CODE);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return 0;
		}

		if (sumaCaResponse.hasAreaCode() == false) {
			Log.e(TAG,"message missing data->area code");
			return 0;
		}

		iAreaCode = sumaCaResponse.getAreaCode();
		return iAreaCode;
	}

	/**
	 * Returns the reply's PinCodeLocked value unchanged, or 0 on any failure, so 0 is also what
	 * callers get when no answer came back.
	 */
	public int getPincodeLocked(){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		int isPincodeLocked = 0;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_IS_PINCODE_LOCKED);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return 0;
		}

		if (sumaCaResponse.hasPinCodeLocked() == false) {
			Log.e(TAG,"message missing data->pin code locked");
			return 0;
		}

		isPincodeLocked = sumaCaResponse.getPinCodeLocked();
		return isPincodeLocked;
	}

	/**
	 * Same shape as getPincodeLocked, but for the PinCodePass field; returns 0 on any failure.
	 */
	public int getPincodePass(){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		int isPincodePass = 0;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_IS_PINCODE_PASS);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());
		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return 0;
		}

		if (sumaCaResponse.hasPinCodePass() == false) {
			Log.e(TAG,"message missing data->pin code pass");
			return 0;
		}

		isPincodePass = sumaCaResponse.getPinCodePass();
		return isPincodePass;
	}

	/**
	 * Changes the rating level in two round trips: verifyPinCode(pinCode) first, then a request
	 * carrying ratingLevel. It returns 2 when verification yields anything but 0, including the -1
	 * that means no reply. It returns -1 when the second call gets no reply, and otherwise the
	 * reply's result number.
	 */
	public int setRating(String pinCode, int ratingLevel){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_Rating.Builder  ratingBuilder = ProtoCaSuma.DVB_CA_SUMA_Rating.newBuilder();
		int verifyRes = -1;

		// Nothing about the rating is built until the PIN check passes, so a rejected PIN means no
		// rating request is sent at all.
		verifyRes = verifyPinCode(pinCode);
		if(verifyRes != 0){
			Log.e(TAG,"<SUMA::setRating>Pincode verify not passed, give up any operations");
			return 2;
		}

		ratingBuilder.setRating(ratingLevel);
		sumaCaBuilder.setRating(ratingBuilder);

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_SET_RATING);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}

		// Only the reply's result enum is read, and any SUMA part in the reply is ignored.
		// getNumber() gives the enum's wire number.
		return response.getResult().getNumber();
	}

	/**
	 * Sends new working hours after a PIN check. Returns 2 if verifyPinCode does not give 0, -1 if
	 * the second exchange gets no reply, and the reply's result number otherwise. workTime must
	 * not be null; it is first read only after the PIN round trip.
	 */
	public int setWorkTime(String pinCode, CA_Worktime workTime){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_WorkTime.Builder worktimeBuilder = ProtoCaSuma.DVB_CA_SUMA_WorkTime.newBuilder();
		int verifyRes = -1;

		verifyRes = verifyPinCode(pinCode);
		if(verifyRes != 0){
			Log.e(TAG,"<SUMA::setWorkTime>Pincode verify not passed, give up any operations");
			return 2;
		}

		// The six mCaWorktimeSuma fields are sent unchanged, in the same layout getWorktime reads
		// back, so a CA_Worktime returned by getWorktime can be passed here as is.
		worktimeBuilder.setStartHour(workTime.mCaWorktimeSuma.miStartTimeHour);
		worktimeBuilder.setStartMin(workTime.mCaWorktimeSuma.miStartTimeMin);
		worktimeBuilder.setStartSec(workTime.mCaWorktimeSuma.miStartTimeSec);
		worktimeBuilder.setEndHour(workTime.mCaWorktimeSuma.miEndTimeHour);
		worktimeBuilder.setEndMin(workTime.mCaWorktimeSuma.miEndTimeMin);
		worktimeBuilder.setEndSec(workTime.mCaWorktimeSuma.miEndTimeSec);

		sumaCaBuilder.setWorkTime(worktimeBuilder);

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_SET_WORKTIME);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}
		return response.getResult().getNumber();
	}

	/**
	 * Sends the PIN for checking and returns the reply's result number, or -1 when no reply came.
	 * The PIN-guarded methods in this class treat only 0 as a pass. pinCode must not be null,
	 * since getBytes is called on it.
	 */
	public int verifyPinCode(String pinCode){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_PinCode.Builder pinCodeBuilder = ProtoCaSuma.DVB_CA_SUMA_PinCode.newBuilder();

		// The PIN goes out as the raw bytes of String.getBytes(), which uses the default charset.
		// On Android that is UTF-8, so "1234" becomes four one-byte digits.
		pinCodeBuilder.setPinCode(ByteString.copyFrom(pinCode.getBytes()));
		sumaCaBuilder.setPinCode(pinCodeBuilder);

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_VERIFY_PINCODE);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());


		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}
		return response.getResult().getNumber();
	}

	/**
	 * Replaces the PIN. It verifies oldPinCode first and returns 2 unless that gives 0. It then
	 * sends newPinCode in a set-PIN request and returns that reply's result number, or -1 if there
	 * is no reply.
	 */
	public int setNewPinCode(String oldPinCode, String newPinCode){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_PinCode.Builder pinCodeBuilder = ProtoCaSuma.DVB_CA_SUMA_PinCode.newBuilder();
		int verifyRes = -1;

		verifyRes = verifyPinCode(oldPinCode);
		if(verifyRes != 0){
			Log.e(TAG,"<SUMA::setNewPinCode>Pincode verify not passed, give up any operations");
			return 2;
		}

		// newPinCode is encoded exactly as verifyPinCode encodes its argument, so a later
		// verifyPinCode call with the same string sends the same bytes.
		pinCodeBuilder.setPinCode(ByteString.copyFrom(newPinCode.getBytes()));
		sumaCaBuilder.setPinCode(pinCodeBuilder);

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_SET_PINCODE);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}
		return response.getResult().getNumber();
	}
	/**
	 * Deletes one mail by id, sending a MailHead with only the id filled, and returns the reply's
	 * result number, or -1 when no reply came.
	 */
	public int removeMail(int mailId){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_MailHead.Builder mailHead = ProtoCaSuma.DVB_CA_SUMA_MailHead.newBuilder();

		mailHead.setId(mailId);
		mailHead.setTitle("");
		mailHead.setSender("");
		mailHead.setCreateTime(0);
		mailHead.setReaded(0);
		mailHead.setContentLength(0);

		sumaCaBuilder.setMailHead(mailHead);
		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_SET_DELETE_MAIL);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());
		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}
		return response.getResult().getNumber();
	}
	/**
	 * Deletes every mail by listing the headers and calling removeMail once for each non-null
	 * entry. It returns 0 in every case: when there is no mail, when the listing fails, and after
	 * the loop whatever the removeMail calls returned.
	 */
	public int removeAllMail(){
		CA_Mail_Head[] allMailHeads = getAllMailHeads();
		// getAllMailHeads returns null for a failed exchange as well as for an empty mailbox, so
		// both count as success here.
		if((allMailHeads == null)||(allMailHeads.length == 0)){
			Log.i(TAG,"No mail heads acquired, regards as successfull");
			return 0;
		}

		// The null check skips the unused slots of the fixed-size array. With two headers, for
		// example, only indexes 0 and 1 lead to a removeMail call, each a separate round trip.
		for(int i = 0;i<allMailHeads.length;i++){
			if(allMailHeads[i]!=null){
				removeMail(allMailHeads[i].mCaMailHeadSuma.miId);
			}
		}

		return 0;
	}

	/**
	 * Returns the number in the reply's LibVersion part, as getLibVersion does, but for the
	 * GET_CASCOS_VERSION code; returns 0 on any failure.
	 */
	public int getCasCosVersion() {
		int Version = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_LibVersion sumaLibVersion = null;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_CASCOS_VERSION);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return 0;
		}

		// The reply for this code is read from the LibVersion part; there is no field of its own
		// for it here.
		if (sumaCaResponse.hasLibVersion() == false) {
			Log.e(TAG,"message missing data->ca lib version");
			return 0;
		}

		sumaLibVersion = sumaCaResponse.getLibVersion();
		Version = sumaLibVersion.getLibVersion();
		return Version;
	}
	/**
	 * Returns the first string in the reply's Data part. It returns an empty string when the
	 * exchange fails, the Data part is absent, or its string list is empty. Any further strings
	 * are ignored.
	 */
	public String getCasManuName() {
		String manuName = "";
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_Data sumaData = null;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_CAS_MANUNAME);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return "";
		}

		if (sumaCaResponse.hasData() == false) {
			Log.e(TAG, "message missing data->data");
			return "";
		}
		sumaData = sumaCaResponse.getData();

		if (sumaData.getDataStringCount() > 0) {
			manuName = sumaData.getDataString(0);
		}
		return manuName;
	}

	/**
	 * Reports whether the area code is locked by reading the first int in the reply's Data part. A
	 * failed exchange, a missing Data part or an empty int list all give false.
	 */
	public boolean getAreaCodeLocked() {
		boolean locked = false;
		int lockedInt = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_Data sumaData = null;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_AREACODE_LOCKED);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return locked;
		}

		if (sumaCaResponse.hasData() == false) {
			Log.e(TAG, "message missing data->data");
			return locked;
		}
		sumaData = sumaCaResponse.getData();

		if (sumaData.getDataIntCount() > 0) {
			lockedInt = sumaData.getDataInt(0);
		}

		// Example: a first int of 1 or 7 gives true, and 0 gives false. With an empty list
		// lockedInt keeps its starting 0, so that case also ends as false.
		if(lockedInt == 0){
			locked = false;
		}
		else{
			locked = true;
		}
		return locked;
	}

	/**
	 * Fetches the time the area code was received. The reply uses the WorkTime message layout, and
	 * its six fields are copied into a new tofu_DateTime as year, month, day, hour, minute and
	 * second. Returns null on any failure.
	 */
	public tofu_DateTime getAreaCodeRcvTime() {
		tofu_DateTime streamTime = new tofu_DateTime();
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_WorkTime sumaWorkTime = null;


		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_AREACODE_RCVTIME);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		if (sumaCaResponse.hasWorkTime() == false) {
			Log.e(TAG,"message missing data->work time");
			return null;
		}

		sumaWorkTime = sumaCaResponse.getWorkTime();
		// Field mapping: start hour to miYear, start minute to miMonth, start second to miDay, end
		// hour to miHour, end minute to miMinute, end second to miSecond.
		streamTime.miYear = sumaWorkTime.getStartHour();
		streamTime.miMonth =sumaWorkTime.getStartMin();
		streamTime.miDay = sumaWorkTime.getStartSec();
		streamTime.miHour =sumaWorkTime.getEndHour();
		streamTime.miMinute =sumaWorkTime.getEndMin();
		streamTime.miSecond = sumaWorkTime.getEndSec();
		// miSecondsValue is set to 0 and convertSecondsToDateTime is not called, so the six fields
		// above are the only time data in the result.
		streamTime.miSecondsValue = 0L;

		return streamTime;
	}

	/**
	 * Fetches the card serial for the GET_MOTHER_ID code and whether the card is a mother or child
	 * card. It returns null when the exchange fails or the CardSn part is absent. Once the serial
	 * is present, a CA_MotherChildCardInfo is always returned.
	 */
	public CA_MotherChildCardInfo getMotherCardInfo() {

		String smartcardSn = "";
		int isMotherCard = 0;
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA sumaCaResponse = null;
		ProtoCaSuma.DVB_CA_SUMA_CardSN sumaCardSn = null;
		ProtoCaSuma.DVB_CA_SUMA_Data sumaData = null;

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_GET_MOTHER_ID);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		sumaCaResponse = getDvbCaSuma(response);
		if (sumaCaResponse == null) {
			Log.e(TAG, "suma ca in response is null");
			return null;
		}

		// The CardSn part is required: without it the method returns null even if a Data part with
		// the card type is present.
		if (sumaCaResponse.hasCardSn() == false) {
			Log.e(TAG,"message missing data->mother card sn");
			return null;
		}

		sumaCardSn = sumaCaResponse.getCardSn();
		smartcardSn = sumaCardSn.getSn();
		CA_MotherChildCardInfo MCCardInfo = new CA_MotherChildCardInfo();
		// The mother card type is set before the data part is checked, so a reply without data, or
		// with an empty int list, reports a mother card.
		MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_MOTHER;
		// The serial is stored as mMotherCardSn whatever card type the Data part later reports.
		MCCardInfo.mMotherCardSn = smartcardSn;

		if (sumaCaResponse.hasData() == false) {
			Log.e(TAG, "message missing data->data");
			return MCCardInfo;
		}
		sumaData = sumaCaResponse.getData();

		// Only the first int of the Data part is read; an empty int list leaves the type set above
		// unchanged.
		if (sumaData.getDataIntCount() > 0) {
			isMotherCard = sumaData.getDataInt(0);

			if(isMotherCard == 1){//1-是母卡，0-子卡
				MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_MOTHER;
			}
			else{
				// Any value other than 1 maps to a child card.
				MCCardInfo.mCardType = CA_MotherChildCardInfo.CARD_TYPE_CHILD;
			}
		}
		return MCCardInfo;
	}

	/**
	 * Sends a READ_FEED_DATA request with no arguments and returns the reply's result number, or
	 * -1 when no reply came. Nothing from the reply's SUMA part is read.
	 */
	public int readFeedDataFromMotherCard(){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_READ_FEED_DATA);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}

		return response.getResult().getNumber();
	}

	/**
	 * Same as readFeedDataFromMotherCard but with the WRITE_FEED_DATA code; returns the result
	 * number, or -1 when no reply came.
	 */
	public int writeFeedDataFromMotherCard(){

		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_WRITE_FEED_DATA);

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}

		return response.getResult().getNumber();
	}

	/**
	 * Sends the NOTIFY_OSD_SHOW_OVER code with showedTime as the only int in a Data part. Returns
	 * the reply's result number, or -1 when no reply came.
	 */
	public int notifyOsdShowOver(int showedTime){
		ProtoMessage.DVB_Message response = null;
		ProtoMessage.DVB_Message.Builder builder = ProtoMessage.DVB_Message.newBuilder();
		ProtoMessage.DVB_CA.Builder caBuilder = ProtoMessage.DVB_CA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA.Builder sumaCaBuilder = ProtoCaSuma.DVB_CA_SUMA.newBuilder();
		ProtoCaSuma.DVB_CA_SUMA_Data.Builder sumaCaDataBuilder = ProtoCaSuma.DVB_CA_SUMA_Data.newBuilder();

		// showedTime is the single entry of the repeated int list. setData below receives an
		// already built message, so the data must be complete before that call.
		sumaCaDataBuilder.addDataInt(showedTime);

		sumaCaBuilder.setCode(ProtoCaSuma.DVB_CA_SUMA_CODE.SUMA_CODE_NOTIFY_OSD_SHOW_OVER);
		sumaCaBuilder.setData(sumaCaDataBuilder.build());

		caBuilder.setType(ProtoMessage.DVB_CA_TYPE.CA_SUMA);
		caBuilder.setSuma(sumaCaBuilder);

		builder.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_CALL);
		builder.setCa(caBuilder);
		builder.setMagicNumber(DVBManager.genMagicNumber());

		response = ZeroMessageQueue.call(builder.build());

		if (response == null) {
			Log.e(TAG, "suma ca in response is null");
			return -1;
		}

		return response.getResult().getNumber();
	}
}
