package com.valsaro.inputmethod.service.assist.external.binder;

/** Marks the owner of a config request sent to the assist process. */
public interface AssistMarker {
}
