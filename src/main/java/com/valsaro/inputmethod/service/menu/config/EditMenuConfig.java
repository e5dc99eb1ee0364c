/*
 * Points the shared menu parsing at menu/edit.ini; load clears this loader's cache and memory, and
 * MenuManager.reload calls it.
 */
package com.valsaro.inputmethod.service.menu.config;

import android.content.Context;

public final class EditMenuConfig extends AbstractMenuConfig {
    public EditMenuConfig(Context context) {
        super(context);
    }

    @Override
    protected final String getConfigPath() {
        return "menu/edit.ini";
    }

    @Override
    public final void load() {
        clearCache();
        clearMemory();
    }
}
