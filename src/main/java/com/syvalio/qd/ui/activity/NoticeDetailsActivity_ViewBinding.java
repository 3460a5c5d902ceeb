package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

/**
 * Looks up seven required views under the given root and assigns them as typed views to the
 * activity's fields; unbind nulls the same fields. The one-argument constructor uses the window's
 * decor view as root, so the layout must already be set. unbind may run only once, because target
 * is nulled before the fields are cleared.
 */
public class NoticeDetailsActivity_ViewBinding implements Unbinder {
    private NoticeDetailsActivity target;

    public NoticeDetailsActivity_ViewBinding(NoticeDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NoticeDetailsActivity_ViewBinding(NoticeDetailsActivity target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is absent from the layout or the view is not of
        // the stated type.
        target.m_tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'm_tvName'", TextView.class);
        target.m_tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'm_tvDesc'", TextView.class);
        target.m_tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'm_tvMessage'", TextView.class);
        // The field m_tvDate is bound to the tv_time view.
        target.m_tvDate = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'm_tvDate'", TextView.class);
        target.m_tvSendName = Utils.findRequiredViewAsType(source, R.id.tv_send_name, "field 'm_tvSendName'", TextView.class);
        target.m_tvEndDate = Utils.findRequiredViewAsType(source, R.id.tv_end_date, "field 'm_tvEndDate'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        NoticeDetailsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind reach the guard.
        this.target = null;

        target.m_tvName = null;
        target.m_tvDesc = null;
        target.m_tvMessage = null;
        target.m_tvDate = null;
        target.m_tvSendName = null;
        target.m_tvEndDate = null;
        target.mRecyclerView = null;
    }
}
