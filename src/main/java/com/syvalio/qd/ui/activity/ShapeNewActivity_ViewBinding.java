/*
 * Binds the activity's four views by ID and routes search button clicks to its click method,
 * failing at binding time if a required view is missing from the layout. The one-argument
 * constructor binds against the window's decor view. unbind clears the fields and the click
 * listener, and a second call throws IllegalStateException.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syvalio.qd.R;

public class ShapeNewActivity_ViewBinding implements Unbinder {
    private ShapeNewActivity target;

    private View btnSearchView;

    public ShapeNewActivity_ViewBinding(ShapeNewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ShapeNewActivity_ViewBinding(final ShapeNewActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
        View view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
        target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
        // The button view is kept so that unbind can detach its listener after the target's field
        // has been cleared.
        btnSearchView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before they reach click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ShapeNewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so any later unbind call hits the exception above.
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.m_editKey = null;
        target.m_btnSearch = null;

        btnSearchView.setOnClickListener(null);
        btnSearchView = null;
    }
}
