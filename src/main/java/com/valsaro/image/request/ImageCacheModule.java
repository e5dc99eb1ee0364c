/*
 * Configures Glide's caches when Glide calls applyOptions. The disk cache goes in the app's
 * internal cache directory under "glide_cache" at Glide's default size. The memory cache and the
 * bitmap pool each get 10 * 1024 * 1024 = 10,485,760 bytes.
 */
package com.valsaro.image.request;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public final class ImageCacheModule extends AppGlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache",
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
        builder.setMemoryCache(new LruResourceCache(10 * 1024 * 1024));
        builder.setBitmapPool(new LruBitmapPool(10 * 1024 * 1024));
    }
}
