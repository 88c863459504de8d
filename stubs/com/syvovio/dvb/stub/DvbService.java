/*
 * Stand-in for the set-top box's DVB service, which drives the tuner, demux, decoder and smart
 * card hardware and cannot be had here. It answers the library's calls on a REP socket and
 * publishes scan, tuner, table and CA events on a PUB socket, both on 127.0.0.1. Every answer is
 * computed from the request, from what earlier requests set, and from one JSON data file that
 * describes the broadcast (carriers, their channels, EPG events, table sections, an OTA image)
 * and the smart cards.
 */
package com.syvovio.dvb.stub;

import com.google.protobuf.ByteString;
import com.syvovio.dvb.ProtoMessage.DVB_AUD_ES;
import com.syvovio.dvb.ProtoMessage.DVB_CA;
import com.syvovio.dvb.ProtoMessage.DVB_CAR_EVENT;
import com.syvovio.dvb.ProtoMessage.DVB_CAR_QAM;
import com.syvovio.dvb.ProtoMessage.DVB_CAR_SPECTRUM;
import com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_Carrier;
import com.syvovio.dvb.ProtoMessage.DVB_CarrierCab;
import com.syvovio.dvb.ProtoMessage.DVB_CarrierEvent;
import com.syvovio.dvb.ProtoMessage.DVB_Channel;
import com.syvovio.dvb.ProtoMessage.DVB_Data;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_Event;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_PF;
import com.syvovio.dvb.ProtoMessage.DVB_EPG_SCH;
import com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE;
import com.syvovio.dvb.ProtoMessage.DVB_Message;
import com.syvovio.dvb.ProtoMessage.DVB_PRI_ES;
import com.syvovio.dvb.ProtoMessage.DVB_Player;
import com.syvovio.dvb.ProtoMessage.DVB_RESULT;
import com.syvovio.dvb.ProtoMessage.DVB_RectSize;
import com.syvovio.dvb.ProtoMessage.DVB_SCAN_EVENT;
import com.syvovio.dvb.ProtoMessage.DVB_SIGNAL_TYPE;
import com.syvovio.dvb.ProtoMessage.DVB_Scan;
import com.syvovio.dvb.ProtoMessage.DVB_ScanEvent;
import com.syvovio.dvb.ProtoMessage.DVB_Table;
import com.syvovio.dvb.ProtoMessage.DVB_TableFilter;
import com.syvovio.dvb.ProtoMessage.DVB_VID_ES;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zeromq.ZMQ;

public class DvbService {

    /** One decoder: what was prepared and played on it, and its video window. */
    private static class Player {
        boolean prepared;
        JSONObject playing;
        String volume;
        DVB_RectSize window;
        boolean shown = true;
    }

    /** A running OTA download: blocks received from the carrier, then blocks saved. */
    private static class Download {
        int blocks;
        int received;
        int saved;
    }

    private final JSONObject data;
    private final ZMQ.Context context = ZMQ.context(1);
    private final ZMQ.Socket calls = context.socket(ZMQ.REP);
    private final ZMQ.Socket callbacks = context.socket(ZMQ.PUB);
    private final int callPort;
    private final int callbackPort;
    private final List<DVB_Message> events = new ArrayList<DVB_Message>();
    private volatile DVB_Message lastRequest;

    private boolean syncWithDvbTime;
    private int timeOffsetSec;
    private DVB_Scan scanParams;
    private boolean scanning;
    private JSONObject tuned;
    private final Set<String> filters = new HashSet<String>();
    private final Map<Integer, Player> players = new HashMap<Integer, Player>();
    private final Map<String, Integer> outputModes = new HashMap<String, Integer>();
    private final Map<Integer, Boolean> recordings = new HashMap<Integer, Boolean>();
    private Download download;
    private final Map<DVB_CA_TYPE, SmartCard> cards = new HashMap<DVB_CA_TYPE, SmartCard>();
    private DVB_CA_TYPE caType = DVB_CA_TYPE.CA_NONE;

    /** Reads the data file, binds both sockets on free ports of 127.0.0.1 and starts serving. */
    public DvbService(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONObject cardData = data.optJSONObject("cards");
        if (cardData != null && cardData.has("novel")) {
            cards.put(DVB_CA_TYPE.CA_NOVEL, new NovelCard(cardData.getJSONObject("novel")));
        }
        if (cardData != null && cardData.has("suma")) {
            cards.put(DVB_CA_TYPE.CA_SUMA, new SumaCard(cardData.getJSONObject("suma")));
        }
        callPort = calls.bindToRandomPort("tcp://127.0.0.1");
        callbackPort = callbacks.bindToRandomPort("tcp://127.0.0.1");
        Thread thread = new Thread(this::serve, "dvb-service");
        thread.setDaemon(true);
        thread.start();
    }

