package com.syvalio.qd.ui.fragmento;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class Fragment2_ViewBinding implements Unbinder {
  private Fragment2 target;

  public Fragment2_ViewBinding(Fragment2 target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.section_rv, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * A second unbind throws; the first clears the fragment's recycler view field so it no longer
   * holds the view.
   */
  @Override
  public void unbind() {
    Fragment2 target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
  }
}
