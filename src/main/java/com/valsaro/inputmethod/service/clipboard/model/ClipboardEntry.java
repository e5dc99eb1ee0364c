package com.valsaro.inputmethod.service.clipboard.model;

/** One clipboard history entry as the clipboard panel shows it. */
public class ClipboardEntry {
    public long rowId;
    public String content;
    public long timestamp;
}
