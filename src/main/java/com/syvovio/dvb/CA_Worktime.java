/*
 * Holds the daily period in which the smart card may work, as separate start and end hour, minute
 * and second fields, for either CA system. The typed constructor fills only the matching part and
 * leaves the other null.
 */
package com.syvovio.dvb;

/**
 * 智能卡工作时间信息类
 */
public class CA_Worktime {
	public CA_Worktime_Novel mCaWorktimeNovel;
	public CA_Worktime_Suma mCaWorktimeSuma;
	
	public CA_Worktime(){
		mCaWorktimeNovel = new CA_Worktime_Novel();
		mCaWorktimeSuma = new CA_Worktime_Suma();
	}
	
	/**
	 * A null or unmatched type leaves both parts null.
	 */
	public CA_Worktime(ProtoMessage.DVB_CA_TYPE cas){
		if(ProtoMessage.DVB_CA_TYPE.CA_NOVEL == cas){
			mCaWorktimeNovel = new CA_Worktime_Novel();
		}
		else if(ProtoMessage.DVB_CA_TYPE.CA_SUMA == cas){
			mCaWorktimeSuma = new CA_Worktime_Suma();
		}
	}
	
	/**
	 * novel
	 */
	public class CA_Worktime_Novel {
		 /**
		  * All six fields start at 0, so an unset period reads as 00:00:00 to 00:00:00. No check
		  * here keeps hours in 0 to 23 or minutes and seconds in 0 to 59.
		  */
		 public int miStartTimeHour; /**< 开始时间：时*/
		 public int miStartTimeMin; /**< 开始时间：分*/
		 public int miStartTimeSec; /**< 开始时间：秒*/
		 public int miEndTimeHour; /**< 结束时间：时*/
		 public int miEndTimeMin; /**< 结束时间：分*/
		 public int miEndTimeSec; /**< 结束时间：秒*/
	}
	
	/**
	 * suma
	 */
	public class CA_Worktime_Suma {
		 /**
		  * Same layout and zero defaults as the Novel part.
		  */
		 public int miStartTimeHour; /**< 开始时间：时*/
		 public int miStartTimeMin; /**< 开始时间：分*/
		 public int miStartTimeSec; /**< 开始时间：秒*/
		 public int miEndTimeHour; /**< 结束时间：时*/
		 public int miEndTimeMin; /**< 结束时间：分*/
		 public int miEndTimeSec; /**< 结束时间：秒*/
	}
}
