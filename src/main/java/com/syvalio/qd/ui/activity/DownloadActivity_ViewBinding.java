/*
 * Assigns DownloadActivity's view fields from views in its layout and routes clicks on the
 * operation and delete views to onClientEvent, then clears all of it on unbind. The one-argument
 * constructor binds against the activity's decor view. Every lookup is required, so a missing id
 * or a view of the wrong type throws, with the field name in the message.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  private View tvOperationView;

  private View tvDeleteView;

  public DownloadActivity_ViewBinding(DownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DownloadActivity_ViewBinding(final DownloadActivity target, View source) {
    this.target = target;

    target.m_ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'm_ivIcon'", ImageView.class);
    target.m_tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'm_tvName'", TextView.class);
    target.m_tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'm_tvSize'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    View view;
    // This view is both a field and a click source, so it is looked up once, cast for the field
    // and kept in tvOperationView so it can be unbound.
    view = Utils.findRequiredView(source, R.id.tv_operation, "field 'm_tvOperation' and method 'onClientEvent'");
    target.m_tvOperation = Utils.castView(view, R.id.tv_operation, "field 'm_tvOperation'", TextView.class);
    tvOperationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so that onClientEvent can switch on its id; the
        // delete view below uses the same handler.
        target.onClientEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'm_tvDelete' and method 'onClientEvent'");
    target.m_tvDelete = Utils.castView(view, R.id.tv_delete, "field 'm_tvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClientEvent(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadActivity target = this.target;
    // A second unbind throws because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_ivIcon = null;
    target.m_tvName = null;
    target.m_tvSize = null;
    target.mProgressBar = null;
    target.m_tvOperation = null;
    target.m_tvDelete = null;

    // Detaching the listeners releases their references to the activity before the views are
    // dropped.
    tvOperationView.setOnClickListener(null);
    tvOperationView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
