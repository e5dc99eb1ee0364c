package com.valsaro.inputmethod.input.key;

/**
 * Marker for types that handle input actions.
 */
public interface InputActionMarker {
}
