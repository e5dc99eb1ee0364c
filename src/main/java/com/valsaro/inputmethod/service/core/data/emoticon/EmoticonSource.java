/*
 * Contract for anything that supplies emoticon groups as a list of SymbolConfig objects.
 */
package com.valsaro.inputmethod.service.core.data.emoticon;

import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;

public interface EmoticonSource {

    ArrayList<SymbolConfig> loadEmoticons();

}
