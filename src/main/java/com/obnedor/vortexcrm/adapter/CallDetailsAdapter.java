/*
 * Turns a list of maps into two-column rows, reading the field name and value under the keys
 * CallDetails defines. The list is held by reference, not copied, so changes to it show once the
 * adapter is told its data changed.
 */
package com.obnedor.vortexcrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.vortexcrm.CallDetails;
import com.obnedor.vortexcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

// Name/value rows of the call summary shown by CallDetails
public class CallDetailsAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public CallDetailsAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        super();
        data = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the whole row map for the position, not just one of its values.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has both texts overwritten below, so no old value survives. Inflating
        // against the parent with false keeps the parent's layout params without adding the row to
        // it twice.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.calldetails_row, parent, false);
        HashMap<String, String> row = data.get(position);
        ((TextView) convertView.findViewById(R.id.tvFieldName)).setText(row.get(CallDetails.KEY_FIELD_NAME));
        ((TextView) convertView.findViewById(R.id.tvFieldValue)).setText(row.get(CallDetails.KEY_FIELD_VALUE));
        return convertView;
    }
}
