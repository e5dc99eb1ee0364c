/*
 * Loads the top-level LayoutInfo from layout/info.ini. init() binds codes 7, 8 and 9 to the info,
 * item and list parsers. loadLayoutInfo() then points all three codes at that one file before
 * reading the Layout_Info entry. The context comes from the constructor, and caching is on.
 */
package com.valsaro.inputmethod.service.layout.parser;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.layout.data.LayoutInfo;

import java.io.File;

public final class LayoutLoader extends ConfigLoader {
    private Context context;

    public LayoutLoader(Context context) {
        this.context = context;
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final Context createContext() {
        return this.context;
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final void init() {
        this.addCallback(7, new LayoutInfoParser());
        this.addCallback(8, new LayoutItemParser());
        this.addCallback(9, new LayoutListParser());
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final boolean hasContext() {
        return true;
    }

    public final LayoutInfo loadLayoutInfo() {
        String infoPath = "layout" + File.separator + "info.ini";
        this.addKey(7, infoPath);
        this.addKey(8, infoPath);
        this.addKey(9, infoPath);
        // The shared error report keys are emptied, so info.ini is the only error report key for
        // this load.
        errorReportKeys.clear();
        this.addErrorReportKey(infoPath);
        Object object = this.getValue(7, "Layout_Info");
        // A missing Layout_Info throws instead of returning null. On success, the cache and memory
        // are cleared only after the result has been cast.
        if (object == null) {
            throw new RuntimeException("Fatal Error: Parsed layout info is null...");
        } else {
            LayoutInfo info = (LayoutInfo) object;
            this.clearCache();
            this.clearMemory();
            return info;
        }
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final boolean shouldCache() {
        return true;
    }
}
