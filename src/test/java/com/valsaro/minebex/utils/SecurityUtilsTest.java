package com.valsaro.minebex.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Through the loaded stand-in of libcommon-jni: nothing is encoded or decoded. */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Test
    public void nativesHandBackTheirInput() {
        String encrypted = SecurityUtils.encryptDes("abc");
        assertEquals("abc", new String(Base64.decode(encrypted, Base64.DEFAULT)));
        assertEquals("abc", SecurityUtils.decryptDes(encrypted));
        assertEquals("616263", SecurityUtils.md5WithFlag("abc", true));
    }
}
