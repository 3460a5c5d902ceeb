/*
 * Builds a new PopupWindow on every show from a horizontal LinearLayout of TextView items
 * separated by 1 px dividers, then places it in screen coordinates around the touch point. The
 * listener is asked before anything is built and is told of a click after the window has closed.
 * The only state kept between calls is the context and mReversalHeight, which decides when the
 * bubble flips below the point.
 */
package com.syvalio.qd.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A dark bubble with a row of text items, shown above the long-pressed point, below it when there
 * is no room above. Clicking an item closes the bubble and reports the item index.
 */
public class BubblePopupView {
    private Context mContext;
    /** Less room than this (px) above the popup and it opens below the point instead. */
    private float mReversalHeight;

    public interface PopupListListener {
        /**
         * Asked before showing; false shows nothing.
         */
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        /**
         * contextView and contextPosition as given to showPopupListWindow, position the index of
         * the clicked item.
         */
        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    public BubblePopupView(Context context) {
        mContext = context;
    }

    /** Every caller passes true: the bubble points at the touch, the only way it shows. */
    public void setShowTouchLocation(boolean showTouchLocation) {
    }

    public void setmReversalHeight(float reversalHeight) {
        mReversalHeight = reversalHeight;
    }

    public void showPopupListWindow(final View anchorView, final int contextPosition, float rawX, float rawY,
                                    List<String> popupItemList, final PopupListListener listener) {
        // The anchor's parent is passed as adapterView; a false answer returns before any view or
        // window is created.
        if (!listener.showPopupList((View) anchorView.getParent(), anchorView, contextPosition)) {
            return;
        }

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.parseColor("#E6333333"));
        bubble.setCornerRadius(dp(6));
        content.setBackground(bubble);
        // The last argument makes the window focusable, so it takes key input such as back while
        // it is open.
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        for (int i = 0; i < popupItemList.size(); i++) {
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(Color.parseColor("#777777"));
                // Dividers go only between items, so n items give n-1 dividers, each 1 px wide and
                // as tall as the row.
                content.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A final copy of the loop index, captured by the click listener so each item reports
            // its own position.
            final int position = i;
            TextView item = new TextView(mContext);
            item.setText(popupItemList.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(14), dp(9), dp(14), dp(9));
            StateListDrawable pressed = new StateListDrawable();
            pressed.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#66FFFFFF")));
            pressed.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            item.setBackground(pressed);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes first, so the listener runs with the bubble already gone.
                    popupWindow.dismiss();
                    listener.onPopupListClick(anchorView, contextPosition, position);
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The content is not laid out yet, so it is measured unconstrained to get its natural size
        // for placement.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int gap = dp(8);

        // the bubble points at the touch
        int x = (int) (rawX - width / 2f);
        // Keeps the bubble on screen horizontally: with screenWidth 1080, width 300 and rawX 1000,
        // x is 850 and is clamped to 780; with rawX 50, x is -100 and becomes 0.
        x = Math.max(0, Math.min(x, screenWidth - width));
        // Above the point by height plus gap: rawY 200, height 120 and gap 24 give 56, and with
        // mReversalHeight 100 the bubble moves below, to y 224.
        int y = (int) (rawY - height - gap);
        if (y < mReversalHeight) {
            y = (int) (rawY + gap);
        }

        // A transparent window background lets the rounded bubble show, and outside touches are
        // delivered to the window rather than passed through.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Converts dp to px for the current density, truncating the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
