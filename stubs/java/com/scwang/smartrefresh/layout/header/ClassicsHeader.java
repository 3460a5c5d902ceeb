/*
 * A small replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) for this build, with only the members
 * the app uses.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The plain header: one line of text that tells the pull state.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private final TextView mTitleText;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // This stub shows only the title text, while the library's ClassicsHeader also shows an
        // arrow, a progress image and the last update time.
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.DKGRAY);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onStateChanged(State.PULL_DOWN);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(State state) {
        switch (state) {
            case PULL_DOWN:
                mTitleText.setText("下拉可以刷新");
                break;
            case RELEASE_TO_REFRESH:
                mTitleText.setText("释放立即刷新");
                break;
            case REFRESHING:
                mTitleText.setText("正在刷新...");
                break;
            case FINISHED:
                mTitleText.setText("刷新完成");
                break;
        }
    }
}
