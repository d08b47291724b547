package com.obnedor.vortexcrm;

/**
 * Step 1 of an installation call close: CallCloseInfo for NewCallClose_Activity. Its host
 * implements the inherited NewCallCloseInfo.CallCloseInfoCallback and NewCallCloseInfo.CallCloseBack.
 */
public class NewCallCloseInfo extends CallCloseInfo {

    @Override
    protected String spareFlag() {
        return NewCallClose_Activity.msparecall;
    }
}
