/*
 * Binds each saved spare map to a parts-used row, reading "mModule", "mDesc", "mQty" and
 * "mSerialno". A null list is treated as an empty one.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.vortexcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

// Rows of the parts-used list: module, description, quantity and serial of each saved spare
public class PartsUsedAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    // myList may be null (an empty list)
    public PartsUsedAdapter(Context mContext, ArrayList<HashMap<String, String>> myList) {
        data = myList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getItem or getView for a
        // position and the null is never dereferenced.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.partsused_row, parent, false);
        // A map lacking a key prints the label followed by "null"; for example, a spare without
        // "mQty" shows "Qty: null". Module and description are set with no label.
        HashMap<String, String> spare = data.get(position);
        ((TextView) convertView.findViewById(R.id.tvModule)).setText(spare.get("mModule"));
        ((TextView) convertView.findViewById(R.id.tvDesc)).setText(spare.get("mDesc"));
        ((TextView) convertView.findViewById(R.id.tvQty)).setText("Qty: " + spare.get("mQty"));
        ((TextView) convertView.findViewById(R.id.tvSerialNo)).setText("Serial No: " + spare.get("mSerialno"));
        return convertView;
    }
}
