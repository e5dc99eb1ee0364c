/*
 * Declares the start and stop events that a component receives.
 */
package com.valsaro.inputmethod.libindicator.listener;

/**
 * 组件的一些生命周期事件
 */
public interface IndicatorLifecycle {

    void onStart();

    void onStop();

}
