/*
 * Turns a list of NavEntity into rows of item_limm_dialog and sets each row's single TextView to
 * the entity's title. A recycled row view is reused instead of being inflated again.
 */
package com.syvalio.qd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.entity.NavEntity;

import java.util.List;

/**
 * The option list of the DialogPlus shown on a long-pressed org row: one title (a string resource)
 * per row.
 */
public class LimmDialogAdapter extends BaseAdapter {
    private Context mContext;
    private List<NavEntity> mList;

    public LimmDialogAdapter(Context context, List<NavEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public NavEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay valid only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_limm_dialog, parent, false);
        }
        TextView title = convertView.findViewById(R.id.tv_limm_title);
        title.setText(getItem(position).getTitle());
        return convertView;
    }
}
