/*
 * A dialog pinned to the bottom of the window that shows four text items. Each item's clicks go to
 * the matching method of an optional listener. The listener is read at click time, so clicks
 * before setClickListener, or after it is set to null, do nothing. Text colour can be set only for
 * the first three items.
 */
package me.selnotec.imaging.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import me.selnotec.imaging.R;

public class BottomAnimDialog extends Dialog {
    private final Context mContext;
    private BottonAnimDialogListener mListener;
    private TextView mTvItem1;
    private TextView mTvItem2;
    private TextView mTvItem3;
    private TextView mTvItem4;

    public BottomAnimDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's layout_* attributes are not applied.
        View content = inflater.inflate(R.layout.bottom_anim_dialog_layout, null);
        Window window = getWindow();
        if (null != window) {
            // The window can be null, so gravity is set only when it exists.
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(window.getAttributes());
        }
        mTvItem1 = (TextView) content.findViewById(R.id.tv_item1);
        mTvItem2 = (TextView) content.findViewById(R.id.tv_item2);
        mTvItem3 = (TextView) content.findViewById(R.id.tv_item3);
        mTvItem4 = (TextView) content.findViewById(R.id.tv_item4);
        // Each item gets its own instance of clickListener, but they behave the same because
        // dispatch is by view id.
        mTvItem1.setOnClickListener(new clickListener());
        mTvItem2.setOnClickListener(new clickListener());
        mTvItem3.setOnClickListener(new clickListener());
        mTvItem4.setOnClickListener(new clickListener());
        // The content is set after the item lookups, which search the inflated view directly
        // rather than the window.
        setContentView(content);
        setData();
    }

    private void setData() {

    }

    /**
     * setTextColor expects a packed ARGB colour value, so a colour resource id must be resolved to
     * a colour first.
     */
    public void setItem1TextColor(int colorID) {
        if (null != mTvItem1) {
            mTvItem1.setTextColor(colorID);
        }
    }

    public void setItem2TextColor(int colorID) {
        if (null != mTvItem2) {
            mTvItem2.setTextColor(colorID);
        }
    }

    public void setItem3TextColor(int colorID) {
        if (null != mTvItem3) {
            mTvItem3.setTextColor(colorID);
        }
    }

    public void setClickListener(BottonAnimDialogListener listener) {
        mListener = listener;
    }

    public interface BottonAnimDialogListener {
        void onItem1Listener();

        void onItem2Listener();

        void onItem3Listener();

        void onItem4Listener();
    }

    private class clickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The id is compared with the four item ids in order, and the first match calls its
            // listener method.
            int id = v.getId();
            if (id == R.id.tv_item1) {
                if (null != mListener) {
                    mListener.onItem1Listener();
                }
            } else if (id == R.id.tv_item2) {
                if (null != mListener) {
                    mListener.onItem2Listener();
                }
            } else if (id == R.id.tv_item3) {
                if (null != mListener) {
                    mListener.onItem3Listener();
                }
            } else if (id == R.id.tv_item4) {
                if (null != mListener) {
                    mListener.onItem4Listener();
                }
            }
        }
    }
}
