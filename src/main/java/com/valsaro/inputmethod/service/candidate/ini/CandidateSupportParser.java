/*
 * Builds a CandidateSet from the SUPPORT field. The comma-separated value lists item references,
 * and each one is resolved through the provider with the number 14, the key CandidateIniLoader
 * registers for CandidateItemParser.
 */
package com.valsaro.inputmethod.service.candidate.ini;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet.CandidateItem;

import java.util.ArrayList;

/**
 * 候选条解析器
 * 
 */
public final class CandidateSupportParser extends ProviderParser {

    private CandidateSet set;

    @Override
    public final void prepare() {
        set = new CandidateSet();
    }

    @Override
    public final boolean putField(String var, String value) {
        // Matched case-sensitively, unlike the field names in the other two parsers.
        if (var.equals("SUPPORT")) {
            String[] param = StringUtil.splitEscaped(value, ',');
            if (param != null && param.length > 0) {
                ArrayList<CandidateItem> list = new ArrayList<CandidateItem>(param.length);
                for (String p : param) {
                    // Whatever the provider returns is added as is, so a null result becomes a
                    // null entry in the list.
                    list.add((CandidateItem) provider.handleError(14, p));
                }
                // If the split gives null or no parts, items stays null, yet the field still
                // counts as handled.
                set.items = list;
            }
            return true;
        }
        return false;
    }

    @Override
    public final Object build() {
        return set;
    }

}
