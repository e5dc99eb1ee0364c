/*
 * Turns two optional five-tag sets into render elements. Builders that read base use each tag's
 * rawId as a color, some with the alpha byte forced to 0x80. Builders that read overlay use labels
 * resolved against a states map, or rawState numbers. classify counts the labelled and valued
 * overlay tags to choose between a MultiElement of references and a PopupElement of numbers. In
 * every builder 4178531 marks a value as unset, and the given weight is set on any element
 * returned.
 */
package com.valsaro.inputmethod.service.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.ElementTag;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.MultiElement;
import com.valsaro.inputmethod.service.element.PopupElement;
import com.valsaro.inputmethod.service.element.TextElement;
import com.valsaro.inputmethod.service.element.PlainTextElement;

import java.util.HashMap;

public final class StyleBuilder {
    @Nullable public FiveValues base;
    @Nullable public FiveValues overlay;

    @Nullable
    public final BaseElement buildValue(int weight, @Nullable HashMap<String, LayoutItem> states) {
        // Only overlay.start is read; the other overlay tags play no part here.
        if (overlay == null || overlay.start == null) return null;

        ElementTag start = overlay.start;
        BaseElement node = null;

        // A label wins over rawState, and with a null states map a labelled tag falls through to
        // its rawState check; if neither applies the method returns null.
        if (start.getLabel() != null && states != null) {
            ElementNode elementNode = new ElementNode();
            elementNode.setTarget(states.get(start.getLabel()));
            node = elementNode;
        } else if (start.rawState != 4178531) {
            node = new ColorElement(start.rawState);
        }

        if (node != null) node.setWeight(weight);
        return node;
    }

    @Nullable
    public final BaseElement buildTyped(int weight, @Nullable HashMap<String, LayoutItem> states) {
        if (overlay == null) return null;

        BaseElement style = null;
        // Example: start and end labelled and outer with a rawState of 5 give two labels and one
        // value, so classify returns 4 and a MultiElement is built; with no labels or values it
        // returns -1, neither branch runs, and null is returned.
        int type = classify(overlay);

        if (type == 4) {
            MultiElement multi = new MultiElement();

            FiveValues os = overlay;
            // With a null states map the MultiElement is still returned, but with no target and no
            // children.
            if (states != null) {
                ElementTag addTag = os.start;
                if (addTag != null && addTag.getLabel() != null) {
                    // start becomes the element's own target rather than filling a child slot.
                    multi.setTarget(states.get(addTag.getLabel()));
                }
                // Slots map by position: end fills leftChild, outer topChild, middle rightChild
                // and inner bottomChild; a label missing from states leaves that child null.
                ElementTag upTag = os.end;
                if (upTag != null && upTag.getLabel() != null) {
                    multi.leftChild = states.get(upTag.getLabel());
                }
                ElementTag rightTag = os.outer;
                if (rightTag != null && rightTag.getLabel() != null) {
                    multi.topChild = states.get(rightTag.getLabel());
                }
                ElementTag lowTag = os.middle;
                if (lowTag != null && lowTag.getLabel() != null) {
                    multi.rightChild = states.get(lowTag.getLabel());
                }
                ElementTag leftTag = os.inner;
                if (leftTag != null && leftTag.getLabel() != null) {
                    multi.bottomChild = states.get(leftTag.getLabel());
                }
            }
            style = multi;
        } else if (type == 5) {
            PopupElement popup = new PopupElement();

            FiveValues os = overlay;
            // Only rawState is checked in this branch, so a labelled tag still contributes if its
            // rawState is not 4178531; start sets the color, end textSize, outer textGravity,
            // middle textAlpha and inner textMargin.
            ElementTag addTag = os.start;
            if (addTag != null && addTag.rawState != 4178531) {
                popup.setColor(addTag.rawState);
            }

            ElementTag upTag = os.end;
            if (upTag != null && upTag.rawState != 4178531) {
                popup.textSize = upTag.rawState;
            }

            ElementTag rightTag = os.outer;
            if (rightTag != null && rightTag.rawState != 4178531) {
                popup.textGravity = rightTag.rawState;
            }

            ElementTag lowTag = os.middle;
            if (lowTag != null && lowTag.rawState != 4178531) {
                popup.textAlpha = lowTag.rawState;
            }

            ElementTag leftTag = os.inner;
            if (leftTag != null && leftTag.rawState != 4178531) {
                popup.textMargin = leftTag.rawState;
            }

            style = popup;
        }

        if (style != null) style.setWeight(weight);
        return style;
    }

