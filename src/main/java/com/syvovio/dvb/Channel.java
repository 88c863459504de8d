/*
 * Holds one broadcast channel's tuning, stream, display and user settings as public fields. The
 * fields are filled one by one or through one of two long constructors. Some string fields carry
 * other data than their names say. subtitle stores three pids as text that setOthPid writes and
 * extractPid parses back. teletext is returned as the name outside a Chinese locale. extend is
 * JSON text read by key. isAVChannel classifies the channel from sortId and the CHAN_SORT
 * constants.
 */
package com.syvovio.dvb;

import com.syvovio.utils.MultLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目信息类
 */
public class Channel {
	public int chanId = 0;// 节目ID
	public String name = null;// 节目名称
	public int serviceId = 0;// 业务ID
	public int logicNo = 0;// 逻辑号
	public int sortId = 0;// 节目分类
	public int videoPid = 0;// 视频Pid
	public int videoStreamType = 0;// 视频流类型
	public int audioPid = 0;// 音频Pid
	public int audioStreamType = 0;// 音频流类型
	public int audioMode = 0;// 音频模式
	public int audioLevel = 0;// 音频等级
	public int pmtPid = 0;// PMT Pid
	public int pcrPid = 0;// PCR Pid
	
	/**
	 * These four strings start empty, while the other string fields start null.
	 */
	public String resource_code = "";//unity
	public String logo = "";
	public String is_ttv = "";//是否TTV频道，1是，0否
	public String is_btv = "";//是否是BiTV频道，1是，0否

	public int tsId = 0;// TsId
	public int oriNetworkId = 0;// 原始网络ID
	public int signalType = 0;// 信号类型
	public int frequencyKhz = 0;// 频率，Khz
	public int symbolRateKbps = 0;// Symbol Rate，Kbps
	public int modulation = 0;// 调制
	public int spectrum = 0;// 频谱
	public int bandwidthMhz = 0;// 带宽，Mhz
	/**
	 * Read by getChName as the channel name when the language is not Chinese.
	 */
	public String teletext = null;// 图文
	/**
	 * Holds the three pid values in the form setOthPid writes, not subtitle data. A null value
	 * makes every pid getter return 8191.
	 */
	public String subtitle = null;// 字幕
	public int favorite = 0;// 收藏
	public int skip = 0;// 跳过
	public int lock = 0;// 锁
	public String carrierCabelEx = null;// 有线扩展
	public String carrierTerlEx = null;// 地面扩展
	public String carrierSatEx = null;// 卫星扩展
	/**
	 * JSON object text read by getValueFromExtend.
	 */
	public String extend = null;// 扩展

	// ChanSortId
	public static final int CHAN_SORT_UNKNOWN = 0;// 未知
	public static final int CHAN_SORT_TV = 1;// 电视
	public static final int CHAN_SORT_RADIO = 2;// 广播

	/**
	 * 无参构造方法
	 */
	public Channel() {

	}

	/**
	 * 含参构造方法
	 */
	public Channel(int mi_ChanId, String mstr_Name, int mi_ServiceId,
			int mi_LogicNo, int mi_SortId, int mi_VideoPid,
			int mi_VideoStreamType, int mi_AudioPid, int mi_AudioStreamType,
			int mi_AudioMode, int mi_AudioLevel, int mi_PmtPid, int mi_PcrPid,
			int mi_TsId, int mi_OriNetworkId, int mi_SignalType,
			int mi_FrequencyKhz, int mi_SymbolRateKbps, int mi_modulation,
			int mi_Spectrum, int mi_BandwidthMhz, String mstr_Teletext,
			String mstr_Subtitle, int mi_Favorite, int mi_Skip, int mi_Lock,
			String mstr_CarrierCabelEx, String mstr_CarrierTerlEx,
			String mstr_CarrierSatEx, String mstr_Extend) {
		super();
		// Each argument is copied straight into its field with no checks. resource_code, logo,
		// is_ttv and is_btv keep their empty-string defaults.
		this.chanId = mi_ChanId;
		this.name = mstr_Name;
		this.serviceId = mi_ServiceId;
		this.logicNo = mi_LogicNo;
		this.sortId = mi_SortId;
		this.videoPid = mi_VideoPid;
		this.videoStreamType = mi_VideoStreamType;
		this.audioPid = mi_AudioPid;
		this.audioStreamType = mi_AudioStreamType;
		this.audioMode = mi_AudioMode;
		this.audioLevel = mi_AudioLevel;
		this.pmtPid = mi_PmtPid;
		this.pcrPid = mi_PcrPid;
		this.tsId = mi_TsId;
		this.oriNetworkId = mi_OriNetworkId;
		this.signalType = mi_SignalType;
		this.frequencyKhz = mi_FrequencyKhz;
		this.symbolRateKbps = mi_SymbolRateKbps;
		this.modulation = mi_modulation;
		this.spectrum = mi_Spectrum;
		this.bandwidthMhz = mi_BandwidthMhz;
		this.teletext = mstr_Teletext;
		this.subtitle = mstr_Subtitle;
		this.favorite = mi_Favorite;
		this.skip = mi_Skip;
		this.lock = mi_Lock;
		this.carrierCabelEx = mstr_CarrierCabelEx;
		this.carrierTerlEx = mstr_CarrierTerlEx;
		this.carrierSatEx = mstr_CarrierSatEx;
		this.extend = mstr_Extend;
	}
	