    public int callPort() {
        return callPort;
    }

    public int callbackPort() {
        return callbackPort;
    }

    /** The last request the service received, as the library sent it. */
    public DVB_Message lastRequest() {
        return lastRequest;
    }

    private void serve() {
        while (true) {
            byte[] bytes = calls.recv(0);
            DVB_Message.Builder reply;
            try {
                DVB_Message request = DVB_Message.parseFrom(bytes);
                lastRequest = request;
                reply = DVB_Message.newBuilder().setCode(request.getCode())
                        .setMagicNumber(request.getMagicNumber());
                reply.setResult(handle(request, reply) ? DVB_RESULT.RESULT_OK : DVB_RESULT.RESULT_FAIL);
            } catch (Exception e) {
                reply = DVB_Message.newBuilder().setResult(DVB_RESULT.RESULT_FAIL);
            }
            calls.send(reply.build().toByteArray(), 0);
            for (DVB_Message event : events) {
                callbacks.send(event.toByteArray(), 0);
            }
            events.clear();
        }
    }

    private boolean handle(DVB_Message request, DVB_Message.Builder reply) throws JSONException {
        switch (request.getCode()) {
        case CODE_SERVICE_SYNC_SYS_TIME:
            if (request.getData().getDataIntCount() < 2) {
                return false;
            }
            syncWithDvbTime = request.getData().getDataInt(0) == 1;
            timeOffsetSec = request.getData().getDataInt(1);
            return true;
        case CODE_SCAN_SET_PARAMS:
            if (request.getScan().getCarrierCount() == 0) {
                return false;
            }
            scanParams = request.getScan();
            return true;
        case CODE_SCAN_START:
            return startScan();
        case CODE_SCAN_STOP:
            boolean wasScanning = scanning;
            scanning = false;
            return wasScanning;
        case CODE_TUNER_CONNECT:
            tuned = carrier(request.getCarrier());
            events.add(DVB_Message.newBuilder().setCode(DVB_MSG_CODE.CODE_CALLBACK_TUNER)
                    .setCarrierEvent(DVB_CarrierEvent.newBuilder().setEvent(DVB_CAR_EVENT.CAR_EVENT_LOCK_CHG)
                            .setLock(tuned == null ? 0 : 1)).build());
            return tuned != null;
        case CODE_TUNER_DISCONNECT:
            tuned = null;
            filters.clear();
            return true;
        case CODE_TUNER_GET_STATUS:
            reply.setData(tunerStatus());
            return true;
        case CODE_TABLE_GET_START:
            return startTable(request.getTableFilter());
        case CODE_TABLE_GET_STOP:
            return filters.remove(filterKey(request.getTableFilter()));
        case CODE_EPG_GET_PF:
            return presentFollowing(request.getPfInfo(), reply);
        case CODE_EPG_GET_SCH:
            return schedule(request.getSchInfo(), reply);
        case CODE_PVR_REC_START:
            return request.getPvr().hasChannel() && recordings.putIfAbsent(request.getPvr().getId(), true) == null;
        case CODE_PVR_REC_PAUSE:
            return recordings.replace(request.getPvr().getId(), true, false);
        case CODE_PVR_REC_RESUME:
            return recordings.replace(request.getPvr().getId(), false, true);
        case CODE_PVR_REC_STOP:
            return recordings.remove(request.getPvr().getId()) != null;
        case CODE_OTA_START:
            return startDownload(request);
        case CODE_OTA_STOP:
            boolean wasDownloading = download != null;
            download = null;
            return wasDownloading;
        case CODE_OTA_GET_STATUS:
            return downloadStatus(reply);
        case CODE_CA_SET_TYPE:
            return setCaType(request.getData());
        case CODE_CA_GET_CUR_TYPE:
            reply.setCa(DVB_CA.newBuilder().setType(caType));
            return true;
        case CODE_CA_CALL:
            SmartCard card = cards.get(caType);
            return card != null && request.getCa().getType() == caType && card.call(request.getCa(), reply);
        default:
            return handlePlayer(request, reply);
        }
    }

