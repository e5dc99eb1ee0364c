/*
 * Supplies symbol group configurations; SymbolProvider implements it.
 */
package com.valsaro.inputmethod.service.symbol;

import java.util.ArrayList;

public interface SymbolSource {
	ArrayList<SymbolConfig> loadSymbols();
}
