/*
 * Wires HistoryMessageActivity's RecyclerView field, the cancel-button click and the edit_key text
 * watcher to the activity; unbind clears the field and detaches both listeners.
 */
package com.syvalio.qd.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class HistoryMessageActivity_ViewBinding implements Unbinder {
  private HistoryMessageActivity target;

  private View cancelView;

  private View editKeyView;

  private TextWatcher editKeyTextWatcher;

  public HistoryMessageActivity_ViewBinding(HistoryMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HistoryMessageActivity_ViewBinding(final HistoryMessageActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // btn_cancel is a click target only, so it is kept in cancelView rather than assigned to a
    // field.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickBack'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_key, "method 'onSearchContentChanged'");
    editKeyView = view;
    // Only onTextChanged forwards to the activity, passing all four arguments; the other two
    // callbacks do nothing.
    editKeyTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchContentChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editKeyTextWatcher);
  }

  @Override
  public void unbind() {
    HistoryMessageActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    ((TextView) editKeyView).removeTextChangedListener(editKeyTextWatcher);
    editKeyTextWatcher = null;
    editKeyView = null;
  }
}
