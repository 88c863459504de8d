/*
 * Holds smart card key data for two CA systems, each in its own inner class. The no-argument
 * constructor creates both parts. The typed constructor creates only the part matching the card
 * type.
 */
package com.syvovio.dvb;

/**
 * 智能卡版本号信息类
 */
public class CA_Ac {
	public CA_Ac_Novel mAcNovel;
	public CA_Ac_Suma mAcSuma;
	
	public CA_Ac(){
		mAcNovel = new CA_Ac_Novel();
		mAcSuma = new CA_Ac_Suma();
	}
	
	/**
	 * A null or unmatched card type leaves both parts null, so callers must null-check the part
	 * they read.
	 */
	public CA_Ac(ProtoMessage.DVB_CA_TYPE cas){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == cas){
			mAcNovel = new CA_Ac_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == cas){
			mAcSuma = new CA_Ac_Suma();
		}
	}
	
	/**
	 * novel结构体
	 */
	public class CA_Ac_Novel {
		public int mOperatorId; /**< 运营商ID */
		public int mAc[]; /**< 非对称密钥模数（最多512字节） */
	}
	
	/**
	 * suma
	 */
	public class CA_Ac_Suma {
		public int mOperatorId; /**< 运营商id */
		public int mAc[];  /**< 非对称密钥模数最多512字节） */
		 
	}
}
