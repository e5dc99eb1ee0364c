/*
 * Popup key style that builds an ItemView from its main style and from a display element derived
 * from nextStyle. The display element is themed through the provider when one is given, and the
 * view takes its positions from the provider.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.util.Pair;

import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.SpacerElement;

public final class PopupStyle extends KeyStyle {

    public BaseElement nextStyle;

    public PopupStyle() {
        super();
    }

    public final ItemView createView(Context context, float scale, boolean showLabel, InputViewProvider provider) {
        ItemView view = new ItemView(context);

        // With factors 1 and 1, the main style's drawable level equals scale.
        this.drawStyle(view, scale, 1f, 1f, showLabel);
        SpacerElement temp = null;
        if (this.nextStyle != null && provider != null) {
            BaseElement element = null;
            // Theme id -1 is passed, and nextStyle's weight and padding act as its style and group
            // ids.
            Pair pair = provider.measureItem(this.nextStyle.getWeight(), -1,
                    this.id, this.nextStyle.getPadding(), showLabel);
            if (pair != null) {
                element = (BaseElement) pair.first;
            }

            if (element != null) {
                // The merge result is cast to SpacerElement.
                temp = (SpacerElement) this.nextStyle.merge(element);
            }
        }

        SpacerElement display = null;
        if (temp != null) {
            display = temp.copyShell();
        } else {
            display = ((SpacerElement) this.nextStyle).copyShell();
        }

        // The size is scaled on the copyShell result and truncated, so size 40 at scale 1.5
        // becomes 60.
        display.size = (int) (display.size * scale);
        view.display = display;
        view.renderer = this.getStyle();
        if (provider != null) {
            // The view's positions are replaced only when the provider returns some.
            int[] positions = provider.getPositions(-1, this.id, this.columnIndex, showLabel);
            if (positions != null) {
                view.positions = positions;
            }
        }

        return view;
    }

    public final void layoutKey(Context context, ExtendedViewCreator creator, InputViewProvider provider) {
        // Unlike KeyButtonStyle, only the main style is prepared here; nextStyle is resolved later
        // in createView.
        this.applyStyle(context, creator, false, provider);
    }

}
