package com.valsaro.image.request;

import android.content.Context;

import com.a.a.d.h;
import com.a.a.d.m;
import com.a.a.e_2;
import com.a.a.g.g;
import com.a.a.l;

public final class ImageRequestManager extends l {
    public ImageRequestManager(e_2 glide, h treeNode, m lifecycle, Context context) {
        super(glide, treeNode, lifecycle, context);
    }

    /**
     * @param resourceClass The type of resource that will be loaded.
     */
    @Override
    public final <ResourceType> ImageRequestBuilder<ResourceType> a(
            Class<ResourceType> resourceClass) {
        // Every builder this manager creates is an ImageRequestBuilder, built from the inherited
        // fields a and b.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    /**
     * Plain g options are copied into a new ImageRequestOptions, so super.a only ever receives
     * ImageRequestOptions. Existing ImageRequestOptions pass through unwrapped.
     */
    @Override
    public final void a(g options) {
        if (options instanceof ImageRequestOptions) {
            super.a( (ImageRequestOptions) options);
        } else {
            super.a(new ImageRequestOptions().applyOptions(options));
        }
    }

}
