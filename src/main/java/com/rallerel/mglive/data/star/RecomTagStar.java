/*
 * Holds one tag group as a plain bean: a name, a list of StarModel artists kept by reference, and
 * two text fields for the group's newest dynamic.
 */
package com.rallerel.mglive.data.star;

import com.rallerel.mglive.data.StarModel;

import java.util.List;

/**
 * A recommended tag group (URL_RECOM_TAG_ARTIST): the tag's name, its artists, and the newest
 * dynamic of the group (id and cover), if any.
 */
public class RecomTagStar {
    private String name;
    private List<StarModel> artists;
    /**
     * dynamicId and dynamicCover stay null unless set, so callers check them before showing a
     * dynamic.
     */
    private String dynamicId;
    private String dynamicCover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StarModel> getArtists() {
        return artists;
    }

    public void setArtists(List<StarModel> artists) {
        this.artists = artists;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getDynamicCover() {
        return dynamicCover;
    }

    public void setDynamicCover(String dynamicCover) {
        this.dynamicCover = dynamicCover;
    }
}
