/*
 * On releases before Ice Cream Sandwich, wraps a PopupWindow's private scroll listener so that
 * scroll events reach it only while the popup's anchor reference still holds a View. It reaches
 * the private anchor and listener fields by reflection and captures the listener present at call
 * time. It then installs a wrapper that checks the anchor on each scroll. On newer releases, or
 * when a field is missing or cannot be read, the popup is left unchanged.
 */
package com.valsaro.common.util.device;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 针对Android 4.0以前的PopupWindow：包装其滚动监听，仅在锚点View仍存在时才回调原监听。
 */
public final class PopupWindowFix {
    /**
     *  替换PopupWindow的滚动监听，锚点View已不存在时不再回调
     * @param popupWindow
     */
    public static void fixPopupScrollListener(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);
                final Field scrollListenerField = PopupWindow.class.getDeclaredField
                        ("mOnScrollChangedListener");
                scrollListenerField.setAccessible(true);
                // The listener is captured once here, so it must already be set on the popup when
                // this runs. The wrapper keeps forwarding to this captured instance.
                final ViewTreeObserver.OnScrollChangedListener originalListener =
                        (ViewTreeObserver.OnScrollChangedListener) scrollListenerField.get(popupWindow);
                scrollListenerField.set(
                        popupWindow,
                        new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                try {
                                    // Reads the anchor again on every scroll. A null reference or
                                    // a cleared View skips the original listener, and a failed
                                    // read is ignored.
                                    WeakReference<View> referent = (WeakReference<View>) anchorField
                                            .get(popupWindow);
                                    if (referent != null && referent.get() != null) {
                                        originalListener.onScrollChanged();
                                    }
                                } catch (IllegalAccessException e) {

                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }
}
