/*
 * Binds a list of PoiItem to two-line rows, reusing recycled row views and caching their TextViews
 * in a tag holder so findViewById runs only when a row is first inflated.
 */
package com.calrerex.amaplocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 附近地点列表：每行显示名称和地址。直接包装调用方的列表，
 * 调用方改完列表后调用 notifyDataSetChanged()。
 */
public class PoiAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Held by reference, so the adapter reads whatever the caller has changed in this list.
     */
    private final List<PoiItem> mList;

    public PoiAdapter(Context context, List<PoiItem> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; parent is still passed
            // so the row's layout params are resolved.
            convertView = mInflater.inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder();
            holder.m_tvTitle = (TextView) convertView.findViewById(R.id.tv_poi_title);
            holder.m_tvAddress = (TextView) convertView.findViewById(R.id.tv_poi_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PoiItem poiItem = mList.get(position);
        holder.m_tvTitle.setText(poiItem.getTitle());
        holder.m_tvAddress.setText(poiItem.getSnippet());
        return convertView;
    }

    private static class ViewHolder {
        TextView m_tvTitle;
        TextView m_tvAddress;
    }
}
