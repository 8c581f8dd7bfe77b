/*
 * Bean for one live channel with ten properties, all strings except liked, an int that starts at
 * 0. LiveChannelParser fills every property, and Favorite inherits them all. The HomeActivityTest
 * likes change liked on the same objects that SplashActivity.getallChannels() returns.
 */
package com.elrefen.roshan.roshanlivetv.Utils;

/**
 * One live channel as get_videos2 sends it and the Videos table stores it. liked is 1 for a
 * favourite and 0 otherwise.
 */
public class LiveChannels {
    String id;
    String name;
    /**
     * An image URL or "". The adapter tests use "" for channels without an icon.
     */
    String stream_icon;
    /**
     * Sent as video_id in add_like and delete_like requests, as the adapter and home tests show;
     * 52064 gives video_id=52064.
     */
    String stream_id;
    String stream_type;
    String date_time;
    /**
     * After a like reply it is changed in place, and tests watch it flip between 1 and 0.
     */
    int liked;
    String description;
    String category_id;
    /**
     * HomeActivityTest sees this value reach the player as its epgid extra, for example
     * "sporttwo.tv".
     */
    String epg_channel_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getEpgId() {
        return epg_channel_id;
    }

    public void setEpgId(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }
}
