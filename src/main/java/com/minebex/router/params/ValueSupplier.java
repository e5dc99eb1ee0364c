/*
 * Supplies a value through get; get is declared to return Object rather than T.
 */
package com.minebex.router.params;

public interface ValueSupplier<T> {

    public Object get();
}
