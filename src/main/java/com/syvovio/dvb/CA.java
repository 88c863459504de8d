package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * this class manipulate card, please set/get CA type before other methods
 */
public class CA {
    /**
     * The tag comes from DVB, so log lines from this class share the tag used elsewhere in the
     * package.
     */
    private String TAG = DVB.getTag();
    
    private static CA mCa = null ;
    
    /**
     * get CA singleton class
     * @return instance
     */
    protected static CA getInstance() {
        // Created on first use; later calls return the same object. Callers reach it through
        // getInstance, since this is the only factory shown.
        if (mCa == null) {
            mCa = new CA();
        }
        return mCa;
    }

    public int setListener(CAListener listener) {
        // Listeners are registered under the key CALLBACK_CA. removeListener must use the same
        // key, or a registered listener is never dropped. The return value is always 0, whatever
        // the queue does.
        ZeroMessageQueue.setListener(ZeroMessageQueue.CALLBACK_CA, listener);
        return 0;
    }
    
    public int removeListener(CAListener listener) {
        // Uses the same key as setListener; the return value is always 0.
        ZeroMessageQueue.removeListener(ZeroMessageQueue.CALLBACK_CA, listener);
        return 0;
    }
    
    /**
     * set CA type, call this before other methods
     * @return  result code of the call, -1 if the call failed
     */
    public int setType(ArrayList<DVB_CA_TYPE> type) {
        ProtoMessage.DVB_Message r = null;
        ProtoMessage.DVB_Data.Builder d = ProtoMessage.DVB_Data.newBuilder();
        ProtoMessage.DVB_Message.Builder mb = ProtoMessage.DVB_Message.newBuilder();
        mb.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_SET_TYPE);
        Log.i(TAG, "set type...");
        mb.setMagicNumber(DVBManager.genMagicNumber());
        // Each CA type becomes one int in list order. An empty list sends no ints, only the
        // storage path, and a null list throws before any call is made.
        for(int i = 0 ; i < type.size() ; i++){
        	d.addDataInt(type.get(i).getNumber());
        }
        // The storage path is added after all the type ints, so it is always the last and only
        // string in the request.
        d.addDataString(DVB.getStoragePath());
        mb.setData(d);
        // A null reply is the only failure this method detects. It maps to -1, which is kept apart
        // from any result code the remote side sends back.
        r = ZeroMessageQueue.call(mb.build());
        if (r == null) {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }
        // Returns the enum number of the remote result as is; the meaning of each code is set by
        // ProtoMessage.
        return r.getResult().getNumber();
    }
    
    /**
     * Asks the remote side which CA type is active. Every facade method below calls this first, so
     * each of them costs at least two round trips. The answer is never cached, so a later setType
     * shows up on the next call.
     */
    public DVB_CA_TYPE getCurType(){
    	DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        ProtoMessage.DVB_Message r = null;
        ProtoMessage.DVB_Message.Builder mb = ProtoMessage.DVB_Message.newBuilder();
        mb.setCode(ProtoMessage.DVB_MSG_CODE.CODE_CA_GET_CUR_TYPE);
        Log.i(TAG, "get cur type...");
        mb.setMagicNumber(DVBManager.genMagicNumber());
        r = ZeroMessageQueue.call(mb.build());
        if (r == null) {
            Log.e(TAG, "call rpc method failed");
            return DVB_CA_TYPE.CA_NONE;
        }
        // A reply without the ca field is treated like a failed call, and both give CA_NONE.
        if (r.hasCa()) 
        	caType = r.getCa().getType();
        else 
        	caType = DVB_CA_TYPE.CA_NONE;
        return caType;

    }
    
    /**
     * Get the current card status
     * 
     * @return Int 
     *         -1 if the CA type is not supported
     */
    public int getSmartCardStatus() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int status = -1;
        // The dispatch pattern used throughout: Novel and Suma each get a fresh helper object.
        // CA_NONE, a failed type query or any other type matches neither branch and returns the
        // initial value, -1 here.
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	// A new CA_Novel or CA_Suma is built on every call. This class keeps no helper object
        	// between calls.
        	CA_Novel ca = new CA_Novel() ;
        	status = ca.getSmartcardStatus(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	// Suma is the second supported type. Any type added later needs its own branch in
        	// every method here, or it will return the default.
        	status = ca.getSmartcardStatus(); 
        }
        return status;
    }

    /**
     * Get the rating level set in the smartcard
     * @return Int
     *      -1 if the CA type is not supported
     */
    public int getRating() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int rating = -1;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	rating = ca.getRating(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	rating = ca.getRating(); 
        }
        return rating;
    }
    
    /**
     * Get the worktime set in the smartcard
     * 
     * @return CA_Worktime | null
     *      null for error
     */
    public CA_Worktime getWorktime(){
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_Worktime w = null;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	w = ca.getWorktime(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	w = ca.getWorktime(); 
        }
        return w;
    }
    
    /**
    * Get the CA system lib version, please note that each ca supplier may have different lib
    * @return int | -1
    *      -1 if the CA type is not supported
    */
    public int getCaLibVersion() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int version = -1;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	version = ca.getLibVersion(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	version = ca.getLibVersion(); 
        }
        return version;
    }
    
    /**
    * Get the serial number of the smart card
    * 
    * @return String | NULL
    *      No NULL will return for success, NULL for error
    */
    public String getSmartCardSn() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        String sn = null;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	sn = ca.getSmartcardSn(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	sn = ca.getSmartcardSn(); 
        }
        return sn;
    }
    
    /**
    * Get all email details
    * 
    * @return CA_Mail_Head[] | null
    *      No NULL will return for success, NULL for error.
    */
    public CA_Mail_Head[] getAllMailHeads() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_Mail_Head[] Heads = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	Heads = ca.getAllMailHeads(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	Heads = ca.getAllMailHeads(); 
        }
        return Heads;
    }
    
    /**
    * Get the head of an existing mail
    * @param mailId 
    *      Id of the mail you want
    * @return CA_Mail_Head | null
    *      No NULL will return for success, NULL for error
    */
    public CA_Mail_Head getMailHead(int mailId){
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_Mail_Head Head = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	Head = ca.getMailHead(mailId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	Head = ca.getMailHead(mailId); 
        }
        return Head;
    }
    
    /**
    * Get mail content.
    * @param mailId
    *      Id of the mail you want
    * @return CA_MailContent | null
    *      No NULL will return for success, NULL for error
    */
    public CA_MailContent getMailContent(int mailId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_MailContent content = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	content = ca.getMailContent(mailId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	content = ca.getMailContent(mailId); 
        }
        return content;
    }
    
    /**
    * Get mail space info
    * @return CA_MailSpaceInfo | null
    *      No NULL will return for success, NULL for error
    */
    public CA_MailSpaceInfo getMailSpaceinfo() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_MailSpaceInfo info= null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	info = ca.getMailSpaceInfo(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	info = ca.getMailSpaceInfo(); 
        }
        return info;
    }
    
    /**
    * Get Operators
    * @return CA_Operator[] | null
    *      No NULL will return for success, NULL for error
    */
    public CA_Operator[] getOperators() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_Operator[] Operators = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	Operators = ca.getOperators(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	Operators = ca.getOperators(); 
        }
        return Operators;
    }
    
    /**
    * Get Ac list
    * @return CA_Ac[] | null
    *      No NULL will return for success, NULL for error
    */
    public CA_Ac[] getAcList() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_Ac[] AClist = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	AClist = ca.getAcList(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	AClist = ca.getAcList(); 
        }
        return AClist;
    }
    
    /**
    * Get Entitlement of the specified operator
    * @param operatorId
    *      Id of operator you want
    * @return  CA_Entitle[] | null
    *      No NULL will return for success, NULL for error
    */
    public CA_Entitle[] getEntitles(int operatorId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_Entitle[] EntitleList = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	EntitleList = ca.getEntitles(operatorId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	EntitleList = ca.getEntitles(operatorId); 
        }
        return EntitleList;
    }
    
    /**
    * Get area code
    * 
    * @return Int 
    *      -1 if the CA type is not supported
    */
    public int getAreaCode() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int areaCode = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	// On Novel this returns -1, the same value as an unsupported type, so callers cannot
        	// tell the two cases apart.
        	Log.i(TAG,"NOVEL::getAreaCode: not supported for now");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	areaCode = ca.getAreaCode(); 
        }
        return areaCode;
    }
    
    public int getPinCodeLocked() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int status = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	// On Novel the -1 result cannot be told apart from an unsupported type.
        	Log.i(TAG,"NOVEL::getPinCodeLocked: not supported for now");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	status = ca.getPincodeLocked(); 
        }
        return status;
    }
    
    public int getPinCodePass() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int status = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	Log.i(TAG,"NOVEL::getPinCodePass: not supported for now");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	status = ca.getPincodePass(); 
        }
        return status;
    }
    
    /**
    * Set a rate level
    * @param pinCode
    * @param ratingLevel
    *     the minimum age for a program be allowed to view 
    * @return int
    *     return < 0 means failed
    */
    public int setRating(String pinCode, int ratingLevel) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	result = ca.setRating(pinCode, ratingLevel); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	// The pin is passed through unchecked here. Any validation happens in the CA helper.
        	result = ca.setRating(pinCode, ratingLevel); 
        }
        return result;
    }
    
    /**
    * Set worktime for ca module
    * @param pinCode
    * @param workTime
    *       one of CA_Worktime object
    * @return int
    *     return < 0 means failed
    */
    public int setWorkTime(String pinCode, CA_Worktime workTime) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	result = ca.setWorkTime(pinCode, workTime); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	result = ca.setWorkTime(pinCode, workTime);
        }
        return result;
    }
    
    /**
    * Set a new pin code
    * @param oldPinCode
    * @param newPinCode
    * @return int
    *       return status <0 means fail
    */
    public int setNewPinCode(String oldPinCode, String newPinCode) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	result = ca.setNewPinCode(oldPinCode, newPinCode); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	// Both pins are passed through as given. An empty or null string reaches the helper
        	// unchanged.
        	result = ca.setNewPinCode(oldPinCode, newPinCode); 
        }
        return result;
    }
    
    /**
    * Check if the Pin Code is correct
    * 
    * @param  pinCode
    * @return int
    *     -1 if the CA type is not supported
    */
    public int verifyPinCode(String pinCode) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	// On Novel no check is made and -1 comes back, so callers must not read -1 as a wrong
        	// pin.
        	Log.i(TAG,"NOVEL::verifyPinCode: not supported for now");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	result = ca.verifyPinCode(pinCode); 
        }
        return result;
    }
    
    /**
    * Remove mails 
    * 
    * @param mailId 
    *     Id of the mail you want to remove
    * @return int
    *     return result < 0 means fail
    */
    public int removeMail(int mailId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	result = ca.removeMail(mailId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	result = ca.removeMail(mailId); 
        }
        return result;
    }
    
    /**
    * Remove all mails 
    * 
    * @return int
    *     return result < 0 means fail
    */
    public int removeAllMail() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	result = ca.removeAllMail(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	result = ca.removeAllMail(); 
        }
        return result;
    }
    
    /**
    * Reset ca module
    *  clear flash on the CA module
    * @param pinCode
    * @return result  
    *     return result < 0 means fail
    */
    public int clearFlash(String pinCode) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	result = ca.clearFlash(pinCode); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	// Only Novel can clear flash. On Suma the result stays -1 and the pin is never sent.
        	Log.e(TAG,"<reset>This interface is not supported on SUMA CA");
        }
        return result;
    }
    
    
    /**
    * Get casCos version 
    *  for suma ca module
    * @return version
    */
    public int getCasCosVersion() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        // Unlike most methods here, the default is 0 rather than -1. A Novel card, CA_NONE or a
        // failed type query all give 0.
        int ver= 0 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	Log.e(TAG,"<getCasCosVersion>This interface is not supported on NOVEL CA");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	ver = ca.getCasCosVersion(); 
        }
        return ver;
    }
    
    /**
    * Get casManuName 
    *  for suma ca module
    * @return casManuName
    */
    public String getCasManuName() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        // Null comes back for Novel, CA_NONE or a failed type query.
        String name = null;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	Log.e(TAG,"<getCasManuName>This interface is not supported on NOVEL CA");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	name = ca.getCasManuName(); 
        }
        return name;
    }

    /**
    * Get areaCodeLocked
    * @return areaCodeLocked
    */
    public boolean getAreaCodeLocked() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        // False is also returned for Novel, CA_NONE or a failed type query, so false does not
        // prove the area code is unlocked.
        boolean lock = false;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	Log.e(TAG,"<getAreaCodeLocked>This interface is not supported on NOVEL CA");

        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	lock = ca.getAreaCodeLocked(); 
        }
        return lock;
    }
    
    /**
    * Get areaCodeRcvTime
    * @return tofu_DateTime | null
    *      null if the CA type is not supported
    */
    public tofu_DateTime  getAreaCodeRcvTime() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        // Null for anything but Suma.
        tofu_DateTime rcvTime= null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	Log.e(TAG,"<getAreaCodeRcvTime>This interface is not supported on NOVEL CA");

        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	rcvTime = ca.getAreaCodeRcvTime(); 
        }
        return rcvTime;
    }

    /**
    * Get informations about mother card
    * 
    * @return CA_MotherChildCardInfo | null
    *      no null will returned if success, null will return for other cases
    */
    public CA_MotherChildCardInfo getMotherCardInfo() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_MotherChildCardInfo info = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	info = ca.getMotherCardInfo(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	info = ca.getMotherCardInfo(); 
        }
        return info;
    }
    
    /**
    * Get Child Card status
    * 
    * @param operatorId
    *       Id of the operator you want to get
    * @return CA_MotherChildCardInfo | null
    *      no null will returned if success, null will return for other cases
    */
    public CA_MotherChildCardInfo getOperatorChildStatus(int operatorId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        CA_MotherChildCardInfo info = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	info = ca.getOperatorChildStatus(operatorId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	// not supported on SUMA CA
        }
        // On Suma the branch is empty and logs nothing, so null comes back with no trace in the
        // log.
        return info;
    }
    

    /**
    * Get wallet Informations for Novel Ca (ONLY!)
    * 
    * @param operatorId
    *       Id of the operator  you want to get
    * @return List<CA_WalletInfo> | null
    *      no null will returned if success, null will return for other cases
    */
    public List<CA_WalletInfo> getWalletInfors(int operatorId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        // Only Novel fills this list. Suma logs an error and returns null.
        List<CA_WalletInfo> infos = null ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	infos = ca.getWalletInfors(operatorId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	Log.e(TAG,"<getWalletInfor>This interface is not supported on SUMA CA");
        }
        return infos;
    }
    
    /**
    * Read feed data information from mother Card 
    * @param operatorId
    *       Id of the operator you want, used by Novel CA only
    * @return result
    *      -1 if the CA type is not supported
    */
    public int readFeedDataFromMotherCard(int operatorId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	// Novel reads per operator.
        	result = ca.readFeedDataFromMotherCard(operatorId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	// The Suma call takes no operator, so operatorId is ignored on Suma.
        	result = ca.readFeedDataFromMotherCard(); 
        }
        return result;
    }
    
    /**
    * write feed data information to mother Card 
    * @param operatorId
    *       Id of the operator you want, used by Novel CA only
    * @return result
    *      return result < 0 means failed
    */
    public int writeFeedDataFromMotherCard(int operatorId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	// Novel writes per operator.
        	result = ca.writeFeedDataFromMotherCard(operatorId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	// The Suma call takes no operator, so operatorId is ignored here as well.
        	result = ca.writeFeedDataFromMotherCard(); 
        }
        return result;
    }
    
    /**
    * notify osd show over
    * ONLY valid for suma CA
    * @param showedTime
    * @return result  
    *      return result < 0 means failed
    */
    public int notifyOsdShowOver(int showedTime) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	Log.e(TAG,"<notifyOsdShowOver>This interface is not supported on NOVEL CA");
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	CA_Suma ca = new CA_Suma() ;
        	// showedTime is passed to Suma unchanged. Novel logs an error and returns -1.
        	result = ca.notifyOsdShowOver(showedTime); 
        }
        return result;
    }
    
    /**
    * get stb paired informations
    * ONLY valid for novel  CA
    * @return CA_PairedInfo | null
    *      null if the CA type is not supported
    */
    public CA_PairedInfo getPaired() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	// Returns the Novel result directly. Suma and every other type fall through to null.
        	return ca.getPaired(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	Log.e(TAG,"<getPaired>This interface is not supported on SUMA CA");
        }
        return null; 
    }
    
    /**
    * get smc upgrade informations
    * ONLY valid for novel CA
    * @return CA_SmcUpgrade | null
    *      null if the CA type is not supported
    */
    public CA_SmcUpgrade getSmcUpgrade() {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	// Novel only. Any other type ends at the null below.
        	return ca.getSMCUpgrade(); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	Log.e(TAG,"<getSmcUpgrade>This interface is not supported on SUMA CA");
        }
        return null;
    }
    
    /**
    * get ippv program informations of specified operator Id
    * ONLY valid for novel CA
    * @param operatorId
    *       Id of the operator you want 
    * @return iPPVList
    *       see "CA_IppvProgramInfo" for detail
    *       it will be null if error happen
    */
    public List<CA_IppvProgramInfo> getIppvProgam(int operatorId) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	// The list comes straight from CA_Novel. Suma and any other type give null, not an
        	// empty list.
        	return ca.getIppvProgram(operatorId); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	Log.e(TAG,"<getIppvProgam>This interface is not supported on SUMA CA");
        }
        return null;
    }
    
    /**
    * stop ippv  
    * ONLY valid for novel CA
    * @param pinCode
    * @param data
    * @return result  
    *      return result < 0 means failed
    */
    public int stopIPPVBuyDlg(String pinCode, CA_IppvProgramInfo data) {
        DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;
        int result = -1 ;
        caType = getCurType();
        if(caType == DVB_CA_TYPE.CA_NOVEL){
        	CA_Novel ca = new CA_Novel() ;
        	// The pin and program data are sent only for Novel. On Suma neither is used and the
        	// result stays -1.
        	result = ca.stopIPPVBuyDlg(pinCode, data); 
        }else if(caType == DVB_CA_TYPE.CA_SUMA){
        	Log.e(TAG,"<stopIPPVBuyDlg>This interface is not supported on SUMA CA");
        }
        return result;
    }
}
