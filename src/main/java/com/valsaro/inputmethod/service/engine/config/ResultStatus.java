package com.valsaro.inputmethod.service.engine.config;

/**
 * The state of the cloud request behind a result ({@link EngineState#cloudStatus}).
 */
public final class ResultStatus {
    public static final int DEFAULT = 0;
    public static final int REQUESTING = 1;
    public static final int SUCCESS = 2;
    public static final int NO_NEW_RESULT = 3;
    public static final int CANCELED = 4;
    public static final int ERROR = 5;

    private ResultStatus() {
    }
}
