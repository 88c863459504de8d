/*
 * Part of the stand-in DVB service (see DvbService): one smart card of the data file, answering
 * the CA calls of its own CA type.
 */
package com.syvovio.dvb.stub;

import com.syvovio.dvb.ProtoMessage.DVB_CA;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

import org.json.JSONException;

interface SmartCard {
    /** Answers one CA call into reply; returns whether it succeeded. */
    boolean call(DVB_CA request, DVB_Message.Builder reply) throws JSONException;
}
