/*
 * Binds each nearby-ATM map to a row, reading the ATM id, bank, status and distance under the key
 * constants of FindNearbyATM. The list is held by reference and its size is read on each getCount
 * call, so edits to it appear on the next refresh.
 */
package com.obnedor.vortexcrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.vortexcrm.FindNearbyATM;
import com.obnedor.vortexcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

// One row per nearby ATM: ATM id, bank, status and distance
public class FindNearbyATMAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public FindNearbyATMAdapter(Activity activity, ArrayList<HashMap<String, String>> myList) {
		super();
		data = myList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the ATM map, so the row data has to come from
		// the list rather than from here.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in full below, and the four views are looked up again on every
		// call because no view holder is kept.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.find_nearby_atm_row, null);

		TextView tvATMID = (TextView) convertView.findViewById(R.id.tvATMID);
		TextView tvBank = (TextView) convertView.findViewById(R.id.tvBank);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
		TextView tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
		HashMap<String, String> atm = data.get(position);
		tvATMID.setText(atm.get(FindNearbyATM.KEY_ATMID));
		tvBank.setText(atm.get(FindNearbyATM.KEY_BANK));
		tvStatus.setText(atm.get(FindNearbyATM.KEY_STATUS));
		tvDistance.setText(atm.get(FindNearbyATM.KEY_ATM_DISTANCE));
		return convertView;
	}
}
