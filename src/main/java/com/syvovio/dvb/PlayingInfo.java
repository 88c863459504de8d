package com.syvovio.dvb;

/**
 * @brief 当前播放信息
 */
public class PlayingInfo {
	public int mFreqKHz;
    public int mSymbolRate;
    public int mModulationMode;
    public int mSpectrum;
    public int mChannelId;                         // 高16位为逻辑频道号，低16位为频道号
    
    /**
     * @brief  获取当前播放频道的频道号
     *
     * @retval int :播放频道的频道号，无效时返回-1
     *      
     */
	public int getChannelId()
	{
		// Low 16 bits all ones mark "no channel": 0x0005FFFF gives -1, while the logic number is
		// still 5.
		if (((mChannelId & 0xFFFF) == 0xFFFF))
		{
			return -1;
		}
		else
		{
			return ((mChannelId & (0xFFFF))) ;
		}
	}


	/**
     * @brief  获取当前播放频道的逻辑频道号
     *
     * @retval int :播放频道的逻辑频道号
     *      
     */	
	public int getLogicNumber()
	{
		// The mask after the shift drops sign extension, so 0xFFFF0003 gives 65535.
		return ((mChannelId >> 16) & (0xFFFF)) ;
	}

	/**
     * @brief  将当前播放频道的频道号置为无效
     *
     * @retval void
     *      
     */	
	public void  resetChannelId()
	{
		// Only the low half changes; the logic number is kept.
		mChannelId |= 0x0000FFFF;
	}		
}
