/*
 * Pairs a tag name with its list of StarModel objects as a plain bean; unlike StarModel it is not
 * Serializable, and the setter keeps the caller's list itself.
 */
package com.rallerel.mglive.data;

import java.util.List;

/**
 * One tag of the all-stars page ("全部明星") and the stars shown under it.
 */
public class StarStyleModel {
    private String name;
    private List<StarModel> starModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StarModel> getStarModels() {
        return starModels;
    }

    public void setStarModels(List<StarModel> starModels) {
        this.starModels = starModels;
    }
}
