package com.valsaro.inputmethod.input.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeCodecTest {
    @Test
    public void panelModeDropsMethodAndLayout() {
        assertEquals(0x12, ModeCodec.packMode(1, 2, 0));
        assertEquals(0x700, ModeCodec.packMode(1, 2, 7));
        assertTrue(ModeCodec.hasNoSubMode(ModeCodec.packMode(1, 2, 0)));
        assertFalse(ModeCodec.hasNoSubMode(ModeCodec.packMode(1, 2, 7)));
    }
}
