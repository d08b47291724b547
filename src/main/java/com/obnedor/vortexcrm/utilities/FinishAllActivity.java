package com.obnedor.vortexcrm.utilities;

import android.app.Activity;

import java.util.Vector;

// Open screens, so that login and logout can finish them all
public class FinishAllActivity {
    public static Vector<Activity> finishActivity = new Vector<Activity>();
    public static Vector<Activity> finishTabActivity = new Vector<Activity>();
}
