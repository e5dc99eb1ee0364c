/*
 * Keeps the last six non-empty segments, dropping the oldest when full, and turns a tail of them
 * into a path where every segment is followed by a slash. The builder is reused across calls, so
 * only the returned string should be kept.
 */
package com.valsaro.inputmethod.service.engine.config;

import android.text.TextUtils;

import java.util.ArrayList;

public final class PathHistory {
    public ArrayList<String> words = new ArrayList<>(6);
    private StringBuilder pathBuilder = new StringBuilder();

    public final void add(String segment) {
        if (!TextUtils.isEmpty(segment)) {
            if (this.words.size() == 6) {
                this.words.remove(0);
            }
            this.words.add(segment);
        }
    }

    public final String buildPredictString(String text) {
        if (this.words.size() == 0) {
            return "";
        }
        int size = this.words.size();
        this.pathBuilder.delete(0, this.pathBuilder.length());
        int afterLong = 0;
        int index = 0;
        // The first segment used is the later of two positions: size minus four, and the one right
        // after the last segment longer than six chars (the final segment is never tested).
        // Example: [ab, abcdefgh, c, d, e] gives afterLong 2 and size minus four 1, so start is 2
        // and the result is c/d/e/.
        while (index < size - 1) {
            if (this.words.get(index).length() > 6) {
                afterLong = index + 1;
            }
            index++;
        }
        int start = size - 4;
        if (start < 0) {
            start = 0;
        }
        if (start < afterLong) {
            start = afterLong;
        }
        // text contributes only when exactly one segment is held and text ends with it; its leading
        // remainder is prepended.
        if (!TextUtils.isEmpty(text)) {
            if (this.words.size() == 0) {
                this.pathBuilder.append(text).append("/");
            } else if (this.words.size() == 1 && text.endsWith(this.words.get(0))) {
                this.pathBuilder.append(text.substring(0, text.length() - this.words.get(0).length())).append("/");
            }
        }
        while (start < size) {
            this.pathBuilder.append(this.words.get(start)).append("/");
            start++;
        }
        return this.pathBuilder.toString();
    }
}
