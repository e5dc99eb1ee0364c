package com.valsaro.image.request;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * @param resourceClass The type of resource that will be loaded.
     */
    @Override
    public final <ResourceType> ImageRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Every builder this manager creates is an ImageRequestBuilder, built from the inherited
        // fields glide and context.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * Plain g options are copied into a new ImageRequestOptions, so super.a only ever receives
     * ImageRequestOptions. Existing ImageRequestOptions pass through unwrapped.
     */
    @Override
    protected final void setRequestOptions(RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions( (ImageRequestOptions) options);
        } else {
            super.setRequestOptions(new ImageRequestOptions().applyOptions(options));
        }
    }

}
