/*
 * Points the shared menu parsing at menu/logo.ini; load clears this loader's cache and memory, and
 * MenuManager.reload calls it.
 */
package com.valsaro.inputmethod.service.menu.config;

import android.content.Context;

public final class LogoMenuConfig extends AbstractMenuConfig {
   public LogoMenuConfig(Context context) {
      super(context);
   }

   @Override
   protected final String getConfigPath() {
      return "menu/logo.ini";
   }

   @Override
   public final void load() {
      this.clearCache();
      this.clearMemory();
   }
}
