/*
 * Base for router interceptors: it holds a Context, and subclasses report whether they are enabled
 * and which class they target.
 */
package com.minebex.router.interceptor;

import android.content.Context;

public abstract class Interceptor {

    public Context context;

    public Interceptor(Context context) {
        this.context = context;
    }

    public abstract boolean isEnabled();

    public abstract Class<?> getTargetClass();
}
