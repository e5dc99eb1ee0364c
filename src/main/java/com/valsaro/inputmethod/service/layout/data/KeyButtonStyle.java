/*
 * Key style whose layout prepares views for both its main style and its preview element. It also
 * offers a static helper that turns any element into a drawable with a given level.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.PlainTextElement;

/**
 * A key cell with its minimum width and height, span, bounds and a separate preview element.
 */
public final class KeyButtonStyle extends KeyStyle {
    public int minWidth;
    public int minHeight;
    public int spanX;
    public int spanY;
    public Rect bounds;
    public PlainTextElement preview;

    public KeyButtonStyle() {
        super();
    }

    public static TintableDrawable createKeyView(BaseElement e, float scale) {
        // Null or unbounded elements give null. The view is requested with -1 for the theme and
        // id, unlike scaledView, which passes the style's own ids.
        if (e != null && !e.isUnbounded()) {
            TintableDrawable view = e.getView(-1, -1, false);

            if (view == null) {
                return null;
            }

            view.setLevel(scale);
            return view;
        }

        return null;
    }

    public final void layoutKey(Context context, ExtendedViewCreator creator, InputViewProvider provider) {
        this.applyStyle(context, creator, false, provider);
        // The preview goes through the same theme lookup with fillParent true, so a newly created
        // bitmap or selector preview is set to CENTER_INSIDE. The main style gets no such setting.
        this.applyStyleWithTheme(context, this.preview, creator, false, provider,
                true, false, 1f);
    }
}
