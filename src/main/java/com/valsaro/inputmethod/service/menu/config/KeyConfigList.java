/*
 * Wraps a list of KeyConfig entries that is created lazily, so items stays null until the first
 * insertItem or addItem call.
 */
package com.valsaro.inputmethod.service.menu.config;

import java.util.ArrayList;

public final class KeyConfigList {
    public ArrayList<KeyConfig> items;
    private int capacity;

    public KeyConfigList() {
    }

    public KeyConfigList(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Returns null when the list is missing or empty, or when the index is at or past the end; a
     * negative index still reaches items.get and throws.
     */
    public final KeyConfig getItem(int index) {
        if (items != null && !items.isEmpty()) {
            return index >= items.size() ? null : items.get(index);
        } else {
            return null;
        }
    }

    public final void insertItem(int index, KeyConfig config) {
        if (items == null) {
            items = new ArrayList<KeyConfig>();
        }
        // ArrayList.add(index, …) throws when index is larger than the current size, which on a
        // new list means any index above zero.
        items.add(index, config);
    }

    public final void addItem(KeyConfig config) {
        if (items == null) {
            items = new ArrayList<KeyConfig>();
        }

        items.add(config);
    }
}
