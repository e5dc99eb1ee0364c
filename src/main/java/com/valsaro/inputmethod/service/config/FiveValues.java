/*
 * Five ElementTag slots that StyleBuilder null-checks and reads by position.
 */
package com.valsaro.inputmethod.service.config;

import com.valsaro.inputmethod.service.element.ElementTag;

public final class FiveValues {
    public ElementTag start;
    public ElementTag end;
    public ElementTag middle;
    public ElementTag outer;
    public ElementTag inner;
}
