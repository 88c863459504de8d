/*
 * LivePlayer drives a remote player service. Each control method builds a DVB_Message with an
 * operation code and a magic number from DVBManager.genMagicNumber(). It attaches either a
 * DVB_Player carrying this instance's id or, for the HDMI and SPDIF output attributes, a DVB_Data
 * block, and sends the message through ZeroMessageQueue.call. A null reply is treated as a failed
 * call and becomes -1, or null for getSize; otherwise the service's result code or requested value
 * is returned. Only cable channels can be played, and play also writes the channel it started into
 * ChannelDB through DVB.getManager().
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_AUD_ES;
import com.syvovio.dvb.ProtoMessage.DVB_CAR_QAM;
import com.syvovio.dvb.ProtoMessage.DVB_CAR_SPECTRUM;
import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_CarrierCab;
import com.syvovio.dvb.ProtoMessage.DVB_Channel;
import com.syvovio.dvb.ProtoMessage.DVB_Data;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_PLAYER_STOP_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_PLAYER_SYNC_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Player;
import com.syvovio.dvb.ProtoMessage.DVB_RectSize;
import com.syvovio.dvb.ProtoMessage.DVB_SIGNAL_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_VID_ES;

public class LivePlayer
{
    /**
     * Read once per instance from DVB.getTag() and used as the tag for every log line of this
     * player.
     */
    private String TAG = DVB.getTag();
    /**
     * Shared instance created on the first getDefaultPlayer call and returned unchanged by every
     * later call.
     */
    private static LivePlayer mLivePlayer = null;
    /**
     * Player id sent in the DVB_Player block of every request that has one.
     */
    private int id = 0;
    /**
     * Copied into the carrier of play and playAnnounceRef requests; starts equal to id and can be
     * changed with setTunerId.
     */
    private int tunerId = 0;
    /**
     * Starts equal to id and is read and written only through getDemuxId and setDemuxId.
     */
    private int demuxId = 0;
    /**
     * Creates a player with id 0 the first time it is called, so all its ids are 0; later calls
     * return that same object.
     */
    protected static LivePlayer getDefaultPlayer() 
    {
        if (mLivePlayer == null)
        {
            mLivePlayer = new LivePlayer(0);
        }
        return mLivePlayer;
    }
    
    /**
     * All three ids start from the same value, so new LivePlayer(1) has id, tunerId and demuxId
     * all equal to 1.
     */
    public LivePlayer(int id)
    {
        this.id = id;
        this.tunerId = id;
        this.demuxId = id;
    }
    /**
     * Sends CODE_PLAYER_PREPARE with only the player id. Returns the reply's result code as its
     * enum number, or -1 when no reply comes back.
     */
    public int prepare()
    {
        DVB_Message response = null;
        DVB_Message.Builder prepareMsg = DVB_Message.newBuilder();
        DVB_Player.Builder preparePlayer = DVB_Player.newBuilder();

        Log.i(TAG, "prepare...");
        prepareMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_PREPARE);
        prepareMsg.setMagicNumber(DVBManager.genMagicNumber());
        preparePlayer.setId(this.id);
        prepareMsg.setPlayer(preparePlayer);
        // A null response marks a failed call, and the check below turns it into -1.
        response = ZeroMessageQueue.call(prepareMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        // getNumber converts the service's result enum to the int that callers receive.
        return response.getResult().getNumber();
    }
    /**
     * Same request shape as prepare, with CODE_PLAYER_RELEASE; returns the result number, or -1
     * without a reply.
     */
    public int release()
    {
        DVB_Message response = null;
        DVB_Message.Builder releaseMsg = DVB_Message.newBuilder();
        DVB_Player.Builder releasePlayer = DVB_Player.newBuilder();

        Log.i(TAG, "release...");
        releaseMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_RELEASE);
        releaseMsg.setMagicNumber(DVBManager.genMagicNumber());
        releasePlayer.setId(this.id);
        releaseMsg.setPlayer(releasePlayer);
        response = ZeroMessageQueue.call(releaseMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Uses the generic CODE_PLAYER_SET_ATTR code. The only thing separating this request from
     * setStopMode is which field is filled in the player block, here the sync mode.
     */
    public int setSyncMode(DVB_PLAYER_SYNC_CODE mode)
    {
        DVB_Message response = null;
        DVB_Message.Builder setAttrMsg = DVB_Message.newBuilder();
        DVB_Player.Builder setAttrPlayer = DVB_Player.newBuilder();

        Log.i(TAG, "set sync mode...");
        setAttrMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_SET_ATTR);
        setAttrMsg.setMagicNumber(DVBManager.genMagicNumber());
        setAttrPlayer.setId(this.id);
        setAttrPlayer.setSyncMode(mode);
        setAttrMsg.setPlayer(setAttrPlayer);
        response = ZeroMessageQueue.call(setAttrMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Same CODE_PLAYER_SET_ATTR request as setSyncMode, but the player block carries the stop mode
     * instead of the sync mode.
     */
    public int setStopMode(DVB_PLAYER_STOP_CODE mode)
    {
        DVB_Message response = null;
        DVB_Message.Builder setAttrMsg = DVB_Message.newBuilder();
        DVB_Player.Builder setAttrPlayer = DVB_Player.newBuilder();

        Log.i(TAG, "set stop mode...");
        setAttrMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_SET_ATTR);
        setAttrMsg.setMagicNumber(DVBManager.genMagicNumber());
        setAttrPlayer.setId(this.id);
        setAttrPlayer.setStopMode(mode);
        setAttrMsg.setPlayer(setAttrPlayer);
        response = ZeroMessageQueue.call(setAttrMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Plays a cable channel. It builds a carrier (frequency, symbol rate, QAM, spectrum, tuner), a
     * channel with its ids, PIDs and one video and one audio stream, and a volume data string, all
     * in one CODE_PLAYER_PLAY message. After any reply it records the channel through ChannelDB.
     * Returns the result number, or -1 for a failed call or a non-cable signal type.
     */
    public int play(Channel chanFromDB)
    {
        DVB_Message response = null;
        DVB_Message.Builder playMsg = DVB_Message.newBuilder();
        DVB_CarrierCab.Builder carrierCab = DVB_CarrierCab.newBuilder();
        DVB_Carrier.Builder carrier = DVB_Carrier.newBuilder();
        DVB_Player.Builder player = DVB_Player.newBuilder();
        DVB_Channel.Builder chan = DVB_Channel.newBuilder();
        DVB_VID_ES.Builder vid = DVB_VID_ES.newBuilder();
        DVB_AUD_ES.Builder aud = DVB_AUD_ES.newBuilder();
        DVB_Data.Builder dataBuilder = DVB_Data.newBuilder();
        Log.i(TAG, "play...");

        playMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_PLAY);
        playMsg.setMagicNumber(DVBManager.genMagicNumber());

        // signalType is a plain int compared with the enum's SIGNAL_C_VALUE constant; every other
        // value goes to the default branch.
        switch (chanFromDB.signalType) {
            case DVB_SIGNAL_TYPE.SIGNAL_C_VALUE:
            {
                carrierCab.setFreqencyKHz(chanFromDB.frequencyKhz);
                carrierCab.setSymbolRateKbps(chanFromDB.symbolRateKbps);
                // modulation and spectrum must be numbers of DVB_CAR_QAM and DVB_CAR_SPECTRUM
                // constants. For any other number protobuf's valueOf returns null, and the
                // generated setter throws NullPointerException.
                carrierCab.setQam(DVB_CAR_QAM.valueOf(chanFromDB.modulation));
                carrierCab.setSpectrum(DVB_CAR_SPECTRUM.valueOf(chanFromDB.spectrum));
                carrier.setSignal(DVB_SIGNAL_TYPE.SIGNAL_C);
                carrier.setTunerId(this.tunerId);
                carrier.setCab(carrierCab );
                
                // The channel's type field is filled from the database sortId.
                chan.setType(chanFromDB.sortId);
                chan.setPmtPid(chanFromDB.pmtPid);
                chan.setTsId(chanFromDB.tsId);
                chan.setOriNetworkId(chanFromDB.oriNetworkId);
                chan.setServiceId(chanFromDB.serviceId);
                chan.setPcrPid(chanFromDB.pcrPid);

                // The database name goes into the NameZh field.
                chan.setNameZh(chanFromDB.name);
                vid.setPid(chanFromDB.videoPid);
                vid.setStreamType(chanFromDB.videoStreamType);
                // Exactly one video and one audio elementary stream are sent, taken from the
                // channel's single video and audio PID fields.
                chan.addVideo(vid);
                aud.setPid(chanFromDB.audioPid);
                aud.setStreamType(chanFromDB.audioStreamType);
                chan.addAudio(aud);
                player.setId(this.id);
                player.setChannel(chan);

                // Built up into "VolAdd" followed by a signed offset and sent as the first data
                // string of the play message.
                String audioLevelString = "VolAdd";
                int audioLevelIndex = 0;
                // Levels 0 to 7 map to offsets 0 to 7, level 8 maps to 0, and levels 9 to 15 map
                // to -1 to -7. Any level outside 0 to 15 keeps the offset 0. For example,
                // audioLevel 11 gives -3.
                switch(chanFromDB.audioLevel) 
                {
                    case 0:
                        audioLevelIndex = 0;
                        break;
                    case 1:
                        audioLevelIndex = 1;
                        break;
                    case 2:
                        audioLevelIndex = 2;
                        break;
                    case 3:
                        audioLevelIndex = 3;
                        break;
                    case 4:
                        audioLevelIndex = 4;
                        break;
                    case 5:
                        audioLevelIndex = 5;
                        break;
                    case 6:
                        audioLevelIndex = 6;
                        break;
                    case 7:
                        audioLevelIndex = 7;
                        break;
                    case 8:
                        audioLevelIndex = 0;
                        break;
                    case 9:
                        audioLevelIndex = -1;
                        break;
                    case 10:
                        audioLevelIndex = -2;
                        break;
                    case 11:
                        audioLevelIndex = -3;
                        break;
                    case 12:
                        audioLevelIndex = -4;
                        break;
                    case 13:
                        audioLevelIndex = -5;
                        break;
                    case 14:
                        audioLevelIndex = -6;
                        break;
                    case 15:
                        audioLevelIndex = -7;
                        break;
                }
                // String concatenation writes the sign for negative offsets, so offset -3 gives
                // "VolAdd-3" and offset 5 gives "VolAdd5".
                audioLevelString += audioLevelIndex;
                dataBuilder.addDataString(audioLevelString);
                // The data block, carrier and player all travel in the same play message.
                playMsg.setData(dataBuilder);
                playMsg.setCarrier(carrier);
                playMsg.setPlayer(player);

                response = ZeroMessageQueue.call(playMsg.build());
                if (response == null)
                {
                    Log.e(TAG, "call rpc method failed");
                    return -1;
                }
                // save playing info
                ChannelDB channelDB = DVB.getManager().getChannelDBInstance();
                PlayingInfo preInfo = channelDB.getSavedPlayingInfo();
                // savePrePlayingInfo is called when no playing info is saved yet, or when the
                // saved channel id differs from this channel's chanId. Otherwise the previous
                // record is left as it is.
                if(null == preInfo || preInfo.getChannelId() != chanFromDB.chanId)
                {
                    channelDB.savePrePlayingInfo();
                }

                // This runs whenever a reply arrived, whatever its result code, so the channel is
                // recorded even if the service reports an error.
                PlayingInfo curPlaying = new PlayingInfo();
                curPlaying.mFreqKHz = chanFromDB.frequencyKhz;
                curPlaying.mSymbolRate = chanFromDB.symbolRateKbps;
                curPlaying.mModulationMode = chanFromDB.modulation;
                curPlaying.mSpectrum = chanFromDB.spectrum;
                // Shift binds tighter than OR, so logicNo fills the upper 16 bits and chanId the
                // lower: logicNo 3 and chanId 5 give (3 << 16) | 5 = 196613. A chanId above 0xFFFF
                // would overlap the logicNo bits.
                curPlaying.mChannelId = chanFromDB.logicNo << 16 | chanFromDB.chanId;
                channelDB.savePlayingInfo(curPlaying);
               // The result number is returned only after the playing info has been saved.
               return response.getResult().getNumber();
            }
            // Any non-cable signal type only logs here and then reaches the -1 return after the
            // switch.
            default:
                Log.e(TAG, "not support now");
                break;
        }   

        return -1;
    }
    /**
     * Sends the same cable carrier and channel description as play. It adds no volume data string
     * and writes nothing to ChannelDB. Returns the result number, or -1 for a failed call or a
     * non-cable signal type.
     */
    public int playAnnounceRef(Channel AnnounceRef)
    {
        DVB_Message response = null;
        DVB_Message.Builder playMsg = DVB_Message.newBuilder();
        DVB_CarrierCab.Builder carrierCab = DVB_CarrierCab.newBuilder();
        DVB_Carrier.Builder carrier = DVB_Carrier.newBuilder();
        DVB_Player.Builder player = DVB_Player.newBuilder();
        DVB_Channel.Builder chan = DVB_Channel.newBuilder();
        DVB_VID_ES.Builder vid = DVB_VID_ES.newBuilder();
        DVB_AUD_ES.Builder aud = DVB_AUD_ES.newBuilder();
        Log.i(TAG, "play announce Ref ...");

        playMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_PLAY);
        playMsg.setMagicNumber(DVBManager.genMagicNumber());

        switch (AnnounceRef.signalType) {
            case DVB_SIGNAL_TYPE.SIGNAL_C_VALUE:
                {
                carrierCab.setFreqencyKHz(AnnounceRef.frequencyKhz);
                carrierCab.setSymbolRateKbps(AnnounceRef.symbolRateKbps);
                carrierCab.setQam(DVB_CAR_QAM.valueOf(AnnounceRef.modulation));
                carrierCab.setSpectrum(DVB_CAR_SPECTRUM.valueOf(AnnounceRef.spectrum));
                carrier.setSignal(DVB_SIGNAL_TYPE.SIGNAL_C);
                carrier.setTunerId(this.tunerId);
                carrier.setCab(carrierCab);

                chan.setType(AnnounceRef.sortId);
                chan.setPmtPid(AnnounceRef.pmtPid);
                chan.setTsId(AnnounceRef.tsId);
                chan.setOriNetworkId(AnnounceRef.oriNetworkId);
                chan.setServiceId(AnnounceRef.serviceId);
                chan.setPcrPid(AnnounceRef.pcrPid);

                chan.setNameZh(AnnounceRef.name);
                vid.setPid(AnnounceRef.videoPid);
                vid.setStreamType(AnnounceRef.videoStreamType);
                chan.addVideo(vid);
                aud.setPid(AnnounceRef.audioPid);
                aud.setStreamType(AnnounceRef.audioStreamType);
                chan.addAudio(aud);
                player.setId(this.id);
                player.setChannel(chan);

                playMsg.setCarrier(carrier);
                playMsg.setPlayer(player);

                response = ZeroMessageQueue.call(playMsg.build());
                if (response == null)
                {
                    Log.e(TAG, "call rpc method failed");
                    return -1;
                }
                return response.getResult().getNumber();
              }
            default:
                Log.e(TAG, "not support now");
                break;
        }   

        return -1;
    }
    /**
     * Sends CODE_PLAYER_STOP with only the player id; returns the result number, or -1 without a
     * reply.
     */
    public int stop()
    {
        DVB_Message response = null;
        DVB_Message.Builder stopMsg = DVB_Message.newBuilder();
        DVB_Player.Builder stopPlayer = DVB_Player.newBuilder();

        Log.i(TAG, "stop...");
        stopMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_STOP);
        stopMsg.setMagicNumber(DVBManager.genMagicNumber());
        stopPlayer.setId(this.id);
        stopMsg.setPlayer(stopPlayer);
        response = ZeroMessageQueue.call(stopMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Sends CODE_PLAYER_BLANK with only the player id; returns the result number, or -1 without a
     * reply.
     */
    public int blank()
    {
        DVB_Message response = null;
        DVB_Message.Builder blankMsg = DVB_Message.newBuilder();
        DVB_Player.Builder blankPlayer = DVB_Player.newBuilder();

        Log.i(TAG, "blank...");
        blankMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_BLANK);
        blankMsg.setMagicNumber(DVBManager.genMagicNumber());
        blankPlayer.setId(this.id);
        blankMsg.setPlayer(blankPlayer);
        response = ZeroMessageQueue.call(blankMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * The rectangle is passed through unchanged as the player's WinSize in a
     * CODE_PLAYER_SET_VWINDOW_SIZE request.
     */
    public int setSize(DVB_RectSize size)
    {   
        DVB_Message response = null;
        DVB_Message.Builder setWinSizeMsg = DVB_Message.newBuilder();
        DVB_Player.Builder setWinSizePlayer = DVB_Player.newBuilder();
    
        Log.i(TAG, "set size...");
        setWinSizeMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_SET_VWINDOW_SIZE);
        setWinSizeMsg.setMagicNumber(DVBManager.genMagicNumber());
        setWinSizePlayer.setId(this.id);
        setWinSizePlayer.setWinSize(size);
        setWinSizeMsg.setPlayer(setWinSizePlayer);
        response = ZeroMessageQueue.call(setWinSizeMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }    
    /**
     * Returns null in three cases: the call fails, the reply has no player block, or the player
     * block has no window size. Otherwise it returns the rectangle from the reply, so callers must
     * check for null.
     */
    public DVB_RectSize getSize()
    {
        DVB_Message response = null;
        DVB_Message.Builder getWinSizeMsg = DVB_Message.newBuilder();
        DVB_Player.Builder getWinSizePlayer = DVB_Player.newBuilder();

        Log.i(TAG, "get size...");
        getWinSizeMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_GET_VWINDOW_SIZE);
        getWinSizeMsg.setMagicNumber(DVBManager.genMagicNumber());
        getWinSizePlayer.setId(this.id);
        getWinSizeMsg.setPlayer(getWinSizePlayer);
        response = ZeroMessageQueue.call(getWinSizeMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed, use default");
            return null;
        }
        else if (!response.hasPlayer())
        {
            Log.e(TAG, "response doesn't have player");
            return null;
        }
        else if (!response.getPlayer().hasWinSize())
        {
            Log.e(TAG, "response doesn't have rect");
            return null;
        }

        return response.getPlayer().getWinSize();
    }
    /**
     * Sends CODE_PLAYER_HIDE_VWINDOW with the player id; returns the result number, or -1 without
     * a reply.
     */
    public int hide()
    {
        DVB_Message response = null;
        DVB_Message.Builder hideMsg = DVB_Message.newBuilder();
        DVB_Player.Builder hidePlayer = DVB_Player.newBuilder();

        Log.i(TAG, "hide...");
        hideMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_HIDE_VWINDOW);
        hideMsg.setMagicNumber(DVBManager.genMagicNumber());
        hidePlayer.setId(this.id);
        hideMsg.setPlayer(hidePlayer);
        response = ZeroMessageQueue.call(hideMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Sends CODE_PLAYER_SHOW_VWINDOW with the player id; returns the result number, or -1 without
     * a reply.
     */
    public int show()
    {
        DVB_Message response = null;
        DVB_Message.Builder showMsg = DVB_Message.newBuilder();
        DVB_Player.Builder showPlayer = DVB_Player.newBuilder();

        Log.i(TAG, "show...");
        showMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_SHOW_VWINDOW);
        showMsg.setMagicNumber(DVBManager.genMagicNumber());
        showPlayer.setId(this.id);
        showMsg.setPlayer(showPlayer);
        response = ZeroMessageQueue.call(showMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }

    public int getTunerId() {
        return tunerId;
    }

    /**
     * Takes effect only for play or playAnnounceRef requests built after the change.
     */
    public void setTunerId(int tunerId) {
        this.tunerId = tunerId;
    }

    public int getDemuxId() {
        return demuxId;
    }

    public void setDemuxId(int demuxId) {
        this.demuxId = demuxId;
    }
    
    /**
     * Unlike setSyncMode, this sends no player block. The attribute is named by the data string
     * "HDMI-OUT", and the mode follows as the first data int.
     */
    public int setHDMIOutMode(int mode) {
        DVB_Message response = null;
        DVB_Message.Builder setAttrMsg = DVB_Message.newBuilder();
        DVB_Data.Builder dataBuilder = DVB_Data.newBuilder();

        Log.i(TAG, "set sync mode...");
        setAttrMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_SET_ATTR);
        setAttrMsg.setMagicNumber(DVBManager.genMagicNumber());
        dataBuilder.addDataString("HDMI-OUT");
        dataBuilder.addDataInt(mode);
        setAttrMsg.setData(dataBuilder);
        response = ZeroMessageQueue.call(setAttrMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Asks for the "HDMI-OUT" attribute and returns the first data int of the reply. Returns -1
     * when the call fails, the reply has no data, or it has no ints, so -1 is also what a caller
     * sees for every failure.
     */
    public int getHDMIOutMode() {
        DVB_Message response = null;
        DVB_Message.Builder getAttrMsg = DVB_Message.newBuilder();
        DVB_Data.Builder dataBuilder = DVB_Data.newBuilder();

        Log.i(TAG, "get hidmi out mode...");
        getAttrMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_GET_ATTR);
        getAttrMsg.setMagicNumber(DVBManager.genMagicNumber());
        dataBuilder.addDataString("HDMI-OUT");
        getAttrMsg.setData(dataBuilder);
        response = ZeroMessageQueue.call(getAttrMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed, use default");
            return -1;
        }
        else if (!response.hasData())
        {
            Log.e(TAG, "response doesn't have data");
            return -1;
        }
        else if(response.getData().getDataIntCount() <= 0)
        {
            Log.e(TAG, "response doesn't have data_int");
            return -1;
        }

        return response.getData().getDataInt(0);
    }
    /**
     * Same request as setHDMIOutMode, but the attribute is named "SPDIF-OUT"; returns the result
     * number, or -1 without a reply.
     */
    public int setSPDIFOutMode(int mode) {
        DVB_Message response = null;
        DVB_Message.Builder setAttrMsg = DVB_Message.newBuilder();
        DVB_Data.Builder dataBuilder = DVB_Data.newBuilder();

        Log.i(TAG, "set sync mode...");
        setAttrMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_SET_ATTR);
        setAttrMsg.setMagicNumber(DVBManager.genMagicNumber());
        dataBuilder.addDataString("SPDIF-OUT");
        dataBuilder.addDataInt(mode);
        setAttrMsg.setData(dataBuilder);
        response = ZeroMessageQueue.call(setAttrMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed");
            return -1;
        }

        return response.getResult().getNumber();
    }
    /**
     * Same lookup as getHDMIOutMode for the "SPDIF-OUT" attribute, with the same -1 returns.
     */
    public int getSPDIFOutMode() {
        DVB_Message response = null;
        DVB_Message.Builder getAttrMsg = DVB_Message.newBuilder();
        DVB_Data.Builder dataBuilder = DVB_Data.newBuilder();

        Log.i(TAG, "get hidmi out mode...");
        getAttrMsg.setCode(DVB_MSG_CODE.CODE_PLAYER_GET_ATTR);
        getAttrMsg.setMagicNumber(DVBManager.genMagicNumber());
        dataBuilder.addDataString("SPDIF-OUT");
        getAttrMsg.setData(dataBuilder);
        response = ZeroMessageQueue.call(getAttrMsg.build());
        if (response == null)
        {
            Log.e(TAG, "call rpc method failed, use default");
            return -1;
        }
        else if (!response.hasData())
        {
            Log.e(TAG, "response doesn't have data");
            return -1;
        }
        else if(response.getData().getDataIntCount() <= 0)
        {
            Log.e(TAG, "response doesn't have data_int");
            return -1;
        }

        return response.getData().getDataInt(0);
    }
}
