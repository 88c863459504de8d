/*
 * Part of the stand-in DVB service (see DvbService): the Novel smart card of the data file. It
 * answers each Novel code the library sends from the card's data and from what earlier calls
 * changed (rating, work time, PIN, mails, wallet balances, feed data read). A failing call carries
 * the Novel error code in data_int[0]: 4 for a wrong PIN, 8 for a mail, operator or other thing
 * the card lacks, 14 for a rating out of the card's range. Formatting the flash drops every change,
 * so the card answers from its data again.
 */
package com.syvovio.dvb.stub;

import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Ac;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_AcList;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_CODE;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_CardSN;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_DATE_TIME;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Data;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Entitle;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Entitles;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_IppvProg;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_IppvProgs;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_LibVersion;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_MailContent;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_MailHead;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_MailHeads;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_MailSpaceInfo;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Operater;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Operaters;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_PARENTCHILD;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_PARENTCHILD_DATA;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_PinCode;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_Rating;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_StopIPPVBuyDlg;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_TokenInfo;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_TokensInfo;
import com.syvovio.dvb.ProtoCaNovel.DVB_CA_NOVEL_WorkTime;
import com.syvovio.dvb.ProtoMessage.DVB_CA;
import com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_Data;
import com.syvovio.dvb.ProtoMessage.DVB_Message;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NovelCard implements SmartCard {

    private static final int OK = 0;
    private static final int PIN_INVALID = 4;
    private static final int DATA_NOT_FIND = 8;
    private static final int WATCHRATING_INVALID = 14;
    private static final int CARD_NOTSUPPORT = 15;

    private final String data;
    private JSONObject card;
    /** Operators whose feed data was read from the mother card and not yet written. */
    private final Set<Integer> feedRead = new HashSet<Integer>();

    NovelCard(JSONObject card) throws JSONException {
        data = card.toString();
        this.card = new JSONObject(data);
    }

    @Override
    public boolean call(DVB_CA request, DVB_Message.Builder reply) {
        DVB_CA_NOVEL.Builder answer = DVB_CA_NOVEL.newBuilder().setCode(request.getNovel().getCode());
        int error;
        try {
            error = answer(request.getNovel(), answer);
        } catch (JSONException e) {
            error = DATA_NOT_FIND; // the card has no such mail, operator or entry
        }
        if (error != OK) {
            reply.setData(DVB_Data.newBuilder().addDataInt(error));
            return false;
        }
        reply.setCa(DVB_CA.newBuilder().setType(DVB_CA_TYPE.CA_NOVEL).setNovel(answer));
        return true;
    }

    private int answer(DVB_CA_NOVEL in, DVB_CA_NOVEL.Builder out) throws JSONException {
        switch (in.getCode()) {
        case NOVEL_CODE_GET_SMARTCARD_STATUS:
            out.setSmartcardStatus(card.getInt("status"));
            return OK;
        case NOVEL_CODE_GET_RATING:
            out.setRating(DVB_CA_NOVEL_Rating.newBuilder().setRating(card.getInt("rating")));
            return OK;
        case NOVEL_CODE_GET_WORKTIME:
            int[] t = CardData.workTime(card);
            out.setWorkTime(DVB_CA_NOVEL_WorkTime.newBuilder().setStartHour(t[0]).setStartMin(t[1])
                    .setStartSec(t[2]).setEndHour(t[3]).setEndMin(t[4]).setEndSec(t[5]));
            return OK;
        case NOVEL_CODE_GET_CALIB_VERSION:
            out.setLibVersion(DVB_CA_NOVEL_LibVersion.newBuilder().setLibVersion(card.getInt("libVersion")));
            return OK;
        case NOVEL_CODE_GET_SMARTCARD_SN:
            out.setCardSn(DVB_CA_NOVEL_CardSN.newBuilder().setSn(card.getString("sn")));
            return OK;
        case NOVEL_CODE_GET_ALL_MAIL_HEADS:
            DVB_CA_NOVEL_MailHeads.Builder heads = DVB_CA_NOVEL_MailHeads.newBuilder();
            for (int i = 0; i < mails().length(); i++) {
                heads.addMailHead(mailHead(mails().getJSONObject(i)));
            }
            out.setMailHeads(heads);
            return OK;
        case NOVEL_CODE_GET_MAIL_HEAD:
            out.setMailHead(mailHead(CardData.byId(mails(), in.getMailHead().getId())));
            return OK;
        case NOVEL_CODE_GET_MAIL_CONTENT:
            JSONObject mail = CardData.byId(mails(), in.getMailContent().getId());
            out.setMailContent(DVB_CA_NOVEL_MailContent.newBuilder().setId(mail.getInt("id"))
                    .setContent(mail.getString("content")));
            return OK;
        case NOVEL_CODE_GET_MAIL_SPACEINFO:
            out.setMailSpaceInfo(DVB_CA_NOVEL_MailSpaceInfo.newBuilder().setUsed(mails().length())
                    .setUnused(card.getInt("mailSlots") - mails().length()));
            return OK;
        case NOVEL_CODE_DELETE_MAIL:
            CardData.removeById(mails(), in.getMailHead().getId());
            return OK;
        case NOVEL_CODE_GET_OPERATORS:
            DVB_CA_NOVEL_Operaters.Builder operators = DVB_CA_NOVEL_Operaters.newBuilder();
            for (int i = 0; i < operators().length(); i++) {
                JSONObject operator = operators().getJSONObject(i);
                operators.addOperator(DVB_CA_NOVEL_Operater.newBuilder().setId(operator.getInt("id"))
                        .setDescription(operator.getString("name")));
            }
            out.setOperators(operators);
            return OK;
        case NOVEL_CODE_GET_ACLIST:
            out.setAcList(acList());
            return OK;
        case NOVEL_CODE_GET_ENTITLES:
            out.setEntitles(entitles(in.getEntitles().getOperatorId()));
            return OK;
        case NOVEL_CODE_GET_TokensInfo:
            out.setOperatorTokensInfo(wallets(in.getOperatorTokensInfo().getOperatorId()));
            return OK;
        case NOVEL_CODE_GET_IPPVPROG:
            out.setIppvPrograms(ippvPrograms(in.getIppvPrograms().getOperatorId()));
            return OK;
        case NOVEL_CODE_GET_PAIRED:
            JSONObject paired = card.getJSONObject("paired");
            JSONArray boxes = paired.getJSONArray("boxes");
            DVB_CA_NOVEL_Data.Builder pairing = DVB_CA_NOVEL_Data.newBuilder().addDataInt(paired.getInt("state"))
                    .addDataInt(boxes.length());
            for (int i = 0; i < boxes.length(); i++) {
                pairing.addDataString(boxes.getString(i));
            }
            out.setData(pairing);
            return OK;
        case NOVEL_CODE_GET_SMCUPGRADE:
            JSONObject upgrade = card.getJSONObject("upgrade");
            out.setData(DVB_CA_NOVEL_Data.newBuilder().addDataString(upgrade.getString("state"))
                    .addDataString(upgrade.getString("time")));
            return OK;
        case NOVEL_CODE_GET_OperatorChildStatus:
            if (in.hasParentChildStatus()) {
                out.setParentChildStatus(childStatus(in.getParentChildStatus().getOperatorId()));
                return OK;
            }
            // No operator asked: the mother card's number, and whether this card is that mother.
            JSONObject child = child();
            String motherSn = child == null ? card.getString("sn") : child.getString("motherSn");
            out.setCardSn(DVB_CA_NOVEL_CardSN.newBuilder().setSn(motherSn));
            out.setData(DVB_CA_NOVEL_Data.newBuilder().addDataInt(child == null ? 1 : 0));
            return OK;
        case NOVEL_CODE_READ_FeedDataFromParent:
            operator(in.getFeedData().getOperatorId()); // throws for an operator the card lacks
            feedRead.add(in.getFeedData().getOperatorId());
            return OK;
        case NOVEL_CODE_WRITE_FeedDataToChild:
            return feedRead.remove(in.getFeedData().getOperatorId()) ? OK : DATA_NOT_FIND;
        case NOVEL_CODE_SET_PINCODE:
        case NOVEL_CODE_SET_RATING:
        case NOVEL_CODE_SET_WORKTIME:
        case NOVEL_CODE_SET_FORMATFLASH:
        case NOVEL_CODE_SET_STOPIPPVBuyDlg:
            return pinGuarded(in);
        default:
            return CARD_NOTSUPPORT;
        }
    }

    /** The calls that carry the PIN (the old one to change it) change the card only with its PIN. */
    private int pinGuarded(DVB_CA_NOVEL in) throws JSONException {
        DVB_CA_NOVEL_PinCode pin = in.getPinCode();
        boolean changing = in.getCode() == DVB_CA_NOVEL_CODE.NOVEL_CODE_SET_PINCODE;
        if (!CardData.pinMatches(card, changing ? pin.getOldPinCode() : pin.getPinCode())) {
            return PIN_INVALID;
        }
        switch (in.getCode()) {
        case NOVEL_CODE_SET_PINCODE:
            CardData.setPin(card, pin.getPinCode());
            return OK;
        case NOVEL_CODE_SET_RATING:
            if (!CardData.ratingAllowed(card, in.getRating().getRating())) {
                return WATCHRATING_INVALID;
            }
            card.put("rating", in.getRating().getRating());
            return OK;
        case NOVEL_CODE_SET_WORKTIME:
            DVB_CA_NOVEL_WorkTime w = in.getWorkTime();
            CardData.setWorkTime(card, w.getStartHour(), w.getStartMin(), w.getStartSec(), w.getEndHour(),
                    w.getEndMin(), w.getEndSec());
            return OK;
        case NOVEL_CODE_SET_FORMATFLASH:
            card = new JSONObject(data);
            feedRead.clear();
            return OK;
        case NOVEL_CODE_SET_STOPIPPVBuyDlg:
            return endIppvOffer(in.getStopIppvBugInfo());
        default:
            return CARD_NOTSUPPORT;
        }
    }

    private JSONArray mails() throws JSONException {
        return card.getJSONArray("mails");
    }

    private JSONArray operators() throws JSONException {
        return card.getJSONArray("operators");
    }

    private JSONObject operator(int id) throws JSONException {
        return CardData.byId(operators(), id);
    }

    private static DVB_CA_NOVEL_MailHead mailHead(JSONObject mail) throws JSONException {
        return DVB_CA_NOVEL_MailHead.newBuilder().setId(mail.getInt("id")).setTitle(mail.getString("title"))
                .setCreateTime(mail.getLong("created")).setReaded(mail.getInt("readed"))
                .setImportant(mail.getInt("important")).build();
    }

    private DVB_CA_NOVEL_AcList acList() throws JSONException {
        DVB_CA_NOVEL_AcList.Builder acList = DVB_CA_NOVEL_AcList.newBuilder();
        for (int i = 0; i < operators().length(); i++) {
            JSONObject operator = operators().getJSONObject(i);
            DVB_CA_NOVEL_Ac.Builder ac = DVB_CA_NOVEL_Ac.newBuilder().setOperatorId(operator.getInt("id"));
            for (int j = 0; j < operator.getJSONArray("ac").length(); j++) {
                ac.addAc(operator.getJSONArray("ac").getInt(j));
            }
            acList.addAc(ac);
        }
        return acList.build();
    }

    private DVB_CA_NOVEL_Entitles entitles(int operatorId) throws JSONException {
        JSONArray entitles = operator(operatorId).getJSONArray("entitles");
        DVB_CA_NOVEL_Entitles.Builder rights = DVB_CA_NOVEL_Entitles.newBuilder().setOperatorId(operatorId);
        for (int i = 0; i < entitles.length(); i++) {
            JSONObject right = entitles.getJSONObject(i);
            rights.addEntitle(DVB_CA_NOVEL_Entitle.newBuilder().setId(right.getInt("id"))
                    .setCanTape(right.getInt("canTape")).setBeginTime(right.getLong("begin"))
                    .setExpiredTime(right.getLong("expires")));
        }
        return rights.build();
    }

    private DVB_CA_NOVEL_TokensInfo wallets(int operatorId) throws JSONException {
        JSONArray tokens = operator(operatorId).getJSONArray("tokens");
        DVB_CA_NOVEL_TokensInfo.Builder wallets = DVB_CA_NOVEL_TokensInfo.newBuilder().setOperatorId(operatorId);
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.getJSONObject(i);
            wallets.addTokensInfo(DVB_CA_NOVEL_TokenInfo.newBuilder().setOperatorId(operatorId)
                    .setTokenId(token.getInt("id")).setCreditLimit(token.getInt("creditLimit"))
                    .setBalance(token.getInt("balance")));
        }
        return wallets.build();
    }

    private DVB_CA_NOVEL_IppvProgs ippvPrograms(int operatorId) throws JSONException {
        JSONArray programs = operator(operatorId).getJSONArray("ippv");
        DVB_CA_NOVEL_IppvProgs.Builder ippv = DVB_CA_NOVEL_IppvProgs.newBuilder().setOperatorId(operatorId);
        for (int i = 0; i < programs.length(); i++) {
            JSONObject program = programs.getJSONObject(i);
            ippv.addIppvProg(DVB_CA_NOVEL_IppvProg.newBuilder().setProductId(program.getInt("productId"))
                    .setProductState(program.getInt("state")).setCanType(program.getInt("canTape"))
                    .setPrice(program.getInt("price")).setExpiredTime(program.getLong("expires"))
                    .setSlotId(program.getInt("slotId")));
        }
        return ippv.build();
    }

    /** The first operator entry that makes this a child card, or null for a mother card. */
    private JSONObject child() throws JSONException {
        for (int i = 0; i < operators().length(); i++) {
            if (operators().getJSONObject(i).has("child")) {
                return operators().getJSONObject(i).getJSONObject("child");
            }
        }
        return null;
    }

    /** For an operator this card is a child of: its mother card, feed period and last feed time. */
    private DVB_CA_NOVEL_PARENTCHILD_DATA childStatus(int operatorId) throws JSONException {
        DVB_CA_NOVEL_PARENTCHILD_DATA.Builder status = DVB_CA_NOVEL_PARENTCHILD_DATA.newBuilder()
                .setOperatorId(operatorId);
        JSONObject child = operator(operatorId).optJSONObject("child");
        if (child != null) {
            int[] fed = CardData.dateTime(child.getLong("lastFeed"), "GMT+8");
            status.addSMCType(DVB_CA_NOVEL_PARENTCHILD.DVB_CA_NOVEL_PARENTCHILD_CHILD)
                    .addMotherSMCNo(child.getString("motherSn")).addFeedIntervalXxS(child.getLong("feedPeriod"))
                    .addPreFeedTime(DVB_CA_NOVEL_DATE_TIME.newBuilder().setYear(fed[0]).setMonth(fed[1])
                            .setDay(fed[2]).setHour(fed[3]).setMin(fed[4]).setSec(fed[5]));
        }
        return status.build();
    }

    /** Ends the buy dialog of the IPPV program on this ECM pid; a buy is paid from its operator's first wallet. */
    private int endIppvOffer(DVB_CA_NOVEL_StopIPPVBuyDlg offer) throws JSONException {
        for (int i = 0; i < operators().length(); i++) {
            JSONObject operator = operators().getJSONObject(i);
            JSONArray programs = operator.optJSONArray("ippv");
            for (int j = 0; programs != null && j < programs.length(); j++) {
                if (programs.getJSONObject(j).getInt("ecmPid") != offer.getEcmPid()) {
                    continue;
                }
                if (offer.getIsBuy() && offer.getPriceInfoCount() > 0) {
                    JSONObject wallet = operator.getJSONArray("tokens").getJSONObject(0);
                    wallet.put("balance", wallet.getInt("balance") - offer.getPriceInfo(0).getPriceVal(0));
                }
                return OK;
            }
        }
        return DATA_NOT_FIND;
    }
}
