/*
 * Assigns CollectListTypeActivity's annotated view fields and its search-button handler from views
 * found in a layout, and clears them again on unbind. The one-argument constructor uses the
 * activity's decor view as the root. Every lookup is required, so a missing id or a view of the
 * wrong type throws, with the field name in the message.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class CollectListTypeActivity_ViewBinding implements Unbinder {
  private CollectListTypeActivity target;

  private View btnSureView;

  public CollectListTypeActivity_ViewBinding(CollectListTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CollectListTypeActivity_ViewBinding(final CollectListTypeActivity target, View source) {
    this.target = target;

    // All fields are set here before the click listener is attached, so they are in place by the
    // time onClickBack can run.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.m_etSearch = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_etSearch'", AppCompatEditText.class);
    target.m_btnChoose = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'm_btnChoose'", TextView.class);
    target.mLinear = Utils.findRequiredViewAsType(source, R.id.linear_shape_more, "field 'mLinear'", LinearLayout.class);
    target.m_btnShape = Utils.findRequiredViewAsType(source, R.id.btn_shape, "field 'm_btnShape'", Button.class);
    target.m_btnDel = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'm_btnDel'", Button.class);
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'm_tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_sure, "method 'onClickBack'");
    btnSureView = view;
    // The debouncing listener drops rapid repeat clicks before it calls onClickBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    CollectListTypeActivity target = this.target;
    // unbind may run only once; a second call throws because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.m_etSearch = null;
    target.m_btnChoose = null;
    target.mLinear = null;
    target.m_btnShape = null;
    target.m_btnDel = null;
    target.m_tvTitle = null;

    // Removing the listener releases the anonymous listener's reference to the activity.
    btnSureView.setOnClickListener(null);
    btnSureView = null;
  }
}
