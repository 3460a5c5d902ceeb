/*
 * Binds FriendListFragment's mRecyclerView to the section_rv view of the given layout, failing at
 * construction if that view is absent or not a RecyclerView, and clears the field on unbind.
 */
package com.syvalio.qd.ui.fragmento;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class FriendListFragment_ViewBinding implements Unbinder {
    private FriendListFragment target;

    public FriendListFragment_ViewBinding(FriendListFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.section_rv, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FriendListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before resetting the field makes a second unbind call throw instead of
        // running again.
        this.target = null;

        target.mRecyclerView = null;
    }
}
