/*
 * Supplies one shared accessibility delegate, created once when the class loads. Views whose
 * delegate is set to the object from getDelegate() dispatch their accessibility events normally,
 * and every view-clicked event is then passed to ViewBindHelper.reportClick.
 */
package com.valsaro.minebex.autodata;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * AccessibilityDelegate holder
 */
public final class AccessibilityDelegateHolder {
    private static View.AccessibilityDelegate delegate = null;

    static {
        delegate = new ClickAccessibilityDelegate();
    }

    /**
     * Always returns the same instance, so every view that installs it shares one delegate object.
     */
    public static View.AccessibilityDelegate getDelegate() {
        return delegate;
    }

    static final class ClickAccessibilityDelegate extends View.AccessibilityDelegate {
        @Override
        public final void sendAccessibilityEvent(View host, int eventType) {
            // The superclass call runs first, so the framework's usual accessibility handling
            // happens before and regardless of the click report.
            super.sendAccessibilityEvent(host, eventType);
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                ViewBindHelper.reportClick(host);
            }
        }
    }
}
