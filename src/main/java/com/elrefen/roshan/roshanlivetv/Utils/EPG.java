/*
 * Bean for one guide entry: start, title and end, all kept as strings. Nothing here parses or
 * orders the times.
 */
package com.elrefen.roshan.roshanlivetv.Utils;

/**
 * One programme of a channel's guide as get_epgs_channel sends it.
 */
public class EPG {
    /**
     * The accessors are named getStartTime and getEndTime, while the fields, like the JSON keys,
     * are start and end.
     */
    String start;
    String title;
    String end;

    public String getStartTime() {
        return start;
    }

    public void setStartTime(String start) {
        this.start = start;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTime() {
        return end;
    }

    public void setEndTime(String end) {
        this.end = end;
    }
}
