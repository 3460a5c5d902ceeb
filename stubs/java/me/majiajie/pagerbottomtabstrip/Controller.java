/*
 * A small replacement of PagerBottomTabStrip 1.x (me.majiajie.pagerbottomtabstrip) for this build, with only the
 * members the app uses: the handle TabStripBuild.build() returns to drive the tab bar.
 */
package me.majiajie.pagerbottomtabstrip;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public interface Controller {

    /** Selects the tab at index (the listeners hear onSelected when the selection changes). */
    void setSelect(int index);

    /** Shows number as a badge on the tab at index; 0 or less hides the badge, more than 99 shows "99+". */
    void setMessageNumber(int index, int number);

    /** Adds a listener for tab taps and selection changes. */
    void addTabItemClickListener(OnTabItemSelectListener listener);
}
