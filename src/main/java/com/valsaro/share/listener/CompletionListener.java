/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.valsaro.share.listener;

public interface CompletionListener {
}
