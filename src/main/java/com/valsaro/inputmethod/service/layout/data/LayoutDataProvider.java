/*
 * Answers LayoutDataSource requests by creating its loaders only on first use and reading keyed
 * values from them. parseLayout picks an ini name from screen size and density and registers which
 * files each numbered key reads, with separate sets for landscape and portrait. It then reads key
 * 1 as the section layout. getComponent, getWidgets and getSwitchHand share one PortLayoutLoader
 * built from the type given on the first of these calls, and later calls reuse it whatever type
 * they pass. clearCache empties the parser's cache and the component loader's caches.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.layout.parser.LayoutLoader;
import com.valsaro.inputmethod.service.layout.parser.KeyboardLayoutLoader;
import com.valsaro.inputmethod.service.layout.parser.PortLayoutLoader;

import java.util.ArrayList;

/**
 * Auxiliary keyboard parser.
 */
public final class LayoutDataProvider implements ValueHolder, LayoutDataSource {
    /**
     * Kept so that each loader can be created lazily on first use.
     */
    private Context context;

    private LayoutLoader layoutLoader;
    private KeyboardLayoutLoader layoutParser;
    /**
     * Shared by getComponent, getWidgets and getSwitchHand. Its type is fixed by whichever of them
     * runs first.
     */
    private PortLayoutLoader componentLoader;

    public LayoutDataProvider(final Context context) {
        this.context = context;
    }

    /**
     * Does nothing; the loaders and their caches remain until clearCache is called.
     */
    @Override
    public void release() {
    }

    @Override
    public Object getItem() {
        // The holder's value is this provider itself.
        return this;
    }

    @Override
    public PopupStyle getComponent(String type) {
        if (componentLoader == null) {
            // Integer.valueOf throws NumberFormatException when type is not numeric. type is used
            // only while the loader does not yet exist.
            componentLoader = new PortLayoutLoader(context, Integer.valueOf(type));
        }
        // Reads key 10 named "Comp"; a null result from the loader yields null.
        Object component = componentLoader.getValue(10, "Comp");
        if (component != null) {
            return (PopupStyle) component;
        }
        return null;
    }

    /**
     * Parses the layout for the given screen.
     */
    @Override
    public LayoutSectionData parseLayout(int width, int height, int density,
                                         boolean landscape, String imeType) {
        if (layoutParser == null) {
            // As with the component loader, only the imeType from the first call takes effect.
            layoutParser = new KeyboardLayoutLoader(context, Integer.valueOf(imeType));
        }
        KeyboardLayoutLoader lp = this.layoutParser;

        // The start time is recorded only when debug logging is on, and it is read again for the
        // timing message below.
        if (DebugLog.isEnabled()) {
            KeyboardLayoutLoader.lastLoadTime = SystemClock.currentThreadTimeMillis();
        }
        String imePath = KeyboardLayoutLoader.getIniName(width, height, density);
        // Earlier registrations are cleared before the null check, so an unmatched screen also
        // leaves the key lists empty.
        lp.keyLists.clear();
        if (imePath == null) {
            return null;
        }
        Object r;

        // Landscape reads keys 2 to 4 from the landscape ini and cand.ini. Key 5 also adds the
        // style.ini of both orientations. Key 6 reads the portrait image.ini.
        if (landscape) {
            lp.addKey(1, lp.layoutPath + "/land/" + imePath);
            ArrayList<String> paths;

            paths = new ArrayList<String>(2);
            paths.add(lp.layoutPath + "/land/" + imePath);
            paths.add(lp.layoutPath + "/land/cand.ini");
            lp.registerKeys(2, paths);
            lp.registerKeys(3, paths);
            lp.registerKeys(4, paths);

            // Key 5 lists four files, so portrait style.ini is registered as well as the landscape
            // one.
            paths = new ArrayList<String>(4);
            paths.add(lp.layoutPath + "/land/" + imePath);
            paths.add(lp.layoutPath + "/land/cand.ini");
            paths.add(lp.layoutPath + "/land/style.ini");
            paths.add(lp.layoutPath + "/port/style.ini");
            lp.registerKeys(5, paths);

            paths = new ArrayList<String>(2);
            paths.add(lp.layoutPath + "/port/image.ini");
            lp.registerKeys(6, paths);

            r = lp.getValue(1, "Layout");
        } else {
            lp.addKey(1, lp.layoutPath + "/port/" + imePath);
            ArrayList<String> paths;

            paths = new ArrayList<String>(2);
            paths.add(lp.layoutPath + "/port/" + imePath);
            paths.add(lp.layoutPath + "/port/cand.ini");
            lp.registerKeys(2, paths);
            lp.registerKeys(3, paths);
            lp.registerKeys(4, paths);

            paths = new ArrayList<String>(3);
            paths.add(lp.layoutPath + "/port/" + imePath);
            paths.add(lp.layoutPath + "/port/cand.ini");
            paths.add(lp.layoutPath + "/port/style.ini");
            lp.registerKeys(5, paths);

            // Only the portrait branch resets the error-report keys, so landscape parsing keeps
            // whatever keys were set before.
            KeyboardLayoutLoader.clearErrorReportKeys();
            KeyboardLayoutLoader.addErrorReportKey(lp.layoutPath + "/port/" + imePath);

            lp.addKey(6, lp.layoutPath + "/port/image.ini");

            r = lp.getValue(1, "Layout");
        }

        // Both orientation paths are removed whichever branch ran, so no stored result for this
        // ini is left under either path.
        lp.removeResult(lp.layoutPath + "/port/" + imePath);
        lp.removeResult(lp.layoutPath + "/land/" + imePath);

        if (DebugLog.isEnabled()) {
            DebugLog.debug("LayoutDataParser", "Parse "
                    + imePath + " success, spent time:"
                    + (SystemClock.currentThreadTimeMillis() - KeyboardLayoutLoader.lastLoadTime) + " ms");
        }
        // A non-null result of another type would throw ClassCastException here.
        if (r != null) {
            return (LayoutSectionData) r;
        }
        return null;
    }

    @Override
    public SparseArray<PreviewKeyDisplay> getWidgets(String type) {
        if (componentLoader == null) {
            componentLoader = new PortLayoutLoader(context, Integer.valueOf(type));
        }
        // Key 28 "Widget"; the cast to SparseArray is unchecked.
        Object widgets = componentLoader.getValue(28, "Widget");
        if (widgets != null) {
            return (SparseArray<PreviewKeyDisplay>) widgets;
        }
        return null;
    }

    @Override
    public LayoutInfo getLayoutInfo() {
        if (layoutLoader == null) {
            // The loader is created once, but loadLayoutInfo runs again on every call.
            layoutLoader = new LayoutLoader(context);
        }
        return layoutLoader.loadLayoutInfo();
    }

    @Override
    public PreviewKeyDisplay getSwitchHand(String type) {
        if (componentLoader == null) {
            componentLoader = new PortLayoutLoader(context, Integer.valueOf(type));
        }
        // Key 29 "SwitchHand", read from the same shared component loader.
        final Object switchHand = componentLoader.getValue(29, "SwitchHand");
        if (switchHand != null) {
            return (PreviewKeyDisplay) switchHand;
        }
        return null;
    }

    @Override
    public void clearCache() {
        // Only the parser cache and the component loader are cleared. The layoutLoader is left as
        // it is.
        ConfigLoader loader = layoutParser;
        if (loader != null) {
            loader.cache.entries.clear();
        }
        if (componentLoader != null) {
            componentLoader.clearCache();
            componentLoader.clearMemory();
        }
    }
}
