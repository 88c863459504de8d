/*
 * Plain holder for a service id, a channel id and an exists value.
 */
package com.syvovio.dvb;

/**
 * @brief 频道id
 * 
 */
public class channelIds
{
    public int serviceId;
    public int channelId;
    public int exists;	
}
