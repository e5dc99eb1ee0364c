/*
 * Declares no members, so implementing it only tags a type.
 */
package com.valsaro.inputmethod.service.layout.data;

public interface StyleMarker {
}
