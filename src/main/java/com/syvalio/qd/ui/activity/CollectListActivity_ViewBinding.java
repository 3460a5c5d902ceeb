/*
 * Butter Knife view binding for CollectListActivity. The constructor looks up each required view
 * by id in the source view and assigns it to the activity's @BindView field. It then wires
 * btn_sure to onClickBack through a debouncing listener. unbind reverses this by nulling every
 * bound field and the click listener, and a second call throws because target is already cleared.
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

public class CollectListActivity_ViewBinding implements Unbinder {
  private CollectListActivity target;

  private View btnSure;

  /**
   * Uses the window's decor view as the source, so every id is looked up in the activity's
   * content.
   */
  public CollectListActivity_ViewBinding(CollectListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CollectListActivity_ViewBinding(final CollectListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field, when an id is missing or the view has
    // another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.m_tvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'm_tvPic'", TextView.class);
    target.m_tvTXT = Utils.findRequiredViewAsType(source, R.id.tv_txt, "field 'm_tvTXT'", TextView.class);
    target.m_tvVideo = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'm_tvVideo'", TextView.class);
    target.m_tvUrl = Utils.findRequiredViewAsType(source, R.id.tv_url, "field 'm_tvUrl'", TextView.class);
    target.m_tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'm_tvLocation'", TextView.class);
    target.m_tvFile = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'm_tvFile'", TextView.class);
    target.m_tvVoice = Utils.findRequiredViewAsType(source, R.id.tv_voice, "field 'm_tvVoice'", TextView.class);
    target.m_tvHtml = Utils.findRequiredViewAsType(source, R.id.tv_html, "field 'm_tvHtml'", TextView.class);
    target.m_etSearch = Utils.findRequiredViewAsType(source, R.id.edit_key, "field 'm_etSearch'", AppCompatEditText.class);
    target.mLinear = Utils.findRequiredViewAsType(source, R.id.linear_shape_more, "field 'mLinear'", LinearLayout.class);
    target.m_btnShape = Utils.findRequiredViewAsType(source, R.id.btn_shape, "field 'm_btnShape'", Button.class);
    target.m_btnDel = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'm_btnDel'", Button.class);
    target.m_btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'm_btnCancel'", TextView.class);
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'm_tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "method 'onClickBack'");
    // Kept so unbind can remove its listener.
    btnSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    CollectListActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.m_tvPic = null;
    target.m_tvTXT = null;
    target.m_tvVideo = null;
    target.m_tvUrl = null;
    target.m_tvLocation = null;
    target.m_tvFile = null;
    target.m_tvVoice = null;
    target.m_tvHtml = null;
    target.m_etSearch = null;
    target.mLinear = null;
    target.m_btnShape = null;
    target.m_btnDel = null;
    target.m_btnCancel = null;
    target.m_tvTitle = null;

    btnSure.setOnClickListener(null);
    btnSure = null;
  }
}
