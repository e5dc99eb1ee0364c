package com.valsaro.inputmethod.service.engine.hcr;

import com.valsaro.common.util.crypto.Md5Util;
import com.iflytek.inputmethod.service.smart.engine.LocalEngine;

import java.io.File;

/**
 * Static wrappers over LocalEngine natives; each result is returned as the native call produced
 * it.
 */
public final class HcrNativeBridge {

    public static int loadInternalClsDict(byte[] bArr, long j, long j2, boolean z, boolean z2, char[] cArr, int i) {
        return LocalEngine.nativeSmartLoadInternalClsDict(bArr, j, j2, z, z2, cArr, i);
    }

    public static int getString(char[] cArr, int i) {
        // The second argument is fixed at 132 whatever the length of cArr.
        return LocalEngine.nativeSmartGetString(cArr, 132, i);
    }

    public static int setWritingArea(int i, int i2, int i3, int i4) {
        int nativeHcrSetWritingArea = LocalEngine.nativeHcrSetWritingArea(i, i2, i3, i4);
        new StringBuilder().append(i).append(',').append(i2).append(',').append(i3).append(',').append(i4);
        return nativeHcrSetWritingArea;
    }

    public static boolean loadResByFile(String str, int i) {
        // The return value reflects only this native load, not the hash computed afterwards.
        boolean nativeSmartLoadResByFile = LocalEngine.nativeSmartLoadResByFile(str, i, 10104);
        Md5Util.md5File(new File(str));
        return nativeSmartLoadResByFile;
    }

    public static boolean loadResByFd(byte[] bArr, int i, int i2, boolean z) {
        // Unlike loadResByFile, the fixed code goes first in the argument list here.
        return LocalEngine.nativeSmartLoadResByFd(10002, bArr, i, i2, z);
    }

    public static boolean controlUserAssociate(char[] cArr, int i, char[] cArr2, int i2, int i3) {
        return LocalEngine.nativeSmartControlUserAssociate(cArr, i, cArr2, i2, i3);
    }
}
