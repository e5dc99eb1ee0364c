package com.valsaro.inputmethod.analyse.device;

import com.minebex.common.analyse.component.SessionInfo;

public final class NoopAnalyseSink implements SessionInfo {
}
