/*
 * Supplies the five action cells for a call whose visit has started but whose site is not yet
 * reached, each label paired with the icon at the same index.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 5: visit started, not yet at site
public class BeforeReachedAdapter extends CategoryGridAdapter {

    public String[] categoryContentBeforereached;

    public BeforeReachedAdapter(Context context) {
        super(context, new String[]{"Reached Site", "Follow Up", "Attach File", "Signature", "Call Details"},
                new int[]{R.drawable.grid_reached, R.drawable.grid_followup, R.drawable.grid_attach, R.drawable.grid_signature, R.drawable.grid_details});
        categoryContentBeforereached = labels;
    }
}