    private boolean handlePlayer(DVB_Message request, DVB_Message.Builder reply) throws JSONException {
        int id = request.getPlayer().getId();
        Player player = players.get(id);
        if (player == null) {
            player = new Player();
            players.put(id, player);
        }
        switch (request.getCode()) {
        case CODE_PLAYER_PREPARE:
            player.prepared = true;
            return true;
        case CODE_PLAYER_RELEASE:
            boolean wasPrepared = player.prepared;
            players.remove(id);
            return wasPrepared;
        case CODE_PLAYER_PLAY:
            JSONObject carrier = carrier(request.getCarrier());
            JSONObject channel = carrier == null ? null : channel(carrier, request.getPlayer().getChannel().getServiceId());
            if (channel == null) {
                return false;
            }
            tuned = carrier;
            player.playing = channel;
            if (request.getData().getDataStringCount() > 0) {
                player.volume = request.getData().getDataString(0);
            }
            return true;
        case CODE_PLAYER_STOP:
            boolean wasPlaying = player.playing != null;
            player.playing = null;
            return wasPlaying;
        case CODE_PLAYER_BLANK:
            return true;
        case CODE_PLAYER_SET_VWINDOW_SIZE:
            player.window = request.getPlayer().getWinSize();
            return request.getPlayer().hasWinSize();
        case CODE_PLAYER_GET_VWINDOW_SIZE:
            if (player.window == null) {
                return false;
            }
            reply.setPlayer(DVB_Player.newBuilder().setId(id).setWinSize(player.window));
            return true;
        case CODE_PLAYER_HIDE_VWINDOW:
            player.shown = false;
            return true;
        case CODE_PLAYER_SHOW_VWINDOW:
            player.shown = true;
            return true;
        case CODE_PLAYER_SET_ATTR:
            if (request.getData().getDataStringCount() > 0) {
                if (request.getData().getDataIntCount() == 0) {
                    return false;
                }
                outputModes.put(request.getData().getDataString(0), request.getData().getDataInt(0));
            }
            return true;
        case CODE_PLAYER_GET_ATTR:
            Integer mode = outputModes.get(request.getData().getDataString(0));
            if (mode == null) {
                return false;
            }
            reply.setData(DVB_Data.newBuilder().addDataInt(mode));
            return true;
        default:
            return false;
        }
    }

