/*
 * Declares a single callback, doBack, for back-press handling.
 */
package com.obnedor.vortexcrm;

public interface OnBackPressedListener {
    public void doBack();
}
