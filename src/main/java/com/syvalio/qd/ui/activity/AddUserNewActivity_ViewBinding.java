/*
 * Wires AddUserNewActivity's annotated fields to views found under a root view, and sends search
 * button taps to target.click. unbind undoes both. The one-argument constructor uses the window's
 * decor view as that root.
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

public class AddUserNewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs, so a second unbind throws IllegalStateException.
   */
  private AddUserNewActivity target;

  private View btnSearchView;

  public AddUserNewActivity_ViewBinding(AddUserNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddUserNewActivity_ViewBinding(final AddUserNewActivity target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted field name in its message if the id is missing or the view has another
    // type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_editKey = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    // Kept so unbind can remove the click listener later.
    btnSearchView = view;
    // ButterKnife's debouncing listener drops a repeat tap that comes straight after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddUserNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeat call fails at the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_editKey = null;
    target.m_btnSearch = null;

    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
