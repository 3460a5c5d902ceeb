/*
 * Looks up the fragment's section_rv recycler view in the given view and assigns it; unbind clears
 * that field and throws IllegalStateException when called a second time.
 */
package com.syvalio.qd.ui.fragmento;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class ContactGroupFragment_ViewBinding implements Unbinder {
  private ContactGroupFragment target;

  public ContactGroupFragment_ViewBinding(ContactGroupFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.section_rv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactGroupFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
  }
}
