/*
 * Three ElementTag slots that ShadowRule maps to spacer color, margin and gravity.
 */
package com.valsaro.inputmethod.service.config;

import com.valsaro.inputmethod.service.element.ElementTag;

public final class TripleValues {
    public ElementTag first;
    public ElementTag second;
    public ElementTag third;
}
