package com.obnedor.vortexcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 4: call not yet accepted
// NewPendingCalls compares a clicked label with these slots by reference, so keep the order
public class BeforeStartAdapter extends BaseAdapter {

    public String[] categoryContentBeforeStart = {"Accept Call", "Reject Call", "Call Details"};
    int[] icons = {R.drawable.grid_accept, R.drawable.grid_reject, R.drawable.grid_details};
    private LayoutInflater inflater;

    public BeforeStartAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryContentBeforeStart.length;
    }

    @Override
    public Object getItem(int position) {
        return categoryContentBeforeStart[position];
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
        ((TextView) convertView.findViewById(R.id.gridLabel)).setText(categoryContentBeforeStart[position]);
        return convertView;
    }
}
