/*
 * Supplies the three action cells (accept, reject and details) for a call not yet accepted, with
 * labels and icons matched by index.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 4: call not yet accepted
public class BeforeStartAdapter extends CategoryGridAdapter {

    public String[] categoryContentBeforeStart;

    public BeforeStartAdapter(Context context) {
        super(context, new String[]{"Accept Call", "Reject Call", "Call Details"},
                new int[]{R.drawable.grid_accept, R.drawable.grid_reject, R.drawable.grid_details});
        categoryContentBeforeStart = labels;
    }
}
