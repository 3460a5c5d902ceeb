/*
 * Holds one hideLine flag, false by default, with a getter and a setter.
 */
package com.syvalio.qd.entity;

public class BaseBean {

    public boolean isHideLine() {
        return hideLine;
    }

    public void setHideLine(boolean hideLine) {
        this.hideLine = hideLine;
    }

    private boolean  hideLine;
}
