/*
 * Supplies a new confetto built from a caller-provided random source.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold.confetto;

import java.util.Random;

public interface ConfettoGenerator {

	public abstract Confetto generateConfetto(Random random);
	
}
