package com.obnedor.vortexcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.vortexcrm.R;

// The cells of a call's action dialog: one label and icon a slot. NewPendingCalls compares a
// clicked label with the slots by reference, so each subclass hands out this same array.
public class CategoryGridAdapter extends BaseAdapter {

    protected final String[] labels;
    private final int[] icons;
    private LayoutInflater inflater;

    public CategoryGridAdapter(Context context, String[] labels, int[] icons) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.categorygrid_item, parent, false);
        ((ImageView) convertView.findViewById(R.id.gridIcon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.gridLabel)).setText(labels[position]);
        return convertView;
    }
}
