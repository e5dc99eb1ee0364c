/*
 * Makes apply route through applyOptions and clone return the subclass, so merged or copied
 * options stay ImageRequestOptions, which ImageRequestManager relies on when casting.
 */
package com.valsaro.image.request;

import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    public final ImageRequestOptions applyOptions(RequestOptions options) {
        return (ImageRequestOptions) super.apply(options);
    }

    @Override
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }
}
