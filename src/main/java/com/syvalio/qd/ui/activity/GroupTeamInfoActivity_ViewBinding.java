/*
 * Binds GroupTeamInfoActivity's annotated view fields from its layout and attaches the history-row
 * click handler; unbind clears the fields and detaches that handler.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class GroupTeamInfoActivity_ViewBinding implements Unbinder {
  private GroupTeamInfoActivity target;

  private View findMessageView;

  public GroupTeamInfoActivity_ViewBinding(GroupTeamInfoActivity target) {
    // With no root view given, views are looked up from the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public GroupTeamInfoActivity_ViewBinding(final GroupTeamInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.m_tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'm_tvName'", AppCompatTextView.class);
    target.m_tvNote = Utils.findRequiredViewAsType(source, R.id.tv_team_note, "field 'm_tvNote'", AppCompatTextView.class);
    target.mRelativeTeamMsg = Utils.findRequiredViewAsType(source, R.id.rl_team_msg, "field 'mRelativeTeamMsg'", RelativeLayout.class);
    // rl_find_message is both a field and a click target, so the view is kept in findMessageView
    // for unbind to detach.
    view = Utils.findRequiredView(source, R.id.rl_find_message, "field 'mRelativeFindMsg' and method 'onClickHistoryMessage'");
    target.mRelativeFindMsg = Utils.castView(view, R.id.rl_find_message, "field 'mRelativeFindMsg'", RelativeLayout.class);
    findMessageView = view;
    // ButterKnife's debouncing listener drops a second click that arrives right after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHistoryMessage();
      }
    });
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    GroupTeamInfoActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.m_tvName = null;
    target.m_tvNote = null;
    target.mRelativeTeamMsg = null;
    target.mRelativeFindMsg = null;
    target.mNestedScrollView = null;

    findMessageView.setOnClickListener(null);
    findMessageView = null;
  }
}
