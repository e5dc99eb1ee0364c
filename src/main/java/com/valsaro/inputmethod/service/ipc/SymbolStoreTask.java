/*
 * A Runnable that builds a CustomSymbolStore from symbol.ud, decoding the file as UTF-8 JSON, and
 * posts it to the SymbolStore handler as message 0, which installs it as the cache. If the file is
 * missing, reads as null or empty, or the encoding is unsupported, an empty store is still posted.
 */
package com.valsaro.inputmethod.service.ipc;

import android.os.Handler;
import android.text.TextUtils;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;

import java.io.UnsupportedEncodingException;

public final class SymbolStoreTask implements Runnable {
    final SymbolStore symbolStore;

    public SymbolStoreTask(SymbolStore symbolStore) {
        this.symbolStore = symbolStore;
    }

    @Override
    public final void run() {
        CustomSymbolStore obj = new CustomSymbolStore();
        String dir = SymbolStore.getSymbolDir(symbolStore.context);
        String fileName = dir.concat("symbol.ud");
        if (FileUtil.exists(fileName)) {
            byte[] data = (byte[]) FileUtil.read(fileName);
            if (data != null) {
                try {
                    String json = new String(data, "utf-8");
                    if (!TextUtils.isEmpty(json)) {
                        obj.loadFromJson(json);
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        Handler handler = symbolStore.handler;
        // Posting even when nothing was parsed guarantees the cache becomes non-null.
        handler.obtainMessage(0, obj).sendToTarget();
    }
}
