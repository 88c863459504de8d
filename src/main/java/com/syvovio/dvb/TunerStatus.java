/*
 * Plain holder filled by Tuner.getTunerStatus from the positional ints of a status reply.
 */
package com.syvovio.dvb;

/**
 * @brief 机顶盒信号状态结构体
 * 
 */
public class TunerStatus {
	public boolean mbLock;
    public int miSignalLevelValue;
    public int miSignalQuality;
    public int miSNR;
    public int miBitErrorRate;
    public int miSignalLevelPercent;
    public int miIQ;
}
