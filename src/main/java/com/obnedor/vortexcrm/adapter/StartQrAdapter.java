package com.obnedor.vortexcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 2: reached a QR site, start QR not yet scanned
// NewPendingCalls compares a clicked label with these slots by reference, so keep the order
public class StartQrAdapter extends BaseAdapter {

    public String[] categoryContentQR = {"Start QR", "Follow Up", "Attach File", "Signature", "Call Details"};
    int[] icons = {R.drawable.grid_startqr, R.drawable.grid_followup, R.drawable.grid_attach, R.drawable.grid_signature, R.drawable.grid_details};
    private LayoutInflater inflater;

    public StartQrAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryContentQR.length;
    }

    @Override
    public Object getItem(int position) {
        return categoryContentQR[position];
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
        ((TextView) convertView.findViewById(R.id.gridLabel)).setText(categoryContentQR[position]);
        return convertView;
    }
}
