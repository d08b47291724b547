/*
 * Supplies the four action cells of dialog 1 (accept, reject, reached site and details), with each
 * icon at the same index as its label.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 1
public class CallAcceptedAdapter extends CategoryGridAdapter {

    public String[] categoryContentCallAccept;

    public CallAcceptedAdapter(Context context) {
        super(context, new String[]{"Accept Call", "Reject Call", "Reached Site", "Call Details"},
                new int[]{R.drawable.grid_accept, R.drawable.grid_reject, R.drawable.grid_reached, R.drawable.grid_details});
        categoryContentCallAccept = labels;
    }
}
