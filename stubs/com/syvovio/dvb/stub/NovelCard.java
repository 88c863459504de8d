/*
 * Part of the stand-in DVB service (see DvbService): the Novel smart card of the data file.
 */
package com.syvovio.dvb.stub;

import com.syvovio.dvb.ProtoMessage.DVB_CA;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

import org.json.JSONObject;

class NovelCard implements SmartCard {

    NovelCard(JSONObject card) {
    }

    @Override
    public boolean call(DVB_CA request, DVB_Message.Builder reply) {
        return false;
    }
}
