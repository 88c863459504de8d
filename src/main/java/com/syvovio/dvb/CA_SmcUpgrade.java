/*
 * Holds the state and time of the last smart card software upgrade for either CA system. Both
 * parts start as "NONE" with a zero time string. The typed constructor fills only the matching
 * part.
 */
package com.syvovio.dvb;

/**
 * 智能卡软件升级信息类
 */
public class CA_SmcUpgrade {
	public CA_SmcUpgrade_Novel mCaSmcUpgradeNovel;
	public CA_SmcUpgrade_Suma mCaSmcUpgradeSuma;
	
	public CA_SmcUpgrade(){
		mCaSmcUpgradeSuma = new CA_SmcUpgrade_Suma();
		mCaSmcUpgradeNovel = new CA_SmcUpgrade_Novel();
	}
	
	/**
	 * A null or unmatched type leaves both parts null.
	 */
	public CA_SmcUpgrade(ProtoMessage.DVB_CA_TYPE type){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == type){
			mCaSmcUpgradeNovel = new CA_SmcUpgrade_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == type){
			mCaSmcUpgradeSuma = new CA_SmcUpgrade_Suma();
		}
	}
	/**
	 * novel
	 */
	public class CA_SmcUpgrade_Novel {
		 /**
		  * The "NONE" default is not one of the three states listed, so it marks that no upgrade
		  * state has been set.
		  */
		 public String mUpgradeState = "NONE"; /**< 升级状态，具体：UPDATING/UPDATED/UPDATEFAIL */
		 /**
		  * Kept as text in the YYYY.MM.DD hh:mm:ss form. Nothing here parses or checks it.
		  */
		 public String mUpgradeTime = "0000.00.00 00:00:00"; /**<  最后一次软件升级时间：格式：YYYY.MM.DD hh:mm:ss */
	}
	
	/**
	 * suma
	 */
	public class CA_SmcUpgrade_Suma {
		/**
		 * Same defaults as the Novel part, so code can treat both parts alike before an update
		 * arrives.
		 */
		public String mUpgradeState = "NONE"; /**< 升级状态，具体：UPDATING/UPDATED/UPDATEFAIL */
		 public String mUpgradeTime =  "0000.00.00 00:00:00"; /**<  最后一次软件升级时间：格式：YYYY.MM.DD hh:mm:ss */
	}
}
