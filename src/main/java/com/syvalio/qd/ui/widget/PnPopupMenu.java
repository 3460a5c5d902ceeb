/*
 * A PopupWindow menu whose rows are PopItem titles drawn by a SlimAdapter into a RecyclerView on a
 * white background. Callers add items with addItem, then call notifyDataSetChanged, which hides
 * the last row's divider, refreshes the adapter and measures the content. The show methods place
 * the window from that measured size, so it must run first. Tapping a row passes its PopItem to
 * the optional OnItemClickListener and dismisses the menu.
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

public class PnPopupMenu extends PopupWindow {
    private FrameLayout mRootView;
    private RecyclerView mRecyclerView;
    private SlimAdapter mAdapter;
    /**
     * Handed to the adapter once in the constructor; addItem and clear change only this list.
     */
    private List<PopItem> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public PnPopupMenu(Context context) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);

        // Color 0 is fully transparent, so the white background set on the root view is what
        // shows.
        setBackgroundDrawable(new ColorDrawable(0));
        mRootView =
            (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_pn_pop, null);
        mRootView.setBackgroundResource(R.color.white_color);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = SlimAdapter.create()
            .register(R.layout.item_pn_pop, new SlimInjector<PopItem>() {
                @Override public void onInject(final PopItem data, IViewInjector injector) {
                    // Only bottomLine and title affect the row; the listener receives the whole
                    // PopItem, all its fields included.
                    injector.visibility(R.id.v_line, data.bottomLine ? View.VISIBLE : View.GONE);
                    injector.text(R.id.tv_title, data.title);
                    injector.clicked(R.id.root, new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(data);
                            }
                            dismiss();
                        }
                    });
                }
            })
            .attachTo(mRecyclerView);

        setContentView(mRootView);
        mAdapter.updateData(mItems);
    }

    public void addItem(PopItem popItem) {
        mItems.add(popItem);
    }

    public void notifyDataSetChanged() {
        if (mItems.size() > 0) {
            // Mutates the caller's last PopItem, so no divider follows the final row.
            mItems.get(mItems.size() - 1).bottomLine = false;
        }
        mAdapter.notifyDataSetChanged();
        // Both specs 0 mean UNSPECIFIED with no limit, so the content reports its natural size;
        // the constructor never measures, so the size read by the show methods stays 0 until this
        // runs.
        getContentView().measure(0/*View.MeasureSpec.UNSPECIFIED*/, 0/*View.MeasureSpec.UNSPECIFIED*/);
    }

    @Override public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {// Android 7.0兼容处理
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Fills from the anchor's visible bottom to the screen bottom: a 2000 px screen with
            // the anchor ending at 300 gives height 1700; this replaces WRAP_CONTENT for later
            // shows too.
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
        // Puts the popup flush with the right screen edge: with a 1080 px screen and a 400 px
        // measured width, x is 680; y is the anchor's bottom on screen.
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
        // Shifts 8dp left and 8dp in y. Under START | TOP gravity, showAtLocation reads y as a
        // distance down from the top edge.
        pos[0] -= UIUtil.dip2Px(8);
        pos[1] += UIUtil.dip2Px(8);
        // Continuing that example, if dip2Px(8) returns 24, the popup is drawn at x 656, 24 px
        // below the anchor's bottom.
        showAtLocation(anchorView, Gravity.START | Gravity.TOP, pos[0], pos[1]);
    }

    public void showUp(View anchorView) {
        final int anchorLoc[] = new int[2];

        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        int x = anchorLoc[0];
        // Sets the popup's bottom edge 4dp above the anchor's top; with NO_GRAVITY, x and y are
        // offsets from the screen's top-left.
        int y = anchorLoc[1] - getContentView().getMeasuredHeight() - UIUtil.dip2Px(4);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public void showUpAlignLeft(View anchorView) {
        final int anchorLoc[] = new int[2];

        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // Computes the same position as showUp, with the popup's left edge on the anchor's left
        // edge.
        int x = anchorLoc[0];
        int y = anchorLoc[1] - getContentView().getMeasuredHeight() - UIUtil.dip2Px(4);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public void showUpAlignRight(View anchorView) {
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        // Lines up the right edges: an anchor at x 500 and 200 wide with a 400 px popup gives x
        // 300, so both end at 700.
        int x = anchorLoc[0] - getContentView().getMeasuredWidth() + anchorView.getWidth();
        int y = anchorLoc[1] - getContentView().getMeasuredHeight() - UIUtil.dip2Px(4);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Does not refresh the adapter or re-measure; call notifyDataSetChanged after refilling.
     */
    public void clear() {
        mItems.clear();
    }

    public interface OnItemClickListener {
        void onItemClick(PopItem popItem);
    }

    /**
     * object has no constructor parameter and is set directly on the instance.
     */
    public static class PopItem {
        public int index;
        public String icon;
        public String title;
        public String url;
        public boolean bottomLine;
        public Object object;

        public PopItem(int index, String icon, String title, String url, boolean bottomLine) {
            this.index = index;
            this.icon = icon;
            this.title = title;
            this.url = url;
            this.bottomLine = bottomLine;
        }
    }
}
