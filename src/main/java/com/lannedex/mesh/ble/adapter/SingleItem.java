/*
 * Plain data holder for one row of a single-item list: an icon resource id, a main title, an
 * optional second title and an arbitrary tag.
 */
package com.lannedex.mesh.ble.adapter;

/***
 该模块是用来显示单item Adapter
 */

public class SingleItem {

    public int iconId;
    public String mainTitle ;
    public String secondTitle ;
    /**
     * No constructor sets viewType, so it stays 0 unless it is assigned directly.
     */
    public int   viewType;
    public Object tag;

    public SingleItem(int iconId, String mainTitle) {
        this(iconId, mainTitle, null, null);
    }

    public SingleItem(int iconId, String mainTitle, Object tag) {
        this(iconId, mainTitle, null, tag);
    }

    public SingleItem(int iconId, String mainTitle, String secondTitle) {
        this(iconId, mainTitle, secondTitle, null);
    }

    public SingleItem(int iconId, String mainTitle, String secondTitle, Object tag) {
        this.iconId = iconId;
        this.mainTitle = mainTitle;
        this.secondTitle = secondTitle;
        this.tag = tag;
    }
}
