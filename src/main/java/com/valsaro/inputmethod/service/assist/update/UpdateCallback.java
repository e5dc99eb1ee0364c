/*
 * Single-method callback receiving a version code, file path, key and modify count.
 */
package com.valsaro.inputmethod.service.assist.update;

public interface UpdateCallback {
    void onFileUpdate(int versionCode, String filePath, String key, int modifyCount);
}
