/*
 * Connects the app to a DVB service over ZeroMQ: a request socket sends protobuf DVB_Message calls
 * and waits for matching replies, while a subscriber socket receives pushed messages and routes
 * them by code to registered scan, tuner, table and CA listeners. init creates the context once
 * and starts two threads. One connects the request socket and sets mInited; the other runs the
 * receive loop forever. The address setters take effect only where a URL is built: at connect in
 * init, and when call replaces the request socket. All state is static and shared by every caller
 * and both threads.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_Channel;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_ScanEvent;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import zmq.Ctx;
import zmq.Msg;
import zmq.SocketBase;
import zmq.ZMQ;

public class ZeroMessageQueue{
	
	private static final String TAG = "DVB";
	/**
	 * call() synchronizes on this string, so one request and its reply finish before the next
	 * begins; setListener, removeListener and init lock the class instead, so they do not exclude
	 * call.
	 */
	private static final String lockTag = "lock"; /* 提供互斥锁的对象 */
	
	/**
	 * Type keys accepted by setListener and removeListener; they are compared only with the type
	 * argument, never with message codes.
	 */
	public static final int CALLBACK_SCAN = 0xF200;
	public static final int CALLBACK_CA = 0xF400;
	public static final int CALLBACK_TABLE = 0xF300;
	public static final int CALLBACK_TUNER = 0xF100;
	
	/**
	 * Receive timeout for the worker-thread mode of call; the current-thread mode waits without
	 * limit.
	 */
	public static final int CALL_TIMEOUT_MS = 3000;
	/**
	 * Call modes chosen with setCallMode; CALL_NEW_THREAD is the default.
	 */
	public static final int CALL_NEW_THREAD = 4096;
	public static final int CALL_CURENT_THREAD = 4097;
	
	private static String mServiceProtocol  = "tcp";
	private static String mServiceIp  = "127.0.0.1";
	private static int mServiceCallPort  = 16385;
	private static int mServiceCallbackPort = 16386;
	private static int mCallMode = CALL_NEW_THREAD;
	
	/**
	 * mCtx also marks init as done: once it is non-null, init returns at once.
	 */
	private static Ctx mCtx = null;
	private static SocketBase mSocketReq = null;
	private static SocketBase mSocketSub = null;
	
	/**
	 * Set true only by the request thread after its connect succeeds; until then call returns
	 * null. It stays true when call replaces the socket.
	 */
	private static boolean mInited = false;
	
	private static ScanListener mScanListener = null;
	private static CAListener mCaListener = null;
	/**
	 * Unlike the other slots, several table listeners may be registered at once; setListener keeps
	 * them distinct by equals.
	 */
	private static List<TableListener> mTableListener = new CopyOnWriteArrayList<TableListener>();
	private static TunerListener mTunerListener = null;
	
	private static Ctx getContext() {
		return mCtx;
	}
	
	private static SocketBase getReqSocket() {
		return mSocketReq;
	}
	
	private static String getReplyUrl() {
		String url = mServiceProtocol + "://" + mServiceIp + ":" + mServiceCallPort;
		Log.i(TAG, "call url: " + url);
		return url;
	}
	
	private static String getPublisherUrl() {
		String url = mServiceProtocol +"://" + mServiceIp + ":" + mServiceCallbackPort;
		Log.i(TAG, "callback url: " + url);
		return url;
	}
	
	/**
	 * Builds one Channel per DVB_Channel in the scan event, in order; an event with no channels
	 * yields an empty list, never null.
	 */
	private static ArrayList<Channel> get_channels(DVB_ScanEvent scanEvent)
	{
		// 8191 is the private-stream pid passed to setOthPid when the channel has no private
		// stream; these values are reset for each channel so one channel's value does not carry
		// into the next.
		int pid = 8191;
		int streamtype = -1;
		
		int i;
		boolean timeshift_support = false;
		int cnt = scanEvent.getChannelCount();
		ArrayList<Channel> channels = new ArrayList<Channel>();
		for (i = 0; i < cnt; ++i) {
			pid = 8191;
			streamtype = -1;
			timeshift_support = false;
			
			DVB_Channel chan = scanEvent.getChannel(i);
			Channel channel = new Channel();
			
	        // chanId is 0 here; the carrier fields below come from the event, so every channel in
	        // one event shares them.
	        channel.chanId = 0;
	        channel.name = chan.getNameZh();
	        channel.teletext = chan.getNameEn();
	        channel.serviceId = chan.getServiceId();
	        channel.logicNo = chan.getLogicNo();
	        channel.sortId = chan.getType();
	        // Only the first video and audio entry is used; without one, those fields keep
	        // Channel's defaults.
	        if (chan.getVideoCount() > 0) {
	            channel.videoPid = chan.getVideo(0).getPid();
	            channel.videoStreamType = chan.getVideo(0).getStreamType();           
	        }
	        if (chan.getAudioCount() > 0) {
	            channel.audioPid = chan.getAudio(0).getPid();
	            channel.audioStreamType = chan.getAudio(0).getStreamType();
	        }
            if (chan.getPrivateCount() > 0) {
                
                // only the first private stream is used
                for (int j = 0; j < chan.getPrivateCount(); j++) {
                    
                    pid = chan.getPrivate(j).getPid();
                    streamtype = chan.getPrivate(j).getStreamType();
                    break;
                }
            }
	        channel.setOthPid(chan.getVidEcmPid(), chan.getAudEcmPid(), pid) ;
	        if(chan.hasAudioMode()){
	        	channel.audioMode = chan.getAudioMode();
	        }
	        if(chan.hasAudioLevel()){
	        	channel.audioLevel = chan.getAudioLevel();
	        }	        
	        channel.pmtPid    = chan.getPmtPid();
	        channel.pcrPid    = chan.getPcrPid();
	        channel.tsId   = chan.getTsId();
	        channel.oriNetworkId = chan.getOriNetworkId();
	        // Without a carrier, the signal, tuning and extend fields are left untouched.
	        if (scanEvent.hasCarrier()) {
	            channel.signalType = scanEvent.getCarrier().getSignal().getNumber();
	            if(scanEvent.getCarrier().hasCab()){
		            channel.frequencyKhz = scanEvent.getCarrier().getCab().getFreqencyKHz();
		            channel.symbolRateKbps = scanEvent.getCarrier().getCab().getSymbolRateKbps();
	                channel.modulation = scanEvent.getCarrier().getCab().getQam().getNumber();
	            }
	            // If the carrier has both cab and ter parts, the ter values overwrite the cab
	            // ones.
	            if(scanEvent.getCarrier().hasTer()){
					channel.frequencyKhz = scanEvent.getCarrier().getTer().getFreqencyKHz();
		            channel.symbolRateKbps = scanEvent.getCarrier().getTer().getSymbolRateKbps();
		            channel.modulation = scanEvent.getCarrier().getTer().getQam().getNumber();
		            channel.bandwidthMhz = scanEvent.getCarrier().getTer().getBandWidthKHz();
				}
	            // The two lists are paired by index; newChannelExtendJson turns them into one JSON
	            // object string.
	            List<String> keysExtend = new ArrayList<String>();
	            List<String> valuesExtend = new ArrayList<String>();
	            keysExtend.add("PAT-CRC32");
	            keysExtend.add("PMT-CRC32");
	            keysExtend.add("SDT-CRC32");
	            keysExtend.add("timeshift_support");
	            valuesExtend.add(scanEvent.getCarrier().getPatCrc32());
	            // The PMT CRC is an int rendered as lower-case hex, e.g. 6699 gives "0x1a2b" and
	            // -1 gives "0xffffffff"; the PAT and SDT CRCs arrive already as strings.
	            valuesExtend.add("0x" + Integer.toHexString(chan.getPmtCRC32()));
	            valuesExtend.add(scanEvent.getCarrier().getSdtCrc32());
	            // timeshift_support is still false here, so the stored value is the string
	            // "false".
	            valuesExtend.add(timeshift_support + "");
	            channel.extend = newChannelExtendJson(keysExtend, valuesExtend);
	        } 
			
			channels.add(channel);
		}
		
		return channels;
	}
	
	/**
	 * Returns null for null, empty or unequal-length lists and when JSONObject throws; otherwise
	 * the JSON text of all pairs. A repeated key keeps its last value, since put replaces.
	 */
	private static String newChannelExtendJson(List<String> keys, List<String> values) {
		
		String jsonString = null;
		
		if (keys == null || keys.size() == 0)
			return jsonString;
		
		if (values == null || values.size() == 0)
			return jsonString;
		
		if (keys.size() != values.size())
			return jsonString;
		
		JSONObject extendJson;
		try {
			extendJson = new JSONObject();
			
			String key = null;
			String value = null;
			
			for (int i = 0; i < keys.size(); i++) {
				key   = keys.get(i);
				value = values.get(i);
				
				extendJson.put(key, value);
			}

			jsonString = extendJson.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	/**
	 * Returns -1 only when the message lacks a scan event. Every other event reaches the listener,
	 * with carrierInfo, channels and channelOrData null unless the event sets them.
	 */
	private static int callback_ScanListener(DVB_Message callbackMsg)
	{
		DVB_ScanEvent scanEvent = null;
		DVB_Carrier carrierInfo = null;
		ArrayList<Channel> channels = null;
		Object channelOrData = null;
		
		if (!callbackMsg.hasScanEvent()) {
			Log.i(TAG, "invalid scan callback");
			return -1;
		}
		
		scanEvent = callbackMsg.getScanEvent();
		
		switch(scanEvent.getEvent()) {
		case SCAN_EVENT_START:
			carrierInfo = scanEvent.getCarrier();
			break;
		case SCAN_EVENT_CAR_SET:
			carrierInfo = scanEvent.getCarrier();
			break;
		case SCAN_EVENT_CAR_LOCK:
			carrierInfo = scanEvent.getCarrier();
			break;
		case SCAN_EVENT_CAR_UNLOCK:
			carrierInfo = scanEvent.getCarrier();
			break;
		case SCAN_EVENT_GET_NIT_START:
			carrierInfo = scanEvent.getCarrier();
			break;
		// channelOrData defaults to the Integer 1 and is replaced by the first data int when one
		// is present; e.g. data [5, 7] gives 5.
		case SCAN_EVENT_GET_NIT_DONE:
			carrierInfo = scanEvent.getCarrier();
			channelOrData = 1;
			if (scanEvent.hasData() && scanEvent.getData().getDataIntCount() > 0) {
				channelOrData = scanEvent.getData().getDataInt(0);
			}
			break;
		// Only this event carries the channel list.
		case SCAN_EVENT_CUR_CAR_SCAN_DONE:
			carrierInfo = scanEvent.getCarrier();
			channels = get_channels(scanEvent);
			break;
		default:
			break;
		}
		
		if (mScanListener != null) {
			mScanListener.scanCallback(scanEvent.getEvent(), carrierInfo, channels, channelOrData);
		}
		
		return 0;
	}
	
	/**
	 * Each non-null table listener gets the same table, with null as the second argument; a
	 * message without a table is ignored and still returns 0.
	 */
	private static int callback_TableListener(DVB_Message callbackMsg)
	{
		if (!callbackMsg.hasTable()) {
			return 0;
		}

		if (mTableListener != null && mTableListener.size() > 0) {
			// Walks a snapshot, so a listener set or removed meanwhile, even by a callback, does
			// not disturb this dispatch.
			for (TableListener tableListener : mTableListener) {
				if (tableListener != null) {
					tableListener.tableCallback(callbackMsg.getTable(), null);
				}
			}
		}
		
		return 0;
	}

	/**
	 * Passes the CA part to the single CA listener, if any; a message without CA data is ignored.
	 */
	private static int callback_CaListener(DVB_Message callbackMsg)
	{
		if (!callbackMsg.hasCa()) {
			return 0;
		}
		
		if (mCaListener != null) {
			mCaListener.caCallback(callbackMsg.getCa(), null);
		}
		
		return 0;
	}
	
	/**
	 * Picks the one reading that matches the carrier event kind, e.g. CAR_EVENT_SNR_CHG passes
	 * getSnr(); other event kinds return before the listener is called.
	 */
	private static int callback_TunerListener(DVB_Message callbackMsg)
	{
		int value = 0;
		
		if (!callbackMsg.hasCarrierEvent()) {
			return 0;
		}
		
		switch(callbackMsg.getCarrierEvent().getEvent()){
		case CAR_EVENT_LOCK_CHG:
			value = callbackMsg.getCarrierEvent().getLock();
			break;
		case CAR_EVENT_SIG_STRENGTH_CHG:
			value = callbackMsg.getCarrierEvent().getStrength();
			break;
		case CAR_EVENT_SIG_QUALITY_CHG:
			value = callbackMsg.getCarrierEvent().getQuality();
			break;
		case CAR_EVENT_BER_CHG:
			value = callbackMsg.getCarrierEvent().getBer();
			break;
		case CAR_EVENT_SNR_CHG:
			value = callbackMsg.getCarrierEvent().getSnr();
			break;
		default:
			return 0;
		}
		
		if (mTunerListener != null) {
			mTunerListener.tunerCallback(callbackMsg.getCarrierEvent().getEvent(), value, null);
		}
		return 0;
	}
	
	/**
	 * Player callbacks are accepted and dropped.
	 */
	private static int callback_PlayerListener(DVB_Message callbackMsg)
	{
		return 0;
    }
	
	/**
	 * Routes a pushed message by its code. Codes numbered below 0xF000 are rejected, as are
	 * unknown ones, and both return 0; the subscriber loop ignores the returned value.
	 */
	private static int callback(DVB_Message callbackMsg)
	{
		int msgCode = 0;
		
		msgCode = callbackMsg.getCode().getNumber();
		
		if (msgCode < 0xF000) {
			Log.i(TAG, "invalid callback code");
			return 0;
		}
		
		switch (callbackMsg.getCode()) {
			case CODE_CALLBACK_TUNER:
				return callback_TunerListener(callbackMsg);

			case CODE_CALLBACK_SCAN:
				return callback_ScanListener(callbackMsg);

			case CODE_CALLBACK_TABLE:
				return callback_TableListener(callbackMsg);

			case CODE_CALLBACK_CA:
				return callback_CaListener(callbackMsg);

			case CODE_CALLBACK_PlAYER:
				return callback_PlayerListener(callbackMsg);

			default:
				break;
		}

		return 0;
	}
	
	/**
	 * Stores the listener for the given type by casting it, so a listener of the wrong class
	 * throws ClassCastException. Scan, CA and tuner hold one listener each: a new one replaces the
	 * old and null clears it. A table listener is skipped when an equal entry exists. Unknown
	 * types are ignored, and the result is always 0.
	 */
	public static synchronized int  setListener(int type, Object listener) {
		switch (type) {
		case CALLBACK_SCAN:
			mScanListener = (ScanListener)listener;
			break;
		case CALLBACK_CA:
			mCaListener = (CAListener)listener;
			break;
		case CALLBACK_TABLE:
			for (int i = 0; i < mTableListener.size(); ++i) {
				if (Objects.equals(mTableListener.get(i), listener)) {
					Log.i(TAG, "setListener: this listener is already in queque");
					return 0;
				}
			}
			mTableListener.add((TableListener)listener);
			break;
		case CALLBACK_TUNER:
			mTunerListener = (TunerListener)listener;
			break;
		default:
			break;
		}

		return 0;
	}
	
	/**
	 * Removes an equal table listener, or the CA listener when it is the one registered; other
	 * types are ignored.
	 */
	public static synchronized int removeListener(int type, Object listener) {
		int i = 0;
		// CA is matched by identity and table listeners by equals; scan and tuner listeners are
		// cleared only through setListener with null.
		switch (type) {
		case CALLBACK_CA:
			if (mCaListener == listener) {
				mCaListener = null;
			}
			break;
		case CALLBACK_TABLE:
			for (i = 0; i < mTableListener.size(); i++) {
				if (Objects.equals(mTableListener.get(i), listener)) {
					Log.i(TAG, "removeListener: find this listener, remove it.");
					mTableListener.remove(i);
				}
			}
			break;
		default:
			break;
		}

		return 0;
	}

	/**
	 * Synchronized on the class, so concurrent first calls create one context; zmq_init(1) asks
	 * for one I/O thread. Returns -1 only when the context can't be created, and a later call then
	 * tries again because mCtx stays null.
	 */
	public static synchronized int init()
	{	
		if (mCtx != null) {
			return 0;
		}
		
		// Returns early once the context exists, but sockets are created asynchronously in the two
		// threads below, so a 0 here does not mean either socket connected.
		mCtx = ZMQ.zmq_init(1);
		if (mCtx == null) {
			Log.e(TAG, "zmqInit failed");
			return -1;
		}
		
		// The request thread ends after connecting; if it fails, mInited stays false and every
		// call returns null.
		new Thread(){
			public void run(){
				boolean rc = false;
				
				mSocketReq = ZMQ.zmq_socket(getContext(), ZMQ.ZMQ_REQ);
				if (mSocketReq == null) {
					Log.e(TAG, "zmq_socket REQ failed");
					return;
				}
				
				rc = ZMQ.zmq_connect(mSocketReq, getReplyUrl());
				if (!rc) {
					Log.e(TAG, "zmq_connect REP failed");
					return;
				}
				
				mInited = true;
				Log.i(TAG, "zmq request socket connect succeed.");
			}
		}.start();
		
		// Once connected, the subscriber thread never exits, and listeners run on it, so a slow
		// listener delays every later message.
		new Thread(){
			public void run() {
				Msg subMsg = null;
				DVB_Message callbackMsg = null;
				
				mSocketSub = ZMQ.zmq_socket(getContext(), ZMQ.ZMQ_SUB);
				if (mSocketSub == null) {
					Log.e(TAG, "zmq_socket SUB failed");
					return;
				}
				
				// An empty subscription prefix accepts every published message.
				mSocketSub.setsockopt(ZMQ.ZMQ_SUBSCRIBE, "");
				
				if (false == ZMQ.zmq_connect(mSocketSub, getPublisherUrl())) {
					Log.e(TAG, "zmq_connect PUB failed");
					return;
				}
				
				Log.i(TAG, "zmq subscriber socket connect succeed.");
				
				while (true) {
					// Blocks until a message arrives; null results and empty or unparsable
					// payloads are logged and skipped, keeping the loop alive.
					subMsg = mSocketSub.recv(0);
					
					if (subMsg == null) {
						Log.e(TAG, "recv message failed.");
						continue;
					}
					
					Log.i(TAG, "SUB: recv success");
					
					
					if (subMsg.size() <= 0) {
						Log.e(TAG, "recv invalid message.");
						continue;
					}
					
					try {
						callbackMsg = DVB_Message.parseFrom(subMsg.data());
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
						Log.e(TAG, "Invalid Protocol Buffer Exception.");
						continue;
					}
					
					callback(callbackMsg);
				}
			}
		}.start();
		
		return 0;
	}

	/**
	 * The setters are unsynchronized and change only URLs built later, at init or when call
	 * replaces the request socket.
	 */
	public static int setServiceIpAddr(String ip)
	{
		mServiceIp = ip;
		return 0;
	}
	
	public static int setServiceCallPort(int port)
	{
		mServiceCallPort = port;
		return 0;
	}
	
	public static int setServiceCallbackPort(int port)
	{
		mServiceCallbackPort = port;
		return 0;
	}
	
	/**
	 * Returns the reply, or null on any failure: not yet connected, an empty request, a failed
	 * send or receive, a timeout, an unparsable reply, or a reply whose code or magic number
	 * differs from the request's.
	 */
	public static DVB_Message call(DVB_Message callMsg)
	{
		int msgSize = 0;
		DVB_Message responseMsg = null;
		Msg callzmqMsg = null;
		Msg responsezmqMsg = null;

		synchronized(lockTag) {	
			final SocketBase sc = getReqSocket();
			if (!mInited) {
				Log.e(TAG, "may be pervious initialization is failed.");
				return null;
			}
			
			if (getContext() == null || sc == null) {
				Log.e(TAG, "fatal error.");
				return null;
			}
			
			// A message with no fields set serializes to zero bytes and is rejected.
			msgSize = callMsg.getSerializedSize();
			if (msgSize <= 0) {
				Log.e(TAG, "invalid message.");
				return null;
			}
			
			// The Msg is sized to the serialized length and filled with the same bytes.
			callzmqMsg = new Msg(msgSize);
			callzmqMsg.put(callMsg.toByteArray());
			Log.i(TAG, "REQ: send");
			
			if (CALL_CURENT_THREAD == getCallMode()) {
				// This mode waits for the reply as long as it takes, whatever the other mode set.
				sc.setsockopt(ZMQ.ZMQ_RCVTIMEO, -1);
				if (false == sc.send(callzmqMsg, 0)) {
					Log.e(TAG, "send message failed.");
					return null;
				}
				
				Log.i(TAG, "REQ: recv");
				
				responsezmqMsg = sc.recv(0);
				if (responsezmqMsg == null) {
					Log.e(TAG, "recv message failed.");
					return null;
				}
			} else {
				// Any mode other than CALL_CURENT_THREAD takes this path. The send and receive run
				// on a worker thread whose receive gives up after CALL_TIMEOUT_MS; the caller waits
				// for it, so no other call uses the socket meanwhile, and a later reply is dropped.
				MessageThread th = new MessageThread(sc, callzmqMsg) {

					@Override
					public void run() {
						if (false == this.sc.send(this.callMsg, 0)) {
							Log.e(TAG, "send message failed.");
							return;
						}
						
						Log.i(TAG, "REQ: recv");
						
						this.sc.setsockopt(ZMQ.ZMQ_RCVTIMEO, CALL_TIMEOUT_MS);
						this.responseMsg = this.sc.recv(0);
						if (this.responseMsg == null) {
							Log.e(TAG, "recv message failed.");
							return;
						}
					}
				};
				
				th.start();
				try {
					th.join();
					responsezmqMsg = th.getResponse();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					Log.e(TAG, "thread join Interrupted Exception.");
				}
				
				if (responsezmqMsg == null) {
					Log.e(TAG, "recv invalid message.");
					// A REQ socket left without its reply refuses the next send: use a new one.
					ZMQ.zmq_close(sc);
					mSocketReq = ZMQ.zmq_socket(getContext(), ZMQ.ZMQ_REQ);
					// The connect result is not checked, and mInited stays true.
					ZMQ.zmq_connect(mSocketReq, getReplyUrl());
					return null;
				}

			}
			
			if (responsezmqMsg.size() <= 0) {
				Log.e(TAG, "recv invalid message.");
				return null;
			}
			
			Log.i(TAG, "REQ: recv success");
			
			try {
				responseMsg = DVB_Message.parseFrom(responsezmqMsg.data());
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				Log.e(TAG, "Invalid Protocol Buffer Exception");
				return null;
			}
			
			// The reply's code and magic number must equal the request's, which pairs each reply
			// with its call.
			if (responseMsg.getCode() != callMsg.getCode() ||
					responseMsg.getMagicNumber() != callMsg.getMagicNumber()) {
				Log.e(TAG, "message mismatch.");
				return null;
			}
			
			return responseMsg;
		}
	}
	
	/**
	 * Read on every call without locking, so a change applies from the next call.
	 */
	public static int getCallMode() {
		return mCallMode;
	}

	public static void setCallMode(int callMode) {
		ZeroMessageQueue.mCallMode = callMode;
	}
}
