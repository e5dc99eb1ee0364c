/*
 * Shared static slots: conditions keyed by string, plus one fallback condition.
 */
package com.valsaro.minebex.condition;

import java.util.HashMap;

public final class ConditionRegistry {

    public static HashMap<String, Condition> conditions;
    public static BaseCondition fallback;
}