    @Nullable
    public final ColorElement buildTextNode(int weight) {
        // Returns null when base, its start tag or that tag's rawId is unset; otherwise the rawId
        // is used unchanged as the color, with a gap of 11.
        if (base == null || base.start == null) return null;
        ElementTag iconTag = base.start;
        if (iconTag.rawId == 4178531) return null;

        ColorElement textNode = new ColorElement();
        textNode.setWeight(weight);
        textNode.setColor(iconTag.rawId);
        textNode.setGap(11);
        return textNode;
    }

    @Nullable
    public final ColorElement buildSpan(int weight) {
        if (base == null || base.start == null) return null;

        ElementTag firstTag = base.start;
        if (firstTag.rawId == 4178531) return null;

        // Example: a rawId of 0xFF336699 keeps its low 24 bits 0x336699 and gets top byte 0x80,
        // giving 0x80336699, the same ARGB color at about half opacity.
        ColorElement node = new ColorElement((firstTag.rawId & 0x00FFFFFF) | 0x80000000);
        node.setWeight(weight);
        node.setGap(11);
        return node;
    }

    @Nullable
    public final PlainTextElement buildLine(int weight) {
        // Same checks as buildSpan, but the color goes unchanged into a PlainTextElement and no
        // gap is set.
        if (base == null || base.start == null) return null;

        ElementTag lineTag = base.start;
        if (lineTag.rawId == 4178531) return null;

        PlainTextElement line = new PlainTextElement();
        line.setTextColor(lineTag.rawId);
        line.setWeight(weight);
        return line;
    }

    @Nullable
    public final TextElement buildStyle(int weight) {
        // Only a null base returns null; missing or unset tags fall back to defaults, so a
        // TextElement is returned whenever base exists.
        if (base == null) return null;

        TextElement textNode = new TextElement();
        textNode.setWeight(weight);

        ElementTag colorTag = base.start;
        if (colorTag != null && colorTag.rawId != 4178531) {
            textNode.setTextColor(colorTag.rawId);
        } else {
            textNode.setTextColor(0xFF242424);
        }

        ElementTag textTag = base.end;
        if (textTag != null && textTag.rawId != 4178531) {
            textNode.strokeColor = textTag.rawId;
        } else {
            textNode.strokeColor = 0xFFFFFFFF;
        }

        ElementTag hintTag = base.middle;
        if (hintTag != null && hintTag.rawId != 4178531) {
            textNode.shadowColor = hintTag.rawId;
        } else {
            textNode.shadowColor = 0xFFFFFFFF;
        }

        // outer has no fallback, so highlightColor keeps whatever TextElement holds by default.
        ElementTag textShadow = base.outer;
        if (textShadow != null && textShadow.rawId != 4178531) {
            textNode.highlightColor = textShadow.rawId;
        }

        // Background prefers inner, then derives from start with alpha byte 0x80 (a start of
        // 0xFF112233 gives 0x80112233), and stays untouched if both are unset.
        ElementTag hintShadow = base.inner;
        if (hintShadow != null && hintShadow.rawId != 4178531) {
            textNode.backgroundColor = hintShadow.rawId;
        } else if (colorTag != null && colorTag.rawId != 4178531) {
            textNode.backgroundColor = (colorTag.rawId & 0x00FFFFFF) | 0x80000000;
        }
        return textNode;
    }

