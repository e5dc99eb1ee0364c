/*
 * Interface for a yes/no test exposed through its single check method.
 */
package com.valsaro.minebex.condition;

public interface Condition {

    boolean check();
}
