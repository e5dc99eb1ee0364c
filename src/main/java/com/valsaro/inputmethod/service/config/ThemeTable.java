/*
 * Keeps theme entries keyed by name; both lookups return null when the map is null or holds no
 * match.
 */
package com.valsaro.inputmethod.service.config;

import java.util.HashMap;

public final class ThemeTable {
    
    public HashMap<String, ThemeEntry> themes;
    
    public ThemeEntry findDefaultTheme() {
        ThemeEntry defaultEntry = null;
        if (themes != null && themes.size() > 0) {
            // With several entries marked default, which one is found depends on HashMap iteration
            // order.
            for (ThemeEntry entry : themes.values()) {
                if (entry.isDefault) {
                    defaultEntry = entry;
                    break;
                }
            }
        }
        
        return defaultEntry;
    }
    
    public ThemeEntry getThemeByName(String name) {
        if (themes != null) {
            return themes.get(name);
        }
        return null;
    }
   
}
