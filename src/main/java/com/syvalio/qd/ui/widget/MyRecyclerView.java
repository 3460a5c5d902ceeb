package com.syvalio.qd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context) {
        super(context);
    }

    /**
     * MeasureSpec stores its mode in the top two bits, so the size is shifted right by 2 to fit.
     * All items get measured, so no rows are recycled.
     */
    @Override public void onMeasure(int widthSpec, int heightSpec) {
        // Measure with a very large height limit so every item is laid out
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
