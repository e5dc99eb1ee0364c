package com.valsaro.inputmethod.service.assist.external.info;

/** The user's terminal id as the assist process keeps it. */
public interface AssistInfo {
    String getUid();
}
