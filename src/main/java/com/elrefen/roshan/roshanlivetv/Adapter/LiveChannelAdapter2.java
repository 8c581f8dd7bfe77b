/*
 * Shows live channels as plain text rows in a BaseAdapter, inflating a row only when no recycled
 * view is given and setting just the channel name on each bind.
 */
package com.elrefen.roshan.roshanlivetv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.an.customfontview.CustomTextView;
import com.elrefen.roshan.roshanlivetv.R;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;

import java.util.ArrayList;

public class LiveChannelAdapter2 extends BaseAdapter {
    Context context;
    ArrayList<LiveChannels> Live;
    int layoutResId;


    public LiveChannelAdapter2(Context context, ArrayList<LiveChannels> live, int layoutResId) {
        super();
        this.context = context;
        this.Live = live;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return this.Live.size();
    }

    @Override
    public Object getItem(int i) {
        return this.Live.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item IDs are list positions, so they change whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        final LiveChannels liveChannels = this.Live.get(i);
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder.name = convertView.findViewById(R.id.name);
            // The 10-pixel padding is applied once, when the row is inflated; recycled rows
            // already carry it, so only the text is reset below.
            holder.name.setPadding(10, 10, 10, 10);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(liveChannels.getName());
        return convertView;
    }

    class Holder {
        CustomTextView name;
    }
}
