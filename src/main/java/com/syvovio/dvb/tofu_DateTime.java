/*
 * Converts a count of seconds since 1970-01-01 00:00 into calendar fields and text. Each convert
 * method reads miSecondsValue and fills the six public date and time fields through a Calendar set
 * to GMT+0, or GMT+8 in one method. The string variants then join those fields. ToDateTimeByString
 * only reads the fields, so its result depends on the last convert call.
 */
package com.syvovio.dvb;

import java.util.Calendar;
import java.util.TimeZone;

public class tofu_DateTime
{
	public int miYear;   
	public int miMonth; 
	public int miDay;
	public int miHour;   // 小时
	public int miMinute; // 分钟
	public int miSecond;  // 秒
	/**
	 * Must be set before any convert call; it is multiplied by 1000 to give the milliseconds that
	 * Calendar expects.
	 */
	public long miSecondsValue; // seconds，是指从1970年1月1日0点以来的时间
	
	public void convertSecondsToDateTime()
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")); 
		c.setTimeInMillis(miSecondsValue * 1000);
		miYear = c.get(Calendar.YEAR);
		// Calendar months run 0 to 11, hence the +1, so January is stored as 1.
		miMonth = c.get(Calendar.MONTH) + 1;	
		miDay = c.get(Calendar.DATE);	
		miHour = c.get(Calendar.HOUR_OF_DAY);      // * 小时(24进制)  
		miMinute = c.get(Calendar.MINUTE);
		miSecond = c.get(Calendar.SECOND);
	}
	
	public void convertSecondsToCADateTime()
	{
		
		// Fills the same fields as convertSecondsToDateTime but eight hours ahead: 86400 gives
		// 1970-1-2 8:0:0 here, against 1970-1-2 0:0:0 in GMT+0.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")); 
		c.setTimeInMillis(miSecondsValue * 1000);
		miYear = c.get(Calendar.YEAR);
		miMonth = c.get(Calendar.MONTH) + 1;	
		miDay = c.get(Calendar.DATE);	

		miHour = c.get(Calendar.HOUR_OF_DAY);      // * 小时(24进制)  
		miMinute = c.get(Calendar.MINUTE);
		miSecond = c.get(Calendar.SECOND);
	}
	
	public String convertSecondsToDateTimeByString()
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")); 
		c.setTimeInMillis(miSecondsValue * 1000);
		miYear = c.get(Calendar.YEAR);
		miMonth = c.get(Calendar.MONTH) + 1;	
		miDay = c.get(Calendar.DATE);	
		miHour = c.get(Calendar.HOUR_OF_DAY);      // * 小时(24进制)  
		miMinute = c.get(Calendar.MINUTE);
		miSecond = c.get(Calendar.SECOND);

		// Numbers are not zero-padded, so the result reads 1970-1-2 0:0:0 rather than 1970-01-02
		// 00:00:00.
		return miYear + "-" + miMonth + "-" + miDay + " " + miHour + ":" + miMinute + ":" + miSecond;
	}
	
	public String convertSecondsToDateTimeByString(String strFormat)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")); 
		c.setTimeInMillis(miSecondsValue * 1000);
		miYear = c.get(Calendar.YEAR);
		miMonth = c.get(Calendar.MONTH) + 1;	
		miDay = c.get(Calendar.DATE);	
		miHour = c.get(Calendar.HOUR_OF_DAY);      // * 小时(24进制)  
		miMinute = c.get(Calendar.MINUTE);
		miSecond = c.get(Calendar.SECOND);

		String strDateTime = null;
		

		// Format names are matched as whole strings, ignoring case; any other format leaves
		// strDateTime null, and null is returned.
		if(strFormat.equalsIgnoreCase("YYYY-MM-DD HH:MM:SS"))
		{
			strDateTime = miYear + "-" + miMonth + "-" + miDay + " " + miHour + ":" + miMinute + ":" + miSecond;
		}
		else if(strFormat.equalsIgnoreCase("YYYY/MM/DD HH:MM:SS"))
		{
			strDateTime = miYear + "/" + miMonth + "/" + miDay + " " + miHour + ":" + miMinute + ":" + miSecond;
		}
		else if(strFormat.equalsIgnoreCase("HH:MM:SS DD/MM/YYYY"))
		{
			// 小时:分钟:秒 天/月/年
			strDateTime = miHour + ":" + miMinute + ":" + miSecond + " " 
					+ miDay + "/" + miMonth + "/" + miYear; 
			
		}	
		else if(strFormat.equalsIgnoreCase("YYYY/MM/DD"))
		{
			strDateTime = miYear + "/" + miMonth + "/" + miDay;
		}	
		else if(strFormat.equalsIgnoreCase("YYYY-MM-DD"))
		{
			strDateTime = miYear + "-" + miMonth + "-" + miDay;
		}	
		
		return strDateTime;
	}
	

	
	public String ToDateTimeByString()   
	{
		// Gives the date part only; before any convert call the fields are 0, so this returns
		// 0-0-0.
		return miYear + "-" + miMonth + "-" + miDay ;
	}
	
	
}
