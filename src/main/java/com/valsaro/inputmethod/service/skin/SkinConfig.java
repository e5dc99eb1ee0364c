/*
 * Holds one skin selection as public, mutable, serializable fields: mode, type, name, scale, alpha
 * and the file it refers to.
 */
package com.valsaro.inputmethod.service.skin;

import java.io.Serializable;

public final class SkinConfig implements Serializable {
    public int mode = 0;
    public int type = 0;

    public String name = "";
    public float scale = 1;
    public int alpha = 255;
    
    public String file = "";
    
    public SkinConfig() {
        
    }
    
    /**
     * Unlike the empty constructor's type 0 and alpha 255, this sets type 1 and alpha 0x80, which
     * is 128.
     */
    public SkinConfig(String themeName, float themeScale, String themeFile) {
        mode = 0;
        type = 1;
        name = themeName;
        scale = themeScale;
        alpha = 0x80;
        file = themeFile;
    }
    
    @Override
    public String toString() {
        // Joins the six fields in declaration order with " ; ", so an instance from the empty
        // constructor prints "0 ; 0 ;  ; 1.0 ; 255 ; ".
        return mode + " ; " + type + " ; " + name + " ; " + scale + " ; " + alpha + " ; " + file;
    }
}
