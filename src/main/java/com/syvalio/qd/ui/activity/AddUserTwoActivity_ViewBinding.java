/*
 * Connects AddUserTwoActivity to its layout by finding views by ID in a root view, assigning them
 * to its fields, and sending btn_search clicks to click(View). The one-argument constructor uses
 * the window's decor view as the root.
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

public class AddUserTwoActivity_ViewBinding implements Unbinder {
  private AddUserTwoActivity target;

  /**
   * Kept so that unbind can take the click listener off the same button.
   */
  private View view2131296437;

  public AddUserTwoActivity_ViewBinding(AddUserTwoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddUserTwoActivity_ViewBinding(final AddUserTwoActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    // A missing ID or a view of the wrong type throws an exception that names the field, so a
    // layout mismatch fails as soon as binding runs.
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    view2131296437 = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
    // double tap sends a single search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    AddUserTwoActivity target = this.target;
    // Runs once: it clears all four fields and the listener, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_editKey = null;
    target.m_btnSearch = null;

    view2131296437.setOnClickListener(null);
    view2131296437 = null;
  }
}
