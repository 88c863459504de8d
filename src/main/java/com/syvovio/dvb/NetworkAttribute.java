/*
 * Plain mutable record of a network's ids, BAT and NIT versions and CRC strings, plus four
 * extension strings.
 */
package com.syvovio.dvb;

public class NetworkAttribute
{
    public int mNetworkId;
    public int mBoquetId;
    public int mBatVersion;
    public int mNitVersion;
    public String mBatCrc32;
    public String mNitCrc32;
    public String mExtend1;
    public String mExtend2;
    public String mExtend3;
    public String mExtend4;
}
