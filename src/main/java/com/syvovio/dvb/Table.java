/*
 * Requests and cancels table filters through ZeroMessageQueue and registers the TableListener for
 * table data. Each start_get and stop_get builds a message carrying the filter plus a magic
 * number. That number is either freshly generated by DVBManager.genMagicNumber or supplied by the
 * caller. Each returns the reply's result number, or -1 when no reply comes. The listener methods
 * only pass the listener to ZeroMessageQueue under its table callback slot and always return 0.
 */
package com.syvovio.dvb;

import android.util.Log;

import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_TableFilter;

/**
  * 表数据获取模块管理类
  */
public class Table {
	private String TAG = DVB.getTag();
	
	static private Table mTable = null;

	static protected Table getInstance() {
		if (mTable == null) {
			mTable = new Table();
		}

		return mTable;
	} /* end getInstance() */
	
	/**
	 * 注册本模块事件监听器
	 * 
	 * @param listener
	 *            事件监听器的引用
	 *
	 * @return 成功返回0，失败返回非0
	 */
	public int setListener(TableListener listener) {
		ZeroMessageQueue.setListener(ZeroMessageQueue.CALLBACK_TABLE, listener);  // 表事件类型
		return 0;
	} /* end setListener() */
	
	/**
	 * 取消监听器
	 * 
	 * @param listener
	 *            事件监听器的引用
	 *
	 * @return 成功返回0，失败返回非0
	 */
	public int removeListener(TableListener listener) {
		// Hands this listener reference to ZeroMessageQueue.removeListener for the table slot, and
		// returns 0 whatever the outcome.
		ZeroMessageQueue.removeListener(ZeroMessageQueue.CALLBACK_TABLE, listener);  // 表事件类型
		return 0;
	} /* end removeListener() */
	
	/*
	 * 开始add filter
	 * 
	 * @param filter 表过滤参数
	 *            
	 * @return 0成功，其他失败
	 */
	public int start_get(DVB_TableFilter filter) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "start table get...");
		
		builder.setCode(DVB_MSG_CODE.CODE_TABLE_GET_START);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		// The filter is attached unchanged, just as stop_get does, so a filter object goes out on
		// both start and stop.
		builder.setTableFilter(filter);
	
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end start_get() */
	
	/**
	 * 开始add filter（使用指定的magicNumber）
	 * 
	 * @param magicNumber 消息的magicNumber
	 * @param filter 表过滤参数
	 *            
	 * @return 0成功，其他失败
	 */
	public int start_get(int magicNumber, DVB_TableFilter filter) {
		// Lets the caller pick the magic number, so the same value can later be passed to
		// stop_get(int, DVB_TableFilter). The other overload gives each request a newly generated
		// value.
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "start table get...");
		
		builder.setCode(DVB_MSG_CODE.CODE_TABLE_GET_START);
		builder.setMagicNumber(magicNumber);
		builder.setTableFilter(filter);
	
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end start_get() */
	
	/*
	 * 停止add filter
	 * 
	 * @param filter 表过滤参数
	 *            
	 * @return 0成功，其他失败
	 */
	public int stop_get(DVB_TableFilter filter) {
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "stop table get...");
		
		builder.setCode(DVB_MSG_CODE.CODE_TABLE_GET_STOP);
		builder.setMagicNumber(DVBManager.genMagicNumber());
		builder.setTableFilter(filter);
	
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end stop_get() */
	
	/*
	 * 停止add filter(使用指定的magicNumber)
	 * 
	 * @param magicNumber 消息的magicNumber
	 * @param filter 表过滤参数
	 *            
	 * @return 0成功，其他失败
	 */
	public int stop_get(int magicNumber, DVB_TableFilter filter) {
		// Identical to the other stop_get, except the magic number comes from the caller instead
		// of DVBManager.genMagicNumber.
		DVB_Message request = null;
		DVB_Message response = null;
		DVB_Message.Builder  builder = DVB_Message.newBuilder();

		Log.i(TAG, "stop table get...");
		
		builder.setCode(DVB_MSG_CODE.CODE_TABLE_GET_STOP);
		builder.setMagicNumber(magicNumber);
		builder.setTableFilter(filter);
	
		request = builder.build();
		response = ZeroMessageQueue.call(request);
		if ( response == null ) {
			Log.e(TAG, "call rpc method failed");
			return -1;
		}

		return response.getResult().getNumber();
	} /* end stop_get() */

} /* end class Table */
