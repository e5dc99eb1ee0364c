package com.valsaro.inputmethod.service.assist.callback;

public interface OperationEventCallback {
	/**
	 * Carries the same fields as onOperationResult, without the binder layer.
	 */
	public void onOperation(String url, int operation, long status,
			String errorCode, String message);
}
