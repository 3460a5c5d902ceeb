/*
 * Describes one navigation row: an icon and a title as int ids, optional content text, a show
 * flag, and flags for a line above and below. Each constructor fills a different subset, and any
 * field it skips keeps its Java default.
 */
package com.syvalio.qd.ui.entity;

public class NavEntity implements Navigation{
    public int icon;
    public int title;
    public String content;
    public boolean isShow;
    /**
     * Only the two five-argument constructors set topLine; every other constructor leaves it
     * false.
     */
    public boolean topLine = false;
    public boolean bottomLine = false;   //设置默认值为不显示

    public NavEntity(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    //传入了bottomLine
    public NavEntity(int icon, int title, boolean bottomLine) {
        this.icon = icon;
        this.title = title;
        this.bottomLine = bottomLine;
    }

    public NavEntity(int icon, int title, boolean bottomLine,String content) {
        this.icon = icon;
        this.title = title;
        this.bottomLine = bottomLine;
        this.content = content;
    }

    public NavEntity(int icon, int title, boolean topLine,boolean bottomLine,String content) {
        this.icon = icon;
        this.title = title;
        this.topLine = topLine;
        this.bottomLine = bottomLine;
        this.content = content;
    }

    public NavEntity(int icon, int title, boolean bottomLine, boolean topLine, boolean bottomLine1) {
        this.icon = icon;
        this.title = title;
        this.bottomLine = bottomLine;
        this.topLine = topLine;
        this.bottomLine = bottomLine1;
    }

    /**
     * Text-only form: icon and title stay 0, so getIcon and getTitle return 0 for such rows.
     */
    public NavEntity(String content, boolean isShow) {
        this.content = content;
        this.isShow = isShow;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