	/**
	 * 含参构造方法
	 */
	public Channel(int mi_ChanId, String mstr_Name, int mi_ServiceId,
			int mi_LogicNo, int mi_SortId, int mi_VideoPid,
			int mi_VideoStreamType, int mi_AudioPid, int mi_AudioStreamType,
			int mi_AudioMode, int mi_AudioLevel, int mi_PmtPid, int mi_PcrPid,
			String resource_code, String logo,String is_ttv,String is_btv,
			int mi_TsId, int mi_OriNetworkId, int mi_SignalType,
			int mi_FrequencyKhz, int mi_SymbolRateKbps, int mi_modulation,
			int mi_Spectrum, int mi_BandwidthMhz, String mstr_Teletext,
			String mstr_Subtitle, int mi_Favorite, int mi_Skip, int mi_Lock,
			String mstr_CarrierCabelEx, String mstr_CarrierTerlEx,
			String mstr_CarrierSatEx, String mstr_Extend) {
		super();
		// Takes resource_code, logo, is_ttv and is_btv between pcrPid and tsId. Most parameters
		// are ints, so an argument shifted by one place still compiles and lands in the wrong
		// field.
		this.chanId = mi_ChanId;
		this.name = mstr_Name;
		this.serviceId = mi_ServiceId;
		this.logicNo = mi_LogicNo;
		this.sortId = mi_SortId;
		this.videoPid = mi_VideoPid;
		this.videoStreamType = mi_VideoStreamType;
		this.audioPid = mi_AudioPid;
		this.audioStreamType = mi_AudioStreamType;
		this.audioMode = mi_AudioMode;
		this.audioLevel = mi_AudioLevel;
		this.pmtPid = mi_PmtPid;
		this.pcrPid = mi_PcrPid;
		this.resource_code = resource_code;
		this.logo = logo;
		this.is_ttv = is_ttv;
		this.is_btv = is_btv;
		this.tsId = mi_TsId;
		this.oriNetworkId = mi_OriNetworkId;
		this.signalType = mi_SignalType;
		this.frequencyKhz = mi_FrequencyKhz;
		this.symbolRateKbps = mi_SymbolRateKbps;
		this.modulation = mi_modulation;
		this.spectrum = mi_Spectrum;
		this.bandwidthMhz = mi_BandwidthMhz;
		this.teletext = mstr_Teletext;
		this.subtitle = mstr_Subtitle;
		this.favorite = mi_Favorite;
		this.skip = mi_Skip;
		this.lock = mi_Lock;
		this.carrierCabelEx = mstr_CarrierCabelEx;
		this.carrierTerlEx = mstr_CarrierTerlEx;
		this.carrierSatEx = mstr_CarrierSatEx;
		this.extend = mstr_Extend;
	}
	
	/***
	 * 获取图文中的value数据
	 * @param mstr_Attr 属性名
	 * @return 属性指
	 */
	public String getValueFromTeletext(String mstr_Attr) {
		return null;
	}

	/***
	 * 获取字幕数据中的查询属性的属性指
	 * @param mstr_Attr 属性名
	 * @return 属性指
	 */
	public String getValueFromSubtitle(String mstr_Attr) {
		return null;
	}

