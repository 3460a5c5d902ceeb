/*
 * A PopupWindow menu on the bg_pop background whose rows show a string-resource title and an
 * optional icon resource, drawn by a SlimAdapter into a RecyclerView. Callers add items with
 * addItem, then call notifyDataSetChanged, which hides the last row's divider, refreshes the
 * adapter and measures again. show and showOffset use the measured width to place the window at
 * the right screen edge just below the anchor. Row taps go to the optional OnItemClickListener and
 * dismiss the menu.
 */
package com.syvalio.qd.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.qd.R;
import com.selrivex.devkit.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class PopupMenu extends PopupWindow {
    private FrameLayout mRootView;
    private RecyclerView mRecyclerView;
    private SlimAdapter mAdapter;
    private List<PopItem> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public PopupMenu(Context context) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(0));
        mRootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_pop_menu, null);
        mRootView.setBackgroundResource(R.drawable.bg_pop);

        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = SlimAdapter.create().register(R.layout.item_pop_menu, new SlimInjector<PopItem>() {
            @Override public void onInject(final PopItem data, IViewInjector injector) {
                // Resource ids are never 0, so an iconResId of 0 marks a row without an icon and
                // GONE removes its space.
                if (data.iconResId == 0) {
                    injector.gone(R.id.iv_icon);
                } else {
                    injector.visible(R.id.iv_icon);
                    injector.image(R.id.iv_icon, data.iconResId);
                }
                injector.visibility(R.id.v_line, data.bottomLine ? View.VISIBLE : View.GONE);
                injector.text(R.id.tv_title, data.titleResId);

                injector.clicked(R.id.root, new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(data);
                        }
                        dismiss();
                    }
                });
            }
        }).attachTo(mRecyclerView);

        setContentView(mRootView);
        mAdapter.updateData(mItems);
        // Measures once here, so the position methods have a measured size even before
        // notifyDataSetChanged is ever called.
        getContentView().measure(0, 0);
    }

    public void addItem(PopItem popItem) {
        mItems.add(popItem);
    }

    public void notifyDataSetChanged() {
        if (mItems.size() > 0) {
            // Clears bottomLine on the caller's last PopItem, so no divider follows the final row.
            mItems.get(mItems.size() - 1).bottomLine = false;
        }
        mAdapter.notifyDataSetChanged();
        getContentView().measure(0/*View.MeasureSpec.UNSPECIFIED*/, 0/*View.MeasureSpec.UNSPECIFIED*/);
    }

    @Override public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {// Android 7.0兼容处理
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Fills from the anchor's visible bottom to the screen bottom: a 2000 px screen with
            // the anchor ending at 300 gives 1700, and this fixed height stays for later shows.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
            super.showAsDropDown(anchor, xoff, yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public int[] calculatePopWindowPos(final View anchorView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // Right-aligns the popup to the screen: a 1080 px screen and a 400 px measured width give
        // x 680; y is the anchor's bottom on screen.
        final int windowWidth = UIUtil.screenWidth - getContentView().getMeasuredWidth();
        windowPos[0] = windowWidth;
        windowPos[1] = anchorLoc[1] + anchorHeight;
        return windowPos;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void show(View anchorView) {
        final int[] pos = calculatePopWindowPos(anchorView);
        pos[0] -= UIUtil.dip2Px(8);
        pos[1] += UIUtil.dip2Px(8);
        // If dip2Px(8) returns 24, the example above draws the popup at x 656, 24 px below the
        // anchor's bottom.
        showAtLocation(anchorView, Gravity.TOP | Gravity.START, pos[0], pos[1]);
    }

    public void showOffset(View anchorView, int yOffset) {
        final int[] pos = calculatePopWindowPos(anchorView);
        pos[0] -= UIUtil.dip2Px(8);
        pos[1] += UIUtil.dip2Px(8);
        // yOffset is added after the 8dp shift; with TOP gravity, positive values move the popup
        // further down.
        showAtLocation(anchorView, Gravity.TOP | Gravity.START, pos[0], pos[1] + yOffset);
    }

    public interface OnItemClickListener {
        void onItemClick(PopItem popItem);
    }

    public static class PopItem {

        public int index;
        public int iconResId;
        public int titleResId;
        public boolean bottomLine;

        public PopItem(int index, int iconResId, int titleResId) {
            // The three-argument form leaves bottomLine false, so that row gets no divider.
            this(index, iconResId, titleResId, false);
        }

        public PopItem(int index, int iconResId, int titleResId, boolean bottomLine) {
            this.index = index;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.bottomLine = bottomLine;
        }
    }
}
