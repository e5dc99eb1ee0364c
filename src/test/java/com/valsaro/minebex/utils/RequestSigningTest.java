package com.valsaro.minebex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two digests an API request is signed with: the HMAC-SHA1 of the _abr_ signature string and
 * the MD5 of the form body, both as uppercase hex (RFC 2202 and RFC 1321 vectors).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    @Test
    public void hmacAndBodyDigestAreStandardUppercaseHex() throws Exception {
        assertEquals("EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79",
                SecurityUtils.hmacSha1("what do ya want for nothing?", "Jefe"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityUtils.md5Hex("abc".getBytes("UTF-8")));
    }
}
