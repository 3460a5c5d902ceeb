/*
 * Connects ShapeAllActivity's four view fields to views found by ID under a source view, and
 * routes search-button clicks through a debouncing listener to click(). Each lookup is required,
 * so a layout missing one of these IDs fails during construction. unbind clears the fields and the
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

public class ShapeAllActivity_ViewBinding implements Unbinder {
  private ShapeAllActivity target;

  /**
   * Holds the search button so unbind can remove its click listener.
   */
  private View view7f0900b5;

  public ShapeAllActivity_ViewBinding(ShapeAllActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ShapeAllActivity_ViewBinding(final ShapeAllActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    view7f0900b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ShapeAllActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_editKey = null;
    target.m_btnSearch = null;

    view7f0900b5.setOnClickListener(null);
    view7f0900b5 = null;
  }
}
