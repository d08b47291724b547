/*
 * Feeds a list of string maps, one per travel claim entry, to a list view: each row shows the
 * expense type, travel type and amount, plus a remove icon that is hidden when the entry's
 * mSameengineer value is "Yes".
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.vortexcrm.R;
import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TravelClaimAdapter extends BaseAdapter  {
	
	private ArrayList<HashMap<String, String>> data;
	private Context mContext;
	/**
	 * Static, so all adapter instances share one inflater, and each constructor replaces it.
	 */
	private static LayoutInflater inflater=null;
	DatabaseHelper dbHelper;
	public TravelClaimAdapter(Context mContext,ArrayList<HashMap<String, String>> myList)
	{
		super();
		this.mContext = mContext;
		data=myList;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry's map; to get the map, index the list given to the
		// constructor.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: only a null convertView is inflated, so each field below must be set
		// on every call.
		if(convertView==null)
			convertView = inflater.inflate(R.layout.travel_claim_new_row, null);
		
		dbHelper = new DatabaseHelper(mContext, 
				"vortex_crm_db", null, 64);
		
		dbHelper.getWritableDatabase();
		dbHelper.close();
			
			TextView tvExpenseType = (TextView)convertView.findViewById(R.id.tvExpenseType); 
			TextView tvTravelType = (TextView)convertView.findViewById(R.id.tvTravelType);
			TextView tvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
			ImageView ivDeleteTravel=(ImageView)convertView.findViewById(R.id.ivRemoveTravel);
			HashMap<String, String> travel = new HashMap<String, String>();
			travel = data.get(position);		
			// Setting all values in listview
			tvExpenseType.setText(travel.get("mExpenseType"));
			tvTravelType.setText(travel.get("mTravelType"));
			tvAmount.setText(travel.get("mAmount"));
			String mSameengineer=travel.get("mSameengineer");
			// Both branches are needed because a reused row keeps its old visibility; a row that
			// hid the icon would otherwise leave it hidden for whichever entry reuses that row
			// next.
			if(mSameengineer.equals("Yes"))
			{
				ivDeleteTravel.setVisibility(View.GONE);
				
			}
			else
			{
				ivDeleteTravel.setVisibility(View.VISIBLE);
			}
			
		return convertView;
	}
}
