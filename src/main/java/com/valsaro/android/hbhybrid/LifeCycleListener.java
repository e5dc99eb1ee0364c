package com.valsaro.android.hbhybrid;

/**
 * An activity that hands its lifecycle to the hybrid actions registered with it.
 */
public interface LifeCycleListener {

    void addListener(LifeCycle listener);

    void removeListener(LifeCycle listener);
}
