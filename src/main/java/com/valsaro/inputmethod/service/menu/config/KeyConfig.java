/*
 * Mutable data holder for one key, with no behaviour of its own: its payload type, display flags,
 * size, labels, text and icon loaders are all set directly through public fields.
 */
package com.valsaro.inputmethod.service.menu.config;

import com.valsaro.inputmethod.service.aidl.DrawableLoader;
import com.valsaro.inputmethod.service.aidl.ViewFactory;
import com.valsaro.inputmethod.service.ipc.MenuDataImpl;

public final class KeyConfig {
   public MenuDataImpl.Payload type;
   public boolean repeatable;
   public boolean sticky;
   public int width;
   public ViewFactory layout;
   public int keyCode;
   public String[] labels;
   public String text;
   public boolean locked;
   public boolean hidden;
   public DrawableLoader normalIcon;
   public DrawableLoader pressedIcon;
}
