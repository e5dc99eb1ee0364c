/*
 * Lazily creates one single-thread executor shared through a static field; every caller gets the
 * same instance, so submitted tasks run one at a time in submission order.
 */
package com.valsaro.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
	private static ExecutorService executor;

	public static ExecutorService getExecutor() {
		// Locking on the class object keeps two first callers from each creating an executor.
		synchronized (ExecutorHolder.class) {
			if (executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}
			return executor;
		}
	}
}
