/*
 * Binds the activity's recycler view, refresh layout, key field and search button from the given
 * root view, failing if any of them is missing, and sends search-button clicks through a
 * debouncing listener to click. The one-argument constructor uses the window's decor view as the
 * root. unbind nulls the fields and clears the click listener, and may run only once.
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

public class ShapeAllListActivity_ViewBinding implements Unbinder {
  private ShapeAllListActivity target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View btnSearchView;

  public ShapeAllListActivity_ViewBinding(ShapeAllListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShapeAllListActivity_ViewBinding(final ShapeAllListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShapeAllListActivity target = this.target;
    // target doubles as the bound flag; null means unbind has already run, so a second call
    // throws.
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
