/*
 * Robolectric checks of stored login data and of the wrong-password counter. Clearing the login
 * keeps the app id. The encryption flag is stored as text and read as a boolean that defaults to
 * false. Verification is required from the third counted failure until the count is reset.
 */
package com.meldanor.wi_phone.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void cleanLoginEndsAutoLoginButKeepsDeviceData() {
        DiskCacheHelper.setPhone("13800000001");
        DiskCacheHelper.setPassword("secret");
        DiskCacheHelper.setAppId("app-1");
        DiskCacheHelper.cleanLogin();
        assertEquals("", DiskCacheHelper.getPassword());
        assertEquals("", DiskCacheHelper.getPhone());
        assertEquals("app-1", DiskCacheHelper.getAppId());
    }

    @Test
    public void encryptionFlagIsReadBackAsBoolean() {
        assertFalse(DiskCacheHelper.getEncryptionFlag());
        DiskCacheHelper.setEncryptionFlag("true");
        assertTrue(DiskCacheHelper.getEncryptionFlag());
        DiskCacheHelper.setEncryptionFlag("false");
        assertFalse(DiskCacheHelper.getEncryptionFlag());
    }

    @Test
    public void verifyIsNeededFromTheThirdWrongPassword() {
        // Starts from zero, so the count does not depend on earlier calls in the same process.
        App.countClean();
        App.countUp();
        App.countUp();
        assertFalse(App.isNeedVerify());
        App.countUp();
        assertEquals(3, App.getErrorCount());
        assertTrue(App.isNeedVerify());
        App.countClean();
        assertFalse(App.isNeedVerify());
    }
}
