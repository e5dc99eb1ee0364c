/*
 * Holds the work to run once a permission is known to be granted.
 */
package com.valsaro.inputmethod.permission;

public interface GrantedCallback {
    void doWork();
}
