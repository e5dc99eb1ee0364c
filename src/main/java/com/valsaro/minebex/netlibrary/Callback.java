/*
 * Empty interface that declares no methods, used for network callbacks.
 */
package com.valsaro.minebex.netlibrary;

public interface Callback {
}
