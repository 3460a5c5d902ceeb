/*
 * Pairs two int values, icon and title, in public mutable fields.
 */
package com.selrivex.chat.entity;

public class ExtItem {
    public int icon;
    public int title;

    public ExtItem(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }
}
