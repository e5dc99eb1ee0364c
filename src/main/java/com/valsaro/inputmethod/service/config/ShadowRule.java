/*
 * Turns an optional triple of tags into a spacer element. It copies each tag's rawId into one
 * spacer field unless the tag is null or its rawId is 4178531.
 */
package com.valsaro.inputmethod.service.config;

import androidx.annotation.Nullable;

import com.valsaro.inputmethod.service.element.SpacerElement;

public final class ShadowRule extends BaseRule {
    @Nullable
    public TripleValues layers;

    @Nullable
    public final SpacerElement buildShadow(int weight) {
        // Without layers no spacer is made; with layers but every tag unset, a spacer carrying
        // only its weight is still returned.
        if (layers == null) return null;

        SpacerElement spacer = new SpacerElement();
        if (layers.second != null) {
            if (layers.second.rawId != 4178531)
                spacer.margin = layers.second.rawId;
        }
        if (layers.third != null) {
            if (layers.third.rawId != 4178531)
                spacer.gravity = layers.third.rawId;
        }
        if (layers.first != null) {
            if (layers.first.rawId != 4178531)
                spacer.color = layers.first.rawId;
        }
        spacer.setWeight(weight);
        return spacer;
    }
}
