/*
 * Callback that receives an operation's body, code, request id and two class names.
 */
package com.valsaro.inputmethod.service.assist.callback;

public interface OperationEventCallback {
	public void onOperation(String body, int operation, long requestId,
			String className, String resultClassName);
}
