/*
 * Loads the candidate bar configuration. Keys 12, 13 and 14 all point at the same custom.ini file,
 * and init registers one parser for each of those keys. It also registers the keyboard style
 * element parsers under 5 and 6, because candidate items reference keyboard style resources.
 */
package com.valsaro.inputmethod.service.candidate.ini;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.element.parser.ElementBuilder;
import com.valsaro.inputmethod.service.element.parser.ElementParserFactory;

/**
 * 候选条ini文件加载器 <br>
 * 候选条会引用键盘样式的资源，因此同时注册了键盘样式的解析器
 * 
 */
public final class CandidateIniLoader extends ConfigLoader {

    public String path;

    private Context context;

    public CandidateIniLoader(Context context) {
        // All three keys name one file, so the three parsers registered in init all work on
        // custom.ini.
        addKey(12, "custom/cand/custom.ini");
        addKey(13, "custom/cand/custom.ini");
        addKey(14, "custom/cand/custom.ini");

        this.context = context;
    }

    @Override
    public final Context createContext() {
        return context;
    }

    @Override
    public final void init() {
        addCallback(12, new ResourceConfigParser());
        addCallback(13, new CandidateSupportParser());
        addCallback(14, new CandidateItemParser());

        // CandidateItemParser resolves STYLE references by asking the provider with the number 5,
        // the same number used here for ElementBuilder.
        addCallback(5, new ElementBuilder());
        addCallback(6, new ElementParserFactory());
    }

    @Override
    public final boolean hasContext() {
        return true;
    }

    @Override
    public final boolean shouldCache() {
        return false;
    }
}
