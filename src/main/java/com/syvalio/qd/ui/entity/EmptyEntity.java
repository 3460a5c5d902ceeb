/*
 * Groups an image id, a top padding and a text id, all set by one constructor.
 */
package com.syvalio.qd.ui.entity;

public class EmptyEntity {
    public int imageResId;
    public int paddingTop;
    public int textResId;

    public EmptyEntity(int imageResId, int paddingTop, int textResId) {
        this.imageResId = imageResId;
        this.paddingTop = paddingTop;
        this.textResId = textResId;
    }
}
