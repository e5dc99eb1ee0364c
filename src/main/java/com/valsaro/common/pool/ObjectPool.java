/*
 * Keeps released items in a bounded LIFO list guarded by one lock: acquire returns the most
 * recently released item or creates one, and release stores an item only below getMaxSize and if
 * not already pooled.
 */
package com.valsaro.common.pool;

import java.util.LinkedList;

public abstract class ObjectPool<O extends PoolItem> {


    private LinkedList<O> items = new LinkedList<O>();
    private int size;
    private Object lock;

    public ObjectPool() {
        size = 0;
        lock = new Object();
    }

    protected abstract int getMaxSize();

    protected abstract O create();


    public O acquire() {
        synchronized (lock) {
            if (size > 0) {
                O item = items.removeFirst();
                size--;
                item.inPool = false;
                return item;
            } else {
                O item = create();
                item.inPool = false;
                return item;
            }
        }
    }

    public void release(O item) {
        synchronized (lock) {
            // A full pool drops the item: with a maximum of 2 and two pooled, a third release just
            // returns.
            if (size >= getMaxSize()) {
                return;
            }

            if (item == null) {
                return;
            }

            // Stops one instance being pooled twice and handed to two callers.
            if (item.inPool) {
                return;
            }

            item.markRecycled();
            items.addFirst(item);
            size++;
        }
    }

    public final void clear() {
        synchronized (lock) {
            size = 0;
            items.clear();
        }
    }
}
