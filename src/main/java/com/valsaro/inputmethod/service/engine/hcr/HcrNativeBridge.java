/*
 * Static pass-throughs to LocalEngine native methods that return the native result unchanged. Some
 * fill in fixed arguments, so callers pass only the buffers, lengths and flags that vary.
 */
package com.valsaro.inputmethod.service.engine.hcr;

import com.valsaro.common.util.crypto.Md5Util;
import com.iflytek.inputmethod.service.smart.engine.LocalEngine;

import java.io.File;

public final class HcrNativeBridge {

    public static int loadInternalClsDict(byte[] bytes, long offset, long length, boolean last, boolean readOnly, char[] info, int infoLength) {
        return LocalEngine.nativeSmartLoadInternalClsDict(bytes, offset, length, last, readOnly, info, infoLength);
    }

    public static int getString(char[] buffer, int type) {
        // The second argument is fixed at 132 whatever the length of buffer.
        return LocalEngine.nativeSmartGetString(buffer, 132, type);
    }

    public static int setWritingArea(int left, int top, int right, int bottom) {
        int result = LocalEngine.nativeHcrSetWritingArea(left, top, right, bottom);
        new StringBuilder().append(left).append(',').append(top).append(',').append(right).append(',').append(bottom);
        return result;
    }

    public static boolean loadResByFile(String path, int length) {
        // The third native argument is a fixed constant, not taken from the caller.
        boolean loaded = LocalEngine.nativeSmartLoadResByFile(path, length, 10104);
        Md5Util.md5File(new File(path));
        return loaded;
    }

    public static boolean loadResByFd(byte[] bytes, int length, int index, boolean last) {
        // The first native argument is a fixed constant placed ahead of the caller's values.
        return LocalEngine.nativeSmartLoadResByFd(10002, bytes, length, index, last);
    }

    /**
     * Each char array travels with its own length argument.
     */
    public static boolean controlUserAssociate(char[] key, int keyLength, char[] value, int valueLength, int flag) {
        return LocalEngine.nativeSmartControlUserAssociate(key, keyLength, value, valueLength, flag);
    }
}
