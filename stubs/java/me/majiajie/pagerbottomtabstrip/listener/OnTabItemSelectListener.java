/*
 * A small replacement of PagerBottomTabStrip 1.x (me.majiajie.pagerbottomtabstrip) for this build, with only the
 * members the app uses: the listener a Controller tells about tab taps and selection changes.
 */
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectListener {

    /**
     * A tab became the selected one.
     *
     * @param index the newly selected tab
     * @param old   the index (Integer) of the tab selected before, or null if none was
     */
    void onSelected(int index, Object old);

    /**
     * The already selected tab was tapped again.
     *
     * @param index the tapped tab
     * @param old   the index (Integer) of the selected tab, which is the same tab
     */
    void onRepeatClick(int index, Object old);
}
