/*
 * Supplies the five action cells offered once at site: close call first, then follow-up,
 * attachment, signature and details, with icons matched by index.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 3: at site, ready to close
public class CallCloseAdapter extends CategoryGridAdapter {

    public String[] categoryContentCallClose;

    public CallCloseAdapter(Context context) {
        super(context, new String[]{"Close Call", "Follow Up", "Attach File", "Signature", "Call Details"},
                new int[]{R.drawable.grid_close, R.drawable.grid_followup, R.drawable.grid_attach, R.drawable.grid_signature, R.drawable.grid_details});
        categoryContentCallClose = labels;
    }
}
