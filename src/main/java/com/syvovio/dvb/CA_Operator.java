/*
 * Holds one operator's id and name for either CA system. The no-argument constructor fills both
 * parts. The typed constructor fills only the matching part and leaves the other null.
 */
package com.syvovio.dvb;

/**
 * 运营商信息类
 */
public class CA_Operator {
	public CA_Operator_Novel mCaOperatorNovel;
	public CA_Operator_Suma mCaOperatorSuma;
	
	public CA_Operator(){
		mCaOperatorNovel = new CA_Operator_Novel();
		mCaOperatorSuma = new CA_Operator_Suma();
	}
	
	/**
	 * A null or unmatched type leaves both parts null.
	 */
	public CA_Operator(ProtoMessage.DVB_CA_TYPE cas){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == cas){
			mCaOperatorNovel = new CA_Operator_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == cas){
			mCaOperatorSuma = new CA_Operator_Suma();
		}
		
	}
	
	/**
	 * novel
	 */
	public class CA_Operator_Novel {
		public int id; /**< 运营商编号 */
		/**
		 * Starts null until set.
		 */
		public String descriptor; /**< 运营商名称 */
	}
	
	/**
	 * suma
	 */
	public class CA_Operator_Suma {
		public int id; /**< 运营商ID*/
		public String descriptor; /**< 运营商描述符（名称）*/
	}
}
