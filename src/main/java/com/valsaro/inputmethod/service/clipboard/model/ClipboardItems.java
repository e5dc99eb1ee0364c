package com.valsaro.inputmethod.service.clipboard.model;

import java.util.List;

/** The clipboard history loaded for the panel; items stays null when there is none. */
public class ClipboardItems {
    public List<ClipboardEntry> items;

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
}
