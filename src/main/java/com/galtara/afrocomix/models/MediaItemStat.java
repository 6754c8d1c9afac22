package com.galtara.afrocomix.models;

/**
 * A media item's counters as the server answers a like or a stat call.
 */
public class MediaItemStat {

    private int likes;

    public int getLikes() {
        return likes;
    }

    @Override
    public String toString() {
        return "MediaItemStat{likes=" + likes + "}";
    }

}
