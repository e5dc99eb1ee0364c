/*
 * Singleton that forwards each report to a delegate set through setReporter; until a delegate is
 * set, reports are dropped.
 */
package com.valsaro.minebex.analyse;

public final class XLogReporter implements IXLogReporter {

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static XLogReporter instance = new XLogReporter();

    private IXLogReporter mReporter;

    private XLogReporter() {
    }

    public static XLogReporter getInstance() {
        return instance;
    }

    public final void setReporter(IXLogReporter reporter) {
        mReporter = reporter;
    }

    @Override
    public final void report(final String tag, final String message) {
        if (mReporter != null) {
            mReporter.report(tag, message);
        }
    }
}
