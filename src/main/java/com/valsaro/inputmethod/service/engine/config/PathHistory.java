package com.valsaro.inputmethod.service.engine.config;

import android.text.TextUtils;

import java.util.ArrayList;

public final class PathHistory {
    /**
     * Holds at most six segments, oldest first.
     */
    public ArrayList<String> words = new ArrayList<>(6);
    private StringBuilder pathBuilder = new StringBuilder();

    public final void add(String str) {
        // Null or empty segments are ignored; when the list is full the oldest is dropped.
        if (!TextUtils.isEmpty(str)) {
            if (this.words.size() == 6) {
                this.words.remove(0);
            }
            this.words.add(str);
        }
    }

    public final String buildPredictString(String str) {
        if (this.words.size() == 0) {
            return "";
        }
        int size = this.words.size();
        this.pathBuilder.delete(0, this.pathBuilder.length());
        int i = 0;
        int i2 = 0;
        // Output starts after the last segment longer than six chars, the newest not counted, but
        // never earlier than the last four.
        while (i2 < size - 1) {
            if (this.words.get(i2).length() > 6) {
                i = i2 + 1;
            }
            i2++;
        }
        // For example, with segments a, bbbbbbbb, c, d, e, the long one at 1 gives 2 and size 5
        // gives 1, so the output is c/d/e/.
        int i3 = size - 4;
        if (i3 < 0) {
            i3 = 0;
        }
        if (i3 < i) {
            i3 = i;
        }
        // str contributes only when exactly one segment is held and str ends with it; its leading
        // remainder is prepended.
        if (!TextUtils.isEmpty(str)) {
            if (this.words.size() == 0) {
                this.pathBuilder.append(str).append("/");
            } else if (this.words.size() == 1 && str.endsWith(this.words.get(0))) {
                this.pathBuilder.append(str.substring(0, str.length() - this.words.get(0).length())).append("/");
            }
        }
        while (i3 < size) {
            this.pathBuilder.append(this.words.get(i3)).append("/");
            i3++;
        }
        return this.pathBuilder.toString();
    }
}
