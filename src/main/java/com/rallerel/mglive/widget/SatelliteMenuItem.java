/*
 * An unchangeable pair read by SatelliteMenu.addItems: the image becomes the icon and the id goes
 * to the click listener.
 */
package com.rallerel.mglive.widget;

/**
 * 卫星菜单的一项：点击时回调的 id 和图标
 */
public class SatelliteMenuItem {
    private final int id;
    private final int imgResourceId;

    public SatelliteMenuItem(int id, int imgResourceId) {
        this.id = id;
        this.imgResourceId = imgResourceId;
    }

    public int getId() {
        return id;
    }

    public int getImgResourceId() {
        return imgResourceId;
    }
}
