/*
 * Points codes 5, 6, 10, 11, 28, 29 and 37 at one layout's portrait global.ini in the constructor.
 * init() attaches a parser to each of codes 11, 10, 5, 6, 28 and 29. The context comes from the
 * constructor, and caching is on.
 */
package com.valsaro.inputmethod.service.layout.parser;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.element.parser.ElementBuilder;
import com.valsaro.inputmethod.service.element.parser.ElementParserFactory;

import java.io.File;

public final class PortLayoutLoader extends ConfigLoader {
    private Context context;

    public PortLayoutLoader(Context context, int layoutId) {
        this.context = context;
        // For layoutId 3 the path is "layout" + File.separator + "3/port/global.ini".
        String layoutBase = "layout" + File.separator + layoutId + "/port/global.ini";
        this.addKey(11, layoutBase);
        this.addKey(10, layoutBase);
        this.addKey(5, layoutBase);
        this.addKey(6, layoutBase);
        this.addKey(28, layoutBase);
        this.addKey(29, layoutBase);
        this.addKey(37, layoutBase);
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final Context createContext() {
        return this.context;
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final void init() {
        // Code 11 builds KeyButtonStyle entries with BoxParser, and code 10 builds PopupStyle
        // entries with OffsetStyleParser.
        this.addCallback(11, new BoxParser());
        this.addCallback(10, new OffsetStyleParser());
        this.addCallback(5, new ElementBuilder());
        this.addCallback(6, new ElementParserFactory());
        this.addCallback(28, new WidgetSetParser());
        this.addCallback(29, new ForeStyleParser());
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final boolean hasContext() {
        return true;
    }

    @Override // com.valsaro.common.parser.ConfigLoader
    public final boolean shouldCache() {
        return true;
    }
}
