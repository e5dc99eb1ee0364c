/*
 * Holds one process-wide pull-to-refresh setting. init creates it from a Builder, and getInstance
 * returns null until init has run. The constructor copies the builder's target class and timeout.
 * It also fetches a list of Providers by calling a static getConfigs method on a class looked up
 * by name.
 */
package com.handmark.pulltorefresh.library.config;

import java.lang.reflect.Method;
import java.util.List;

public final class PullConfig {

    private static PullConfig instance;

    private PullConfig(Builder builder) {
        targetClass = builder.targetClass;
        timeout = builder.timeout;

        List<Provider> list = null;
        try {
            Class<?> clazz = Class.forName("com.valsaro.base.pulltorefresh.HBPullExtraConfig");
            Method method = clazz.getMethod("getConfigs");
            list = (List<Provider>) method.invoke(null, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty list is treated the same as a missing one and leaves configs null.
        if (list != null && !list.isEmpty()) {
            configs = list;
        }
    }

    public static PullConfig getInstance() {
        return instance;
    }

    public static void init(Builder builder) {
        instance = new PullConfig(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public final static class Builder {

        public Class<?> targetClass;
        public long timeout = 0;

        /**
         * Don't allow instantiation of this class.
         */
        private Builder() {

        }
    }

    public final Class<?> targetClass;
    public final long timeout;
    public List<Provider> configs;
}
