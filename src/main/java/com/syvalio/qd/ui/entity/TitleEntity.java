/*
 * Title row data on top of BaseBean: text or a text id, an icon, and flags for lines and a right
 * arrow.
 */
package com.syvalio.qd.ui.entity;

import com.syvalio.qd.entity.BaseBean;

public class TitleEntity extends BaseBean {
    public String title;
    public String content;
    public int icon;
    public int titleResId;
    public boolean topLine;
    public boolean bottomLine;
    public boolean rightArrow;

    public TitleEntity() {
    }

    public TitleEntity(int titleResId) {
        this.titleResId = titleResId;
    }
}
