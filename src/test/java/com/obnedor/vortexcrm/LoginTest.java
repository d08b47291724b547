package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;

public class LoginTest extends ServerTestBase {
    @Test
    public void loginOpensHomeWithSession() {
        Intent home = login("ravi", "ravi@123");
        assertEquals(HomeTab.class.getName(), home.getComponent().getClassName());
        assertFalse(prefs().getString("GUID", "").isEmpty());
    }
}