    private boolean startScan() throws JSONException {
        if (scanParams == null) {
            return false;
        }
        scanning = true;
        boolean nitRead = false;
        scanEvent(DVB_SCAN_EVENT.SCAN_EVENT_START, scanParams.getCarrier(0));
        for (DVB_Carrier requested : scanParams.getCarrierList()) {
            scanEvent(DVB_SCAN_EVENT.SCAN_EVENT_CAR_SET, requested);
            JSONObject carrier = carrier(requested);
            if (carrier == null) {
                scanEvent(DVB_SCAN_EVENT.SCAN_EVENT_CAR_UNLOCK, requested);
                continue;
            }
            DVB_Carrier found = carrierMessage(carrier);
            scanEvent(DVB_SCAN_EVENT.SCAN_EVENT_CAR_LOCK, found);
            if (!nitRead) {
                nitRead = true;
                scanEvent(DVB_SCAN_EVENT.SCAN_EVENT_GET_NIT_START, found);
                events.add(scanMessage(DVB_ScanEvent.newBuilder().setEvent(DVB_SCAN_EVENT.SCAN_EVENT_GET_NIT_DONE)
                        .setCarrier(found).setData(DVB_Data.newBuilder().addDataInt(carriers().length()))));
            }
            DVB_ScanEvent.Builder done = DVB_ScanEvent.newBuilder()
                    .setEvent(DVB_SCAN_EVENT.SCAN_EVENT_CUR_CAR_SCAN_DONE).setCarrier(found);
            JSONArray channels = carrier.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                done.addChannel(channelMessage(carrier, channels.getJSONObject(i)));
            }
            events.add(scanMessage(done));
        }
        return true;
    }

    private void scanEvent(DVB_SCAN_EVENT event, DVB_Carrier carrier) {
        events.add(scanMessage(DVB_ScanEvent.newBuilder().setEvent(event).setCarrier(carrier)));
    }

    private static DVB_Message scanMessage(DVB_ScanEvent.Builder event) {
        return DVB_Message.newBuilder().setCode(DVB_MSG_CODE.CODE_CALLBACK_SCAN).setScanEvent(event).build();
    }

    private DVB_Data.Builder tunerStatus() throws JSONException {
        DVB_Data.Builder status = DVB_Data.newBuilder();
        if (tuned == null) {
            return status.addDataInt(0).addDataInt(0).addDataInt(0).addDataInt(0).addDataInt(0).addDataInt(0);
        }
        JSONObject signal = tuned.getJSONObject("signal");
        // These signal figures are fixed values read from the data file and never change while
        // tuned. A real tuner measures level, quality, SNR and BER from the received signal.
        return status.addDataInt(1).addDataInt(signal.getInt("level")).addDataInt(signal.getInt("quality"))
                .addDataInt(signal.getInt("snr")).addDataInt(signal.getInt("ber"))
                .addDataInt(signal.getInt("percent")).addDataInt(signal.getInt("iq"));
    }

    private static String filterKey(DVB_TableFilter filter) {
        return filter.getPid() + "/" + filter.getTableId();
    }

    private boolean startTable(DVB_TableFilter filter) throws JSONException {
        if (tuned == null || !filters.add(filterKey(filter))) {
            return false;
        }
        JSONArray sections = tuned.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            if (section.getInt("pid") == filter.getPid() && section.getInt("tableId") == filter.getTableId()) {
                events.add(DVB_Message.newBuilder().setCode(DVB_MSG_CODE.CODE_CALLBACK_TABLE)
                        .setTable(DVB_Table.newBuilder().setSection(hexBytes(section.getString("hex")))).build());
            }
        }
        return true;
    }

    private static ByteString hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ByteString.copyFrom(bytes);
    }

    private boolean presentFollowing(DVB_EPG_PF request, DVB_Message.Builder reply) throws JSONException {
        JSONObject channel = service(request.getTsId(), request.getOriNetworkId(), request.getServiceId());
        if (channel == null || !(channel.has("present") || channel.has("following"))) {
            return false;
        }
        DVB_EPG_PF.Builder pf = request.toBuilder();
        if (channel.has("present")) {
            pf.setPresent(epgEvent(channel.getJSONObject("present")));
        }
        if (channel.has("following")) {
            pf.setFollowing(epgEvent(channel.getJSONObject("following")));
        }
        reply.setPfInfo(pf);
        return true;
    }

    private boolean schedule(DVB_EPG_SCH request, DVB_Message.Builder reply) throws JSONException {
        JSONObject channel = service(request.getTsId(), request.getOriNetworkId(), request.getServiceId());
        if (channel == null || !channel.has("schedule")) {
            return false;
        }
        DVB_EPG_SCH.Builder sch = request.toBuilder();
        JSONArray events = channel.getJSONArray("schedule");
        for (int i = 0; i < events.length(); i++) {
            sch.addEvent(epgEvent(events.getJSONObject(i)));
        }
        reply.setSchInfo(sch);
        return true;
    }

    private static DVB_EPG_Event epgEvent(JSONObject event) throws JSONException {
        return DVB_EPG_Event.newBuilder().setEventId(event.getInt("eventId")).setStartTime(event.getLong("start"))
                .setDuration(event.getInt("duration")).setName(event.getString("name"))
                .setText(event.getString("text")).build();
    }

    private boolean startDownload(DVB_Message request) throws JSONException {
        JSONObject carrier = carrier(request.getCarrier());
        if (carrier == null || !carrier.has("ota") || request.getData().getDataIntCount() < 2
                || request.getData().getDataStringCount() < 1
                || carrier.getJSONObject("ota").getInt("pid") != request.getData().getDataInt(0)) {
            return false;
        }
        tuned = carrier;
        download = new Download();
        download.blocks = carrier.getJSONObject("ota").getInt("blocks");
        return true;
    }

    /** Each status request takes in one more block: first from the carrier, then into the file. */
    private boolean downloadStatus(DVB_Message.Builder reply) {
        if (download == null) {
            return false;
        }
        // Progress advances by one block each time the status is asked for, so polling drives the
        // download. A real download goes on over the air whether or not anyone polls.
        if (download.received < download.blocks) {
            download.received++;
        } else if (download.saved < download.blocks) {
            download.saved++;
        }
        reply.setData(DVB_Data.newBuilder().addDataInt(100 * download.received / download.blocks)
                .addDataInt(100 * download.saved / download.blocks));
        return true;
    }

    /** The current type is the first of the requested types that the data file has a card of. */
    private boolean setCaType(DVB_Data types) {
        caType = DVB_CA_TYPE.CA_NONE;
        for (int type : types.getDataIntList()) {
            if (cards.containsKey(DVB_CA_TYPE.forNumber(type))) {
                caType = DVB_CA_TYPE.forNumber(type);
                break;
            }
        }
        events.add(DVB_Message.newBuilder().setCode(DVB_MSG_CODE.CODE_CALLBACK_CA)
                .setCa(DVB_CA.newBuilder().setType(caType)).build());
        return caType != DVB_CA_TYPE.CA_NONE;
    }

    private JSONArray carriers() throws JSONException {
        return data.getJSONArray("carriers");
    }

    /** The data file's carrier on the requested cable frequency, or null. */
    private JSONObject carrier(DVB_Carrier requested) throws JSONException {
        for (int i = 0; i < carriers().length(); i++) {
            JSONObject carrier = carriers().getJSONObject(i);
            // Only the cable frequency picks a carrier here. The symbol rate, the QAM and the
            // signal type of the request are ignored, and any frequency listed in the data file
            // locks. A real DVB-C tuner locks only when the symbol rate and modulation match the
            // transmission.
            if (requested.hasCab() && carrier.getInt("frequencyKHz") == requested.getCab().getFreqencyKHz()) {
                return carrier;
            }
        }
        return null;
    }

    private static JSONObject channel(JSONObject carrier, int serviceId) throws JSONException {
        JSONArray channels = carrier.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("serviceId") == serviceId) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject service(int tsId, int oriNetworkId, int serviceId) throws JSONException {
        for (int i = 0; i < carriers().length(); i++) {
            JSONObject carrier = carriers().getJSONObject(i);
            if (carrier.getInt("tsId") == tsId && carrier.getInt("oriNetworkId") == oriNetworkId) {
                return channel(carrier, serviceId);
            }
        }
        return null;
    }

    private static DVB_Carrier carrierMessage(JSONObject carrier) throws JSONException {
        return DVB_Carrier.newBuilder().setSignal(DVB_SIGNAL_TYPE.SIGNAL_C)
                .setCab(DVB_CarrierCab.newBuilder().setFreqencyKHz(carrier.getInt("frequencyKHz"))
                        .setSymbolRateKbps(carrier.getInt("symbolRateKbps"))
                        .setQam(DVB_CAR_QAM.forNumber(carrier.getInt("qam")))
                        .setSpectrum(DVB_CAR_SPECTRUM.SPECTRUM_NORMAL))
                .setPatCrc32(carrier.getString("patCrc32")).setSdtCrc32(carrier.getString("sdtCrc32")).build();
    }

    private static DVB_Channel channelMessage(JSONObject carrier, JSONObject channel) throws JSONException {
        DVB_Channel.Builder message = DVB_Channel.newBuilder().setType(channel.getInt("type"))
                .setNameZh(channel.getString("nameZh")).setNameEn(channel.getString("nameEn"))
                .setServiceId(channel.getInt("serviceId")).setLogicNo(channel.getInt("logicNo"))
                .setTsId(carrier.getInt("tsId")).setOriNetworkId(carrier.getInt("oriNetworkId"))
                .setPmtPid(channel.getInt("pmtPid")).setPcrPid(channel.getInt("pcrPid"))
                .setPmtCRC32(channel.getInt("pmtCrc32")).setVidEcmPid(channel.getInt("vidEcmPid"))
                .setAudEcmPid(channel.getInt("audEcmPid"));
        if (channel.has("audioMode")) {
            message.setAudioMode(channel.getInt("audioMode"));
        }
        if (channel.has("audioLevel")) {
            message.setAudioLevel(channel.getInt("audioLevel"));
        }
        JSONArray video = channel.optJSONArray("video");
        for (int i = 0; video != null && i < video.length(); i++) {
            JSONObject es = video.getJSONObject(i);
            message.addVideo(DVB_VID_ES.newBuilder().setPid(es.getInt("pid")).setStreamType(es.getInt("streamType")));
        }
        JSONArray audio = channel.optJSONArray("audio");
        for (int i = 0; audio != null && i < audio.length(); i++) {
            JSONObject es = audio.getJSONObject(i);
            message.addAudio(DVB_AUD_ES.newBuilder().setPid(es.getInt("pid")).setStreamType(es.getInt("streamType")));
        }
        JSONArray others = channel.optJSONArray("private");
        for (int i = 0; others != null && i < others.length(); i++) {
            JSONObject es = others.getJSONObject(i);
            message.addPrivate(DVB_PRI_ES.newBuilder().setPid(es.getInt("pid")).setStreamType(es.getInt("streamType")));
        }
        return message.build();
    }
}
