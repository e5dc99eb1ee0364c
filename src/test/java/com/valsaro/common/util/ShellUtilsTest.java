package com.valsaro.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** ShellUtils runs a command line through sh and returns its standard output lines. */
public class ShellUtilsTest {

    /** More output than a pipe holds, on standard output or standard error, still comes back. */
    @Test(timeout = 30000)
    public void longOutputReturns() {
        List<String> lines = ShellUtils.exec("seq 1 30000");
        assertEquals(30000, lines.size());
        assertEquals("30000", lines.get(29999));
        assertEquals(Arrays.asList("done"), ShellUtils.exec("seq 1 30000 >&2; echo done"));
    }
}
