/*
 * Binds ProfileFragment's RecyclerView, avatar and two text fields to layout views by id, and
 * routes taps on the avatar and the header area to headImgClick; unbind reverses all of it.
 */
package com.syvalio.qd.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class ProfileFragment_ViewBinding implements Unbinder {

    private ProfileFragment target;
    private View ivHeaderView;
    private View headAreaView;

    public ProfileFragment_ViewBinding(ProfileFragment target, View view) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view,
                "field 'mRecyclerView'", RecyclerView.class);

        // iv_header serves both as the m_ivHeader field and as a click source, so it is looked up
        // once and then cast.
        View iv_header = Utils.findRequiredView(view, R.id.iv_header, "field 'm_ivHeader' " +
                "and method 'headImgClick'");

        target.m_ivHeader = Utils.castView(iv_header, R.id.iv_header, "field 'm_ivHeader'", ImageView.class);
        ivHeaderView = iv_header;
        // Butter Knife's DebouncingOnClickListener drops a click arriving right after one it has
        // just handled, which keeps a double tap from calling headImgClick twice.
        iv_header.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.headImgClick();
            }
        });

        target.m_tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'm_tvName'",
                TextView.class);

        target.m_tvAccount = Utils.findRequiredViewAsType(view, R.id.tv_account,
                "field 'm_tvAccount'", TextView.class);

        // head_area has no field; the view is kept only so unbind can remove its listener.
        View headArea = Utils.findRequiredView(view, R.id.head_area,
                "method 'headImgClick'");
        headAreaView = headArea;
        headArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.headImgClick();
            }
        });

    }

    @Override
    public void unbind() {
        ProfileFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mRecyclerView = null;
        target.m_ivHeader = null;
        target.m_tvName = null;
        target.m_tvAccount = null;

        // Listeners are removed before the view references are dropped; a second unbind throws
        // before it gets here.
        ivHeaderView.setOnClickListener(null);
        ivHeaderView = null;
        headAreaView.setOnClickListener(null);
        headAreaView = null;

    }
}