    @Nullable
    public final BaseElement buildSelected(int weight, @Nullable HashMap<String, LayoutItem> states) {
        if (overlay == null) return null;

        BaseElement element;
        // 按 overlay 中引用与颜色的多少决定元素类型
        int type = classify(overlay);

        // Only end and middle are read, and each side falls back to the other. For example, if end
        // is labelled "a" and middle is null, both leftChild and rightChild become
        // states.get("a").
        if (type == 4) {
            element = new MultiElement();
            FiveValues os = overlay;

            ElementTag upTag = os.end;
            ElementTag downTag = os.middle;
            // With a null states map neither condition holds and the MultiElement is returned
            // without children.
            if (upTag != null && upTag.getLabel() != null && states != null) {
                ((MultiElement) element).leftChild = states.get(upTag.getLabel());
            } else if (downTag != null && downTag.getLabel() != null && states != null) {
                ((MultiElement) element).leftChild = states.get(downTag.getLabel());
            }

            if (downTag != null && downTag.getLabel() != null && states != null) {
                ((MultiElement) element).rightChild = states.get(downTag.getLabel());
            } else if (upTag != null && upTag.getLabel() != null && states != null) {
                ((MultiElement) element).rightChild = states.get(upTag.getLabel());
            }
        } else if (type == 5) {
            element = new PopupElement();
            FiveValues os = overlay;

            ElementTag upTag = os.end;
            ElementTag downTag = os.middle;
            // Same cross fallback for numbers: end feeds textSize first and middle feeds textAlpha
            // first. If only middle has a value, such as 12, both fields become 12.
            if (upTag != null && upTag.rawState != 4178531) {
                ((PopupElement) element).textSize = upTag.rawState;
            } else if (downTag != null && downTag.rawState != 4178531) {
                ((PopupElement) element).textSize = downTag.rawState;
            }

            if (downTag != null && downTag.rawState != 4178531) {
                ((PopupElement) element).textAlpha = downTag.rawState;
            } else if (upTag != null && upTag.rawState != 4178531) {
                ((PopupElement) element).textAlpha = upTag.rawState;
            }
        } else {
            // classify returned -1 because no overlay tag had a label or a value.
            return null;
        }

        element.setWeight(weight);
        return element;
    }

    @Nullable
    public final TextElement buildOutline(int weight) {
        // Every field set here gets alpha byte 0x80, and unset tags are skipped with no defaults,
        // unlike buildStyle; the result is null only when base is null.
        if (base == null) return null;

        TextElement textOutline = new TextElement();
        textOutline.setWeight(weight);

        ElementTag colorTag = base.start;
        if (colorTag != null && colorTag.rawId != 4178531) {
            textOutline.setTextColor((colorTag.rawId & 0x00FFFFFF) | 0x80000000);
        }

        ElementTag textTag = base.end;
        if (textTag != null && textTag.rawId != 4178531) {
            textOutline.strokeColor = (textTag.rawId & 0x00FFFFFF) | 0x80000000;
        }

        ElementTag hintTag = base.middle;
        if (hintTag != null && hintTag.rawId != 4178531) {
            textOutline.shadowColor = (hintTag.rawId & 0x00FFFFFF) | 0x80000000;
        }

        ElementTag hintShadowTag = base.outer;
        if (hintShadowTag != null && hintShadowTag.rawId != 4178531) {
            textOutline.highlightColor = (hintShadowTag.rawId & 0x00FFFFFF) | 0x80000000;
        }

        ElementTag textshadowTag = base.inner;
        if (textshadowTag != null && textshadowTag.rawId != 4178531) {
            textOutline.backgroundColor = (textshadowTag.rawId & 0x00FFFFFF) | 0x80000000;
        }

        return textOutline;
    }

    // -1：无有效值；4：引用多于颜色；5：其余情况
    private static int classify(@NonNull FiveValues values) {
        int labelCount = 0;
        int colorCount = 0;

        ElementTag tag = null;
        // Visits start, end, outer, middle and inner in that order; a labelled tag counts as a
        // reference even if its rawState is also set, and a tag with neither counts for nothing.
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                tag = values.start;
            else if (i == 1)
                tag =  values.end;
            else if (i == 2)
                tag =  values.outer;
            else if (i == 3)
                tag =  values.middle;
            else if (i == 4)
                tag =  values.inner;
            if (tag == null) continue;

            if (tag.getLabel() != null) {
                labelCount++;
            } else if (tag.rawState != 4178531) {
                colorCount++;
            }
        }

        if (labelCount <= 0 && colorCount <= 0) {
            return -1;
        }

        // Ties go to 5: one label with one value returns 5, as do no labels with any values.
        if (labelCount > colorCount) {
            return 4;
        } else {
            return 5;
        }
    }
}
