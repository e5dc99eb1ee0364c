/*
 * Subclasses RequestBuilder only so that clone() returns this subclass, which keeps chained calls
 * on a copy typed as ImageRequestBuilder. The constructor is package-private, and
 * ImageRequestManager.as creates the instances.
 */
package com.valsaro.image.request;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
                                Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
}
