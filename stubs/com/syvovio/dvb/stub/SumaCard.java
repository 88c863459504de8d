/*
 * Part of the stand-in DVB service (see DvbService): the Suma smart card of the data file. It
 * answers each Suma code the library sends from the card's data and from what earlier calls
 * changed (PIN passed, rating, work time, PIN, mails, feed data read, the OSD message shown). The
 * setters need the PIN passed by an earlier verify, as the library does before each of them. A
 * wrong PIN, a locked PIN, a mail or operator the card lacks, or a rating out of the card's range
 * fails the call.
 */
package com.syvovio.dvb.stub;

import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_CardSN;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_Data;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_Entitle;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_Entitles;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_LibVersion;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_MailContent;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_MailHead;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_MailHeads;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_Operater;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_Operaters;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_Rating;
import com.syvovio.dvb.ProtoCaSuma.DVB_CA_SUMA_WorkTime;
import com.syvovio.dvb.ProtoMessage.DVB_CA;
import com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SumaCard implements SmartCard {

    private final JSONObject card;
    private boolean pinPassed;
    private boolean feedRead;

    SumaCard(JSONObject card) {
        this.card = card;
    }

    @Override
    public boolean call(DVB_CA request, DVB_Message.Builder reply) {
        DVB_CA_SUMA.Builder answer = DVB_CA_SUMA.newBuilder().setCode(request.getSuma().getCode());
        boolean ok;
        try {
            ok = answer(request.getSuma(), answer);
        } catch (JSONException e) {
            ok = false; // the card has no such mail, operator or entry
        }
        if (ok) {
            reply.setCa(DVB_CA.newBuilder().setType(DVB_CA_TYPE.CA_SUMA).setSuma(answer));
        }
        return ok;
    }

    private boolean answer(DVB_CA_SUMA in, DVB_CA_SUMA.Builder out) throws JSONException {
        switch (in.getCode()) {
        case SUMA_CODE_GET_SMARTCARD_STATUS:
            out.setSmartcardStatus(card.getInt("status"));
            return true;
        case SUMA_CODE_GET_RATING:
            out.setRating(DVB_CA_SUMA_Rating.newBuilder().setRating(card.getInt("rating")));
            return true;
        case SUMA_CODE_GET_WORKTIME:
            out.setWorkTime(sixFields(CardData.workTime(card)));
            return true;
        case SUMA_CODE_GET_CALIB_VERSION:
            out.setLibVersion(DVB_CA_SUMA_LibVersion.newBuilder().setLibVersion(card.getInt("libVersion")));
            return true;
        case SUMA_CODE_GET_CASCOS_VERSION:
            out.setLibVersion(DVB_CA_SUMA_LibVersion.newBuilder().setLibVersion(card.getInt("cosVersion")));
            return true;
        case SUMA_CODE_GET_CAS_MANUNAME:
            out.setData(DVB_CA_SUMA_Data.newBuilder().addDataString(card.getString("maker")));
            return true;
        case SUMA_CODE_GET_SMARTCARD_SN:
            out.setCardSn(DVB_CA_SUMA_CardSN.newBuilder().setSn(card.getString("sn")));
            return true;
        case SUMA_CODE_GET_AREA_CODE:
            out.setAreaCode(card.getInt("areaCode"));
            return true;
        case SUMA_CODE_GET_AREACODE_LOCKED:
            out.setData(DVB_CA_SUMA_Data.newBuilder().addDataInt(card.getInt("areaCodeLocked")));
            return true;
        case SUMA_CODE_GET_AREACODE_RCVTIME:
            out.setWorkTime(sixFields(CardData.dateTime(card.getLong("areaCodeTime"), "GMT+0")));
            return true;
        case SUMA_CODE_IS_PINCODE_LOCKED:
            out.setPinCodeLocked(card.getInt("pinLocked"));
            return true;
        case SUMA_CODE_IS_PINCODE_PASS:
            out.setPinCodePass(pinPassed ? 1 : 0);
            return true;
        case SUMA_CODE_VERIFY_PINCODE:
            pinPassed = card.getInt("pinLocked") == 0 && CardData.pinMatches(card, in.getPinCode().getPinCode());
            return pinPassed;
        case SUMA_CODE_SET_PINCODE:
            if (pinPassed) {
                CardData.setPin(card, in.getPinCode().getPinCode());
            }
            return pinPassed;
        case SUMA_CODE_SET_RATING:
            if (!pinPassed || !CardData.ratingAllowed(card, in.getRating().getRating())) {
                return false;
            }
            card.put("rating", in.getRating().getRating());
            return true;
        case SUMA_CODE_SET_WORKTIME:
            DVB_CA_SUMA_WorkTime w = in.getWorkTime();
            if (pinPassed) {
                CardData.setWorkTime(card, w.getStartHour(), w.getStartMin(), w.getStartSec(), w.getEndHour(),
                        w.getEndMin(), w.getEndSec());
            }
            return pinPassed;
        case SUMA_CODE_GET_ALL_MAIL_HEADS:
            DVB_CA_SUMA_MailHeads.Builder heads = DVB_CA_SUMA_MailHeads.newBuilder();
            for (int i = 0; i < mails().length(); i++) {
                heads.addMailHead(mailHead(mails().getJSONObject(i)));
            }
            out.setMailHeads(heads);
            return true;
        case SUMA_CODE_GET_MAIL_HEAD:
            out.setMailHead(mailHead(CardData.byId(mails(), in.getMailHead().getId())));
            return true;
        case SUMA_CODE_GET_MAIL_CONTENT:
            JSONObject mail = CardData.byId(mails(), in.getMailContent().getId());
            out.setMailContent(DVB_CA_SUMA_MailContent.newBuilder().setId(mail.getInt("id"))
                    .setContent(mail.getString("content")));
            return true;
        case SUMA_CODE_SET_DELETE_MAIL:
            CardData.removeById(mails(), in.getMailHead().getId());
            return true;
        case SUMA_CODE_GET_OPERATORS:
            DVB_CA_SUMA_Operaters.Builder operators = DVB_CA_SUMA_Operaters.newBuilder();
            for (int i = 0; i < operators().length(); i++) {
                JSONObject operator = operators().getJSONObject(i);
                operators.addOperator(DVB_CA_SUMA_Operater.newBuilder().setId(operator.getInt("id"))
                        .setDescription(operator.getString("name")));
            }
            out.setOperators(operators);
            return true;
        case SUMA_CODE_GET_ENTITLES:
            int operatorId = in.getEntitles().getOperatorId();
            JSONArray entitles = CardData.byId(operators(), operatorId).getJSONArray("entitles");
            DVB_CA_SUMA_Entitles.Builder rights = DVB_CA_SUMA_Entitles.newBuilder().setOperatorId(operatorId);
            for (int i = 0; i < entitles.length(); i++) {
                JSONObject right = entitles.getJSONObject(i);
                rights.addEntitle(DVB_CA_SUMA_Entitle.newBuilder().setId(right.getInt("id"))
                        .setName(right.getString("name")).setCanTape(right.getInt("canTape"))
                        .setEntitleTime(right.getLong("entitled")).setBeginTime(right.getLong("begin"))
                        .setExpiredTime(right.getLong("expires")));
            }
            out.setEntitles(rights);
            return true;
        case SUMA_CODE_GET_MOTHER_ID:
            // The mother card's number, and whether this card is that mother (1) or its child (0).
            boolean child = card.has("motherSn");
            out.setCardSn(DVB_CA_SUMA_CardSN.newBuilder().setSn(card.getString(child ? "motherSn" : "sn")));
            out.setData(DVB_CA_SUMA_Data.newBuilder().addDataInt(child ? 0 : 1));
            return true;
        case SUMA_CODE_READ_FEED_DATA:
            feedRead = true;
            return true;
        case SUMA_CODE_WRITE_FEED_DATA:
            boolean written = feedRead;
            feedRead = false;
            return written;
        case SUMA_CODE_NOTIFY_OSD_SHOW_OVER:
            // The card's OSD message has been shown: it is done with, and a second notice has none.
            return card.remove("osd") != null;
        default:
            return false;
        }
    }

    private JSONArray mails() throws JSONException {
        return card.getJSONArray("mails");
    }

    private JSONArray operators() throws JSONException {
        return card.getJSONArray("operators");
    }

    private static DVB_CA_SUMA_MailHead mailHead(JSONObject mail) throws JSONException {
        return DVB_CA_SUMA_MailHead.newBuilder().setId(mail.getInt("id")).setSender(mail.getString("sender"))
                .setTitle(mail.getString("title")).setCreateTime(mail.getLong("created"))
                .setReaded(mail.getInt("readed")).setContentLength(mail.getString("content").length()).build();
    }

    /** A work time message: a start and end time, or for the area code's receive time a date and a time. */
    private static DVB_CA_SUMA_WorkTime sixFields(int[] t) {
        return DVB_CA_SUMA_WorkTime.newBuilder().setStartHour(t[0]).setStartMin(t[1]).setStartSec(t[2])
                .setEndHour(t[3]).setEndMin(t[4]).setEndSec(t[5]).build();
    }
}
