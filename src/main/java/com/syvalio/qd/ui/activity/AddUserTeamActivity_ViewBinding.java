/*
 * Binds AddUserTeamActivity's annotated fields to their views and wires the search button to
 * click. The constructor looks the views up in the given source view, which defaults to the
 * window's decor view. unbind clears the fields and the listener, and it can run only once.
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

public class AddUserTeamActivity_ViewBinding implements Unbinder {
    private AddUserTeamActivity target;

    /**
     * Holds the search button so unbind can detach its listener.
     */
    private View view7f0900b5;

    public AddUserTeamActivity_ViewBinding(AddUserTeamActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddUserTeamActivity_ViewBinding(final AddUserTeamActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
        target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
        view7f0900b5 = view;
        // The debouncing listener filters rapid repeat taps before they reach click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.click(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        AddUserTeamActivity target = this.target;
        if (target == null) {
            // A second call throws because the target was already set to null by the first call.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.m_editKey = null;
        target.m_btnSearch = null;

        view7f0900b5.setOnClickListener(null);
        view7f0900b5 = null;
    }
}
