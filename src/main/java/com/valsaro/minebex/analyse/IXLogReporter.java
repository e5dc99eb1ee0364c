package com.valsaro.minebex.analyse;

/**
 * A sink for diagnostic log lines.
 */
public interface IXLogReporter {

    void report(String tag, String message);
}
