package com.valsaro.image.request;

import android.content.Context;

import com.a.a.c.b.a.k;
import com.a.a.c.b.b.f;
import com.a.a.c.b.b.h;
import com.a.a.e.a_2;
import com.a.a.f_2;

public final class ImageCacheModule extends a_2{
    @Override
    public final void a(Context context, f_2 builder) {
        builder.h = new f(context, "glide_cache");
        // Both sizes are 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB).
        builder.e = new h(10 * 1024 * 1024);
        builder.c = new k(10 * 1024 * 1024);
    }
}
