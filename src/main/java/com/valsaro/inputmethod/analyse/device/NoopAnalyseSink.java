/*
 * Empty SessionInfo implementation, returned by AnalyseFactoryAdapter.getSessionInfo; it adds no
 * members.
 */
package com.valsaro.inputmethod.analyse.device;

import com.minebex.common.analyse.plugin.SessionInfo;

public final class NoopAnalyseSink implements SessionInfo {
}
