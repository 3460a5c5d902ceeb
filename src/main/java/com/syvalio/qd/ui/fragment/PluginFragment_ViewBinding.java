/*
 * Connects PluginFragment's RecyclerView and SmartRefreshLayout fields to the views with matching
 * ids in a layout, and clears them again in unbind.
 */
package com.syvalio.qd.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syvalio.qd.R;

public class PluginFragment_ViewBinding implements Unbinder {

    private PluginFragment target;


    public PluginFragment_ViewBinding(PluginFragment target, View view) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view,
                "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(view, R.id.refreshLayout,
                "field 'mRefreshLayout'", SmartRefreshLayout.class);

    }

    @Override
    public void unbind() {
        PluginFragment target = this.target;
        // The target reference is dropped on the first unbind, so a second call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
    }
}
