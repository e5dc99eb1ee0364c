/*
 * Abstract base whose subclasses answer a yes/no test through check.
 */
package com.valsaro.minebex.condition;

public abstract class BaseCondition {

    public abstract boolean check();
}
