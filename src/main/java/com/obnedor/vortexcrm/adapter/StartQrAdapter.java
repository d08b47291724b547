package com.obnedor.vortexcrm.adapter;

import android.content.Context;

import com.obnedor.vortexcrm.R;

// Actions of action dialog 2: reached a QR site, start QR not yet scanned
public class StartQrAdapter extends CategoryGridAdapter {

    public String[] categoryContentQR;

    public StartQrAdapter(Context context) {
        super(context, new String[]{"Start QR", "Follow Up", "Attach File", "Signature", "Call Details"},
                new int[]{R.drawable.grid_startqr, R.drawable.grid_followup, R.drawable.grid_attach, R.drawable.grid_signature, R.drawable.grid_details});
        categoryContentQR = labels;
    }
}
