/*
 * A small replacement of PagerBottomTabStrip 1.x (me.majiajie.pagerbottomtabstrip) for this build, with only the
 * members the app uses: collects the tab items (icon, text, checked colour) and builds them into the
 * PagerBottomTabLayout it came from.
 */
package me.majiajie.pagerbottomtabstrip;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TabStripBuild {

    private final PagerBottomTabLayout mLayout;
    private final List<PagerBottomTabLayout.TabItem> mItems = new ArrayList<>();

    TabStripBuild(PagerBottomTabLayout layout) {
        mLayout = layout;
    }

    /** Adds a tab with an icon resource, its text, and the colour it shows when selected. */
    public TabStripBuild addTabItem(int drawableRes, String text, int checkedColor) {
        return addTabItem(ContextCompat.getDrawable(mLayout.getContext(), drawableRes), text, checkedColor);
    }

    /** Adds a tab with an icon, its text, and the colour it shows when selected. */
    public TabStripBuild addTabItem(Drawable drawable, String text, int checkedColor) {
        mItems.add(new PagerBottomTabLayout.TabItem(drawable, text, checkedColor));
        return this;
    }

    /** Replaces the layout's tabs with the added items, selects the first, and returns their controller. */
    public Controller build() {
        return mLayout.setTabItems(mItems);
    }
}
