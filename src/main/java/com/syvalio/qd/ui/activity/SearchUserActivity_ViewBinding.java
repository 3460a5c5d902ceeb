/*
 * Binds the recycler view, key field and search button of a SearchUserActivity. It sends the
 * field's editor actions to onSearchUser and the button's clicks to click. The two wired views are
 * kept in fields so that unbind can detach their listeners after nulling the activity's fields,
 * and unbind may run only once.
 */
package com.syvalio.qd.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class SearchUserActivity_ViewBinding implements Unbinder {
  private SearchUserActivity target;

  /**
   * Kept only so unbind can remove the editor action listener.
   */
  private View mEditKeyView;

  private View mBtnSearchView;

  @UiThread
  public SearchUserActivity_ViewBinding(SearchUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchUserActivity_ViewBinding(final SearchUserActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // Looked up as a plain View first because it serves both the field and the listener; castView
    // then checks that it is an AppCompatEditText.
    view = Utils.findRequiredView(source, R.id.edit_key, "field 'm_editKey' and method 'onSearchUser'");
    target.m_editKey = Utils.castView(view, R.id.edit_key, "field 'm_editKey'", AppCompatEditText.class);
    mEditKeyView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The listener returns whatever onSearchUser returns, so that value decides whether the
        // editor action is consumed.
        return target.onSearchUser(p0, p1, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'm_btnSearch' and method 'click'");
    target.m_btnSearch = Utils.castView(view, R.id.btn_search, "field 'm_btnSearch'", Button.class);
    mBtnSearchView = view;
    // DebouncingOnClickListener ignores clicks that arrive in rapid succession, so a burst of taps
    // reaches click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.m_editKey = null;
    target.m_btnSearch = null;

    ((TextView) mEditKeyView).setOnEditorActionListener(null);
    mEditKeyView = null;
    mBtnSearchView.setOnClickListener(null);
    // Both listeners are removed before the view references are dropped, so a stale view no longer
    // calls into the released activity.
    mBtnSearchView = null;
  }
}
