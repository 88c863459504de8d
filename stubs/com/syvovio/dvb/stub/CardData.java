/*
 * Part of the stand-in DVB service (see DvbService): what the Novel and Suma cards read from their
 * data in the same way: the PIN, items by id, the rating range, the work period and times.
 */
package com.syvovio.dvb.stub;

import com.google.protobuf.ByteString;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CardData {

    private CardData() {
    }

    /** Whether the PIN bytes the library sent are the card's PIN. */
    static boolean pinMatches(JSONObject card, ByteString pin) throws JSONException {
        return pin.toStringUtf8().equals(card.getString("pin"));
    }

    static void setPin(JSONObject card, ByteString pin) throws JSONException {
        card.put("pin", pin.toStringUtf8());
    }

    /** The mail or operator of this id; a missing one throws, and the cards answer "not found". */
    static JSONObject byId(JSONArray items, int id) throws JSONException {
        return items.getJSONObject(indexOf(items, id));
    }

    static void removeById(JSONArray items, int id) throws JSONException {
        items.remove(indexOf(items, id));
    }

    private static int indexOf(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        throw new JSONException("no item " + id);
    }

    static boolean ratingAllowed(JSONObject card, int rating) throws JSONException {
        JSONArray range = card.getJSONArray("ratings");
        return range.getInt(0) <= rating && rating <= range.getInt(1);
    }

    /** The work period: start hour, minute, second, then end hour, minute, second. */
    static int[] workTime(JSONObject card) throws JSONException {
        JSONArray start = card.getJSONObject("workTime").getJSONArray("start");
        JSONArray end = card.getJSONObject("workTime").getJSONArray("end");
        return new int[] {start.getInt(0), start.getInt(1), start.getInt(2),
            end.getInt(0), end.getInt(1), end.getInt(2)};
    }

    static void setWorkTime(JSONObject card, int... t) throws JSONException {
        card.put("workTime", new JSONObject().put("start", new JSONArray().put(t[0]).put(t[1]).put(t[2]))
                .put("end", new JSONArray().put(t[3]).put(t[4]).put(t[5])));
    }

    /** Year, month, day, hour, minute and second of epoch seconds in a zone such as "GMT+8". */
    static int[] dateTime(long seconds, String zone) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        c.setTimeInMillis(seconds * 1000);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }
}
