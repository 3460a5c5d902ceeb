/*
 * Wires ShapeOneActivity's views and its search-button click from a view tree, and undoes that on
 * unbind. The constructor looks up each required view by ID and stores it in the activity's
 * fields. unbind clears those fields and the click listener, and may run only once.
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

public class ShapeOneActivity_ViewBinding implements Unbinder {
  private ShapeOneActivity target;

  private View btnSearchView;

  /**
   * Binds against the activity window's decor view, so the activity's layout must already be set.
   */
  public ShapeOneActivity_ViewBinding(ShapeOneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShapeOneActivity_ViewBinding(final ShapeOneActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the ID is missing or the view has the wrong type, and the message names
    // the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    // One lookup serves both the m_btnSearch field and the click handler. The view is kept so the
    // listener can be detached later.
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    btnSearchView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    ShapeOneActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_editKey = null;
    target.m_btnSearch = null;

    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
