/*
 * Immutable value for one menu entry, holding its id, title and icon, which BottomDialog hands to
 * the click listener.
 */
package com.valnenix.wx_education.Share;

import android.graphics.drawable.Drawable;

/**
 * 分享菜单的一项
 */
public class Item {
    private final int id;
    private final String title;
    private final Drawable icon;

    public Item(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
