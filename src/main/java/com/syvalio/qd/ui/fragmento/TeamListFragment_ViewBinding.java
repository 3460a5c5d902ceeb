/*
 * Binds TeamListFragment's mRecyclerView to the required section_rv view in the source view, and
 * unbind releases it. Butter Knife's findRequiredViewAsType fails if the view is absent.
 */
package com.syvalio.qd.ui.fragmento;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class TeamListFragment_ViewBinding implements Unbinder {
    private TeamListFragment target;

    public TeamListFragment_ViewBinding(TeamListFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.section_rv, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TeamListFragment target = this.target;
        // Clearing target before the field makes a second unbind throw instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
