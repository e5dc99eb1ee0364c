package com.valsaro.inputmethod.input.view.util;

/**
 * pair函数，采用范性，可以处理任何类型
 *
 */
public final class MutablePair<F, S> {
    /**
     * the first one
     */
    public final F first;
    /**
     * the second one
     */
    public S second;

    /**
     * 构造一个MutablePair
     *
     * @param first the value
     */
    public MutablePair(F first) {
        // Leaves second null; only second can be reassigned later.
        this(first, null);
    }

    /**
     * 构造一个MutablePair
     *
     * @param first  the first value
     * @param second the second value
     */
    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
