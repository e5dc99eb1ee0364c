/*
 * Setters for input configuration: input mode, ShuangPin type, fuzzy rule bits, English upper
 * case, key correction, traditional characters and mixed English input.
 */
package com.valsaro.inputmethod.service.decoder.callback;

public interface ImeSettings {
    void setInputMode(int mode);
    void setShuangPinType(int type);    
    void setFuzzyRules(int rules);
    void setEnglishUpperCase(boolean isCapital);
    void setKeyCorrectionEnable(boolean enabled);
    void setTraditional(boolean enable);
    void setMixEnglishInputEnable(boolean enabled);
}
