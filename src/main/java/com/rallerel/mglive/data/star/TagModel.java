/*
 * Holds one tag as a single text name with a plain getter and setter.
 */
package com.rallerel.mglive.data.star;

/**
 * A star tag (e.g. a hot tag), as URL_HOT_TAGS returns it.
 */
public class TagModel {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
