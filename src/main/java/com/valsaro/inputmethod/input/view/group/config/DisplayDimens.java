/*
 * Converts fixed dp sizes to pixels once and caches them in a lazily created singleton, so later
 * calls ignore their Context. Density is multiplied by 1.5 when the configuration reports an
 * xlarge screen layout, a check made through reflection.
 */
package com.valsaro.inputmethod.input.view.group.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

/**
 * 显示尺寸管理类，按屏幕密度计算并缓存尺寸
 */
public final class DisplayDimens {
    
    public final int spacingSmall;
    public final int spacingMedium;
    public final int spacingLarge;
    
    private boolean largeLayout;
    
    public final int maxSize;

    public final int maxSizeFifth;

    private static DisplayDimens instance = null;

    /**
     * 获取单例实例
     */
    public static DisplayDimens getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayDimens(context);
        }
        return instance;
    }

    /**
     * 根据屏幕密度计算尺寸，超大屏幕时放大 1.5 倍
     */
    private DisplayDimens(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        float density = dm.density;
        
        largeLayout = false;
        try {
            // Any reflection failure leaves largeLayout false, so normal density is used.
            Class<?> cls = Class.forName("android.content.res.Configuration");
            Method method = cls.getMethod("isLayoutSizeAtLeast", new Class[] { Integer.TYPE });
            largeLayout = (Boolean)method.invoke(config, new Object[]{Configuration.SCREENLAYOUT_SIZE_XLARGE});
        } catch (Exception e) {
            largeLayout = false;
        }
        
        if (largeLayout) {
            density *= 1.5f;
        }
        
        // Rounds to the nearest pixel. Example: density 2.0 gives 20, 32, 100 and 8000; an xlarge
        // screen at density 1.0 gives (int)(15.5) = 15 for the small spacing.
        spacingSmall = (int)(10 * density + 0.5f);
        spacingMedium = (int)(16 * density + 0.5f);
        spacingLarge = (int)(50 * density + 0.5f);
        maxSize = (int)(4000 * density + 0.5f);
        // Integer division truncates; for example, 8000 / 5 = 1600.
        maxSizeFifth = maxSize / 5;
    }
}
