/*
 * Serves a list of row_spinerVoice items to a Spinner. It inflates row_filter_voice only when no
 * recycled view is offered, and it rebinds the icon and name every time.
 */
package com.zaldanor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner rows of a filter list: an icon (none when its id is 0) and a name.
 */
public class Dtataadapter_filterVoice extends BaseAdapter {
    private ArrayList<row_spinerVoice> data_info;
    public Context context;

    public Dtataadapter_filterVoice(Context context, ArrayList<row_spinerVoice> data_info) {
        this.context = context;
        this.data_info = data_info;
    }

    @Override
    public int getCount() {
        return data_info.size();
    }

    @Override
    public Object getItem(int position) {
        return data_info.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; the adapter has no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.row_filter_voice, parent, false);
        ImageView img = view.findViewById(R.id.row_filter_voice_img);
        int icon = data_info.get(position).getFilterIMG();
        // Visibility is set both ways because a recycled view may come from a row whose icon was
        // hidden.
        if (icon == 0) {
            img.setVisibility(View.GONE);
        } else {
            img.setImageResource(icon);
            img.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.row_filter_voice_name)).setText(data_info.get(position).getFilterName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The open list uses the same row view as the closed spinner.
        return getView(position, view, parent);
    }
}
