/*
 * A small replacement of PagerBottomTabStrip 1.x (me.majiajie.pagerbottomtabstrip) for this build, with only the
 * members the app uses: a bottom tab bar (a horizontal LinearLayout of tab views built in code) whose tabs switch
 * the selection on a tap, tell the listeners, and show an unread number badge.
 */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public class PagerBottomTabLayout extends LinearLayout {

    /** Colour of the icon and text of a tab that is not selected. */
    private static final int NORMAL_COLOR = 0xFF888888;
    /** Colour of the number badge. */
    private static final int BADGE_COLOR = 0xFFE53935;

    public PagerBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Starts a new set of tabs; its build() replaces the current ones. */
    public TabStripBuild builder() {
        return new TabStripBuild(this);
    }

    /** One tab as the builder collects it. */
    static class TabItem {
        final Drawable icon;
        final String text;
        final int checkedColor;

        TabItem(Drawable icon, String text, int checkedColor) {
            this.icon = icon;
            this.text = text;
            this.checkedColor = checkedColor;
        }
    }

    Controller setTabItems(List<TabItem> items) {
        removeAllViews();
        TabController controller = new TabController();
        for (int i = 0; i < items.size(); i++) {
            TabView tab = new TabView(getContext(), items.get(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onTabClick(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            controller.mTabs.add(tab);
        }
        if (!controller.mTabs.isEmpty()) {
            controller.mSelected = 0;
            controller.mTabs.get(0).setChecked(true);
        }
        return controller;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static class TabController implements Controller {
        final List<TabView> mTabs = new ArrayList<>();
        final List<OnTabItemSelectListener> mListeners = new ArrayList<>();
        int mSelected = -1;

        void onTabClick(int index) {
            if (index == mSelected) {
                for (OnTabItemSelectListener listener : new ArrayList<>(mListeners)) {
                    listener.onRepeatClick(index, mSelected);
                }
            } else {
                setSelect(index);
            }
        }

        @Override
        public void setSelect(int index) {
            if (index < 0 || index >= mTabs.size() || index == mSelected) {
                return;
            }
            Integer old = mSelected < 0 ? null : mSelected;
            if (mSelected >= 0) {
                mTabs.get(mSelected).setChecked(false);
            }
            mSelected = index;
            mTabs.get(index).setChecked(true);
            for (OnTabItemSelectListener listener : new ArrayList<>(mListeners)) {
                listener.onSelected(index, old);
            }
        }

        @Override
        public void setMessageNumber(int index, int number) {
            if (index >= 0 && index < mTabs.size()) {
                mTabs.get(index).setMessageNumber(number);
            }
        }

        @Override
        public void addTabItemClickListener(OnTabItemSelectListener listener) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /** A tab: its icon with a number badge at the top right, and its text below. */
    private class TabView extends LinearLayout {
        private final TabItem mItem;
        private final ImageView mIcon;
        private final TextView mText;
        private final TextView mBadge;

        TabView(Context context, TabItem item) {
            super(context);
            mItem = item;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setClickable(true);

            FrameLayout iconFrame = new FrameLayout(context);
            mIcon = new ImageView(context);
            if (item.icon != null) {
                mIcon.setImageDrawable(item.icon.mutate());
            }
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER);
            iconParams.setMargins(dp(8), dp(4), dp(8), 0);
            iconFrame.addView(mIcon, iconParams);

            mBadge = new TextView(context);
            mBadge.setTextColor(Color.WHITE);
            mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            mBadge.setGravity(Gravity.CENTER);
            mBadge.setMinWidth(dp(16));
            mBadge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(BADGE_COLOR);
            badgeBg.setCornerRadius(dp(8));
            mBadge.setBackground(badgeBg);
            mBadge.setVisibility(GONE);
            iconFrame.addView(mBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
                    Gravity.TOP | Gravity.END));
            addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            mText = new TextView(context);
            mText.setText(item.text);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mText.setGravity(Gravity.CENTER);
            mText.setSingleLine(true);
            addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            setChecked(false);
        }

        void setChecked(boolean checked) {
            setSelected(checked);
            int color = checked ? mItem.checkedColor : NORMAL_COLOR;
            mText.setTextColor(color);
            if (mIcon.getDrawable() != null) {
                mIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        void setMessageNumber(int number) {
            if (number <= 0) {
                mBadge.setText("");
                mBadge.setVisibility(GONE);
            } else {
                mBadge.setText(number > 99 ? "99+" : String.valueOf(number));
                mBadge.setVisibility(VISIBLE);
            }
        }
    }
}
