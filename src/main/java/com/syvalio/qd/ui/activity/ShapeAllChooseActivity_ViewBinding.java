/*
 * Wires ShapeAllChooseActivity's view fields to its layout and routes search-button taps to its
 * click method. The one-argument constructor binds against the window's decor view, and unbind
 * clears every bound field and the button listener.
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

public class ShapeAllChooseActivity_ViewBinding implements Unbinder {
  private ShapeAllChooseActivity target;

  private View viewBtnSearch;

  public ShapeAllChooseActivity_ViewBinding(ShapeAllChooseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShapeAllChooseActivity_ViewBinding(final ShapeAllChooseActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is absent or the view has another
    // type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    viewBtnSearch = view;
    // The debouncing listener drops rapid repeat taps before they reach click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShapeAllChooseActivity target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_editKey = null;
    target.m_btnSearch = null;

    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
  }
}
