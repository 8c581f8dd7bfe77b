/*
 * Builds LiveChannels from a JSON array of channel objects, one per element in array order,
 * filling all ten properties; an empty array gives an empty list.
 */
package com.elrefen.roshan.roshanlivetv.Parsers;

import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A missing key gives "" (0 for liked), so stream_icon is never null.
 */
public class LiveChannelParser {

    public ArrayList<LiveChannels> parse(JSONArray array) throws JSONException {
        ArrayList<LiveChannels> channels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException for an element that is not an object, so the
            // caller gets no partial list.
            JSONObject object = array.getJSONObject(i);
            LiveChannels channel = new LiveChannels();
            channel.setId(object.optString("id"));
            channel.setName(object.optString("name"));
            channel.setStream_icon(object.optString("stream_icon"));
            channel.setStream_id(object.optString("stream_id"));
            channel.setStream_type(object.optString("stream_type"));
            channel.setDate_time(object.optString("date_time"));
            // optInt also converts numeric text: "1" gives 1 and "1.5" gives 1. Text that is not a
            // number gives 0, the same as a missing key.
            channel.setLiked(object.optInt("liked"));
            channel.setDescription(object.optString("description"));
            channel.setCategory_id(object.optString("category_id"));
            // The JSON key epg_channel_id lands in the epgId property, so the two names differ.
            channel.setEpgId(object.optString("epg_channel_id"));
            channels.add(channel);
        }
        return channels;
    }
}
