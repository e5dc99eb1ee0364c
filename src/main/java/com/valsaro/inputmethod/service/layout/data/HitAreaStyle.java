/*
 * Rule that turns the bitmap named by its base label into a FramedImageElement covering its area,
 * wrapped in an ElementNode, when it has an area and mode 2. With any other area or mode it falls
 * back to the node built by BaseRule.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.graphics.Rect;
import android.graphics.RectF;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.BitmapElement;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.FramedImageElement;
import com.valsaro.inputmethod.service.element.LayoutItem;

import java.util.HashMap;

public final class HitAreaStyle extends BaseRule {
    public RectF area;
    public int mode;

    public HitAreaStyle() {
        super();
        // Since mode starts at -1 and area at null, a fresh rule always takes the inherited
        // buildNode path.
        this.mode = -1;
        this.area = null;
    }

    @Override
    public final BaseElement buildNode(int scale, HashMap<String, LayoutItem> resource) {
        if (this.area != null && this.mode == 2) {
            // With an area and mode 2 but no base, no label or no resource map, the result is null
            // instead of the inherited node.
            if (this.base != null && resource != null && this.base.getLabel() != null) {
                ElementNode node = new ElementNode();
                node.setScale(scale);
                LayoutItem item = resource.get(this.base.getLabel());
                // A label that maps to nothing, or to an item that is not a BitmapElement, still
                // returns the node, but without a target.
                if (item != null && (item instanceof BitmapElement)) {
                    BitmapElement bitmapElement = (BitmapElement) item;
                    String src = bitmapElement.getName();
                    Rect padding = bitmapElement.getPadding();
                    FramedImageElement framedImageElement = new FramedImageElement();
                    // The framed element gets width 5 and the bitmap's name and padding.
                    framedImageElement.setWidth(5);
                    framedImageElement.setPadding(padding);
                    framedImageElement.setName(src);
                    if (this.area != null) {
                        // The int casts truncate float edges toward zero, so left 3.7 becomes 3
                        // and -1.5 becomes -1.
                        Rect area = new Rect();
                        area.left = (int) this.area.left;
                        area.top = (int) this.area.top;
                        area.right = (int) this.area.right;
                        area.bottom = (int) this.area.bottom;
                        framedImageElement.region = area;
                    }
                    node.setTarget(framedImageElement);
                }
                return node;
            }
            return null;
        }
        return super.buildNode(scale, resource);
    }
}
