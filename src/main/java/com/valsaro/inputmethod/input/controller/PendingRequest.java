/*
 * Pairs a page index with the callback waiting for that page.
 */
package com.valsaro.inputmethod.input.controller;

import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;

public final class PendingRequest<T> {
    int index;
    IndexedFinishCallback<T> callback;
}
