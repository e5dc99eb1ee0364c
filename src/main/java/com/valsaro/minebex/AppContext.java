package com.valsaro.minebex;

import android.app.Application;
import android.content.Context;

/**
 * Global holder for the application and its context
 */
public final class AppContext {

    public static Context context;

    public static Application application;

    /**
     * Returns null until application is assigned.
     */
    public static Application getApplication() {
        return application;
    }

}
