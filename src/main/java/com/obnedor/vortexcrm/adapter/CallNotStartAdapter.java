package com.obnedor.vortexcrm.adapter;

import android.content.Context;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 6: no visit step open, follow-up and attachments only
public class CallNotStartAdapter extends CategoryGridAdapter {

    public String[] categoryContentCallNotStart;

    public CallNotStartAdapter(Context context) {
        super(context, new String[]{"Follow Up", "Attach File", "Signature", "Call Details"},
                new int[]{R.drawable.grid_followup, R.drawable.grid_attach, R.drawable.grid_signature, R.drawable.grid_details});
        categoryContentCallNotStart = labels;
    }
}
