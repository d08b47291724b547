/*
 * A fragment with no behaviour of its own: onCreateView returns the base Fragment result, which is
 * null, so it shows no view.
 */
package com.obnedor.vortexcrm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Partsused extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
