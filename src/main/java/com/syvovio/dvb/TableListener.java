/*
 * Receives each table event as a DVB_Table plus an extra object.
 */
package com.syvovio.dvb;

import com.syvovio.dvb.ProtoMessage.DVB_Table;

public interface TableListener {
	void tableCallback(DVB_Table table, Object obj);
}