	/***
	 * 获取有线扩展中的查询属性的属性指
	 * @param mstr_Attr 属性名
	 * @return 属性指
	 */
	public String getValueFromCarrierCabelEx(String mstr_Attr) {
		return null;
	}

	/***
	 * 获取地面扩展中的查询属性的属性指
	 * @param mstr_Attr 属性名
	 * @return 属性指
	 */
	public String getValueFromCarrierTerEx(String mstr_Attr) {
		return null;
	}

	/***
	 * 获取卫星扩展中的查询属性的属性指
	 * @param mstr_Attr 属性名
	 * @return 属性指
	 */
	public String getValueFromCarrierSatEx(String mstr_Attr) {
		return null;
	}

	/***
	 * 获取扩展中的查询属性的属性指
	 * @param mstr_Attr 属性名
	 * @return 属性指
	 */
	public String getValueFromExtend(String mstr_Attr) {
		// A null extend, or the text "null" that addChannel stores for it, is no JSON object.
		try {
			// A missing key gives null. A value that is a number or boolean comes back as its
			// text.
			return new JSONObject(String.valueOf(extend)).optString(mstr_Attr, null);
		} catch (JSONException e) {
			return null;
		}
	}
	

	/***
	 * 获取名称
	 * 
	 * @return
	 */
	public String getChName() {
		// Returns name under a Chinese locale, as MultLanguage.isZh decides. Otherwise it returns
		// teletext, which may be null.
		return MultLanguage.isZh() ? name : teletext;
	}

	/***
	 * 获取视频ecm pid
	 * 
	 * @return
	 */
	public int getVidEcmPid() {
		// Index 0 is the first number in subtitle. For example, "VEpid101#AEpid102PESpid103" gives
		// 101.
		return extractPid(subtitle, 0);
	}

	/***
	 * 获取音频ecm pid
	 * 
	 * @return
	 */
	public int getAudEcmPid() {
		// Index 1 is the second number, so the example text gives 102.
		return extractPid(subtitle, 1);
	}

	/**
	 * 获取主音频流 pid
	 * 
	 * @return
	 */
	public int getPriEsPid() {
		// Index 2 is the third number, so the example text gives 103.
		return extractPid(subtitle, 2);
	}

	/**
	 * 设置节目对应其他pid
	 * 
	 * @param vidEcmPid
	 *            : 视频ecm pid
	 * @param audEcmPid
	 *            : 音频ecm pid
	 * @param priEsPid
	 *            : 主音频流 pid
	 */
	public void setOthPid(int vidEcmPid, int audEcmPid, int priEsPid) {
		// Overwrites subtitle. For example, (101, 102, 103) gives "VEpid101#AEpid102PESpid103".
		// The three numbers must stay in this order for the getters to read them back by index.
		subtitle = "VEpid" + vidEcmPid + "#" + "AEpid" + audEcmPid + "PESpid" + priEsPid;
	}

	/**
	 * 从字幕中提取 pid
	 * 
	 * @param content
	 * @param index
	 * @return 返回id
	 */
	private int extractPid(String content, int index) {
		// Returned whenever the text is null, does not hold exactly three number runs, or the
		// chosen run does not parse as an int.
		int pid = 8191;
		if (content == null) {
			return pid;
		}
		List<String> ss = new ArrayList<String>();
		// Collects every run of digits and dots. The letters and '#' around the numbers are
		// skipped, so only the three values remain.
		Pattern p = Pattern.compile("[0-9\\.]+");
		Matcher m = p.matcher(content);
		while (m.find()) {
			try {
				ss.add(m.group());
			} catch (Exception e) {
			}
		}

		// Any count other than three, such as a fourth number in the text, gives 8191 for all
		// indexes. A run like "1.5" fails parseInt and also leaves 8191.
		if (ss.size() == 3) {
			try {
				pid = Integer.parseInt(ss.get(index));
			} catch (Exception e) {
			}
		}

		return pid;
	}

	/***
	 * @return TV,Radio 频道返回true,其他false
	 */
	public boolean isAVChannel() {
		// Ids 249 and 227 to 235 are also counted as audio/video channels.
		if (sortId == CHAN_SORT_TV || sortId == CHAN_SORT_RADIO || sortId == 249 || (sortId >= 227 && sortId <= 235)) {
			return true;
		}

		return false;
	}
}
