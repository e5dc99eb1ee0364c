/*
 * Points the shared menu parsing at menu/swtich.ini; load clears this loader's cache and memory,
 * and MenuManager.reload calls it.
 */
package com.valsaro.inputmethod.service.menu.config;

import android.content.Context;

public final class SwitchMenuConfig extends AbstractMenuConfig {
    public SwitchMenuConfig(Context context) {
        super(context);
    }

    @Override
    protected final String getConfigPath() {
        return "menu/swtich.ini";
    }

    @Override
    public final void load() {
        clearCache();
        clearMemory();
    }

}
