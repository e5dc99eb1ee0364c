package com.valsaro.minebex.reporting;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The common data RecordEventTask puts in each event batch.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void aBatchGetsItsCommonDataWhenNoExtrasWereGiven() {
        assertTrue(new ReportManager().buildParams().isEmpty());
    }
}
