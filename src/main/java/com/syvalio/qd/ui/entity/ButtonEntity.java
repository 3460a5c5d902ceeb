/*
 * Holds a single int resource id, set once through the constructor.
 */
package com.syvalio.qd.ui.entity;

public class ButtonEntity {
    public int textResId;

    public ButtonEntity(int textResId) {
        this.textResId = textResId;
    }
}
