package com.valsaro.image.request;

import android.content.Context;

import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;

public final class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    ImageRequestBuilder(e_2 glide, l requestManager,
                                Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Cloning goes through super.a(). The cast fails with ClassCastException unless that returns
     * an ImageRequestBuilder.
     */
    @Override
    public final Object clone() {
        return (ImageRequestBuilder<TranscodeType>) super.a();
    }
}
