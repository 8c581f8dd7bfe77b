/*
 * Maps each element of a guide array to an EPG, keeping array order. start and end are copied as
 * the strings sent and are not parsed.
 */
package com.elrefen.roshan.roshanlivetv.Parsers;

import com.elrefen.roshan.roshanlivetv.Utils.EPG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGParser {

    public ArrayList<EPG> parse(JSONArray array) throws JSONException {
        ArrayList<EPG> epgs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object throws and ends the parse; a missing key becomes
            // "".
            JSONObject object = array.getJSONObject(i);
            EPG epg = new EPG();
            epg.setStartTime(object.optString("start"));
            epg.setTitle(object.optString("title"));
            epg.setEndTime(object.optString("end"));
            epgs.add(epg);
        }
        return epgs;
    }
}
