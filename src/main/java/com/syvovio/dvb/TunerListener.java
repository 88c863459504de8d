/*
 * Receives a carrier event together with its tuner id and an extra object.
 */
package com.syvovio.dvb;

import com.syvovio.dvb.ProtoMessage.DVB_CAR_EVENT;

public interface TunerListener {
	void tunerCallback(DVB_CAR_EVENT car_event, int nTunerCurID, Object obj);
}
