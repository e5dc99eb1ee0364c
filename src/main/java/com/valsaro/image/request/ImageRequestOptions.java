package com.valsaro.image.request;

import com.a.a.g.g;

public final class ImageRequestOptions extends g implements Cloneable {
    @Override
    public final g a(g options) {
        return applyOptions(options);
    }

    /**
     * The cast throws ClassCastException unless super.a returns an ImageRequestOptions.
     */
    public final ImageRequestOptions applyOptions(g options) {
        return (ImageRequestOptions) super.a(options);
    }

    /**
     * This delegates to super.b(), and the same cast rule applies.
     */
    @Override
    public final Object clone() {
        return (ImageRequestOptions) super.b();
    }
}
