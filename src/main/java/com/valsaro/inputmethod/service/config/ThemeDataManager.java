/*
 * Loads the selected keyboard theme and answers the input view's lookups against it. setTheme
 * chooses the theme directory. loadTheme reads the theme info and builds a KeyboardLayout with
 * either a legacy builder, chosen by version and theme id, or a StyleLoader. It then applies an
 * offset file, rescales coordinates to the screen and only at the end publishes the result in
 * layout. measureItem and getPositions read that layout and fall back from shifted to unshifted
 * entries. bindView stores drawables that createView returns later by page and index.
 */
package com.valsaro.inputmethod.service.config;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.layout.data.SkinDirectories;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.service.layout.loader.OffsetLoader;
import com.valsaro.inputmethod.service.layout.loader.StyleLoader;
import com.valsaro.inputmethod.service.layout.loader.ThemeInfoFileLoader;
import com.valsaro.inputmethod.service.layout.loader.ThemeInfoLoader;
import com.valsaro.inputmethod.service.keyboard.layout.AbstractLayoutLoader;
import com.valsaro.inputmethod.service.keyboard.layout.CompactLayoutBuilder;
import com.valsaro.inputmethod.service.keyboard.layout.DefaultLayoutBuilder;
import com.valsaro.inputmethod.service.keyboard.layout.IconLayoutBuilder;
import com.valsaro.inputmethod.service.keyboard.layout.LayoutLoader;
import com.valsaro.inputmethod.service.keyboard.layout.T9KeyLayout;
import com.valsaro.inputmethod.service.theme.ThemeManifestLoader;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.candidate.PluginCandManager;

import java.io.File;

public final class ThemeDataManager implements InputViewProvider {
    /**
     * Static, so shared by all instances; only written and read when debug logging is on.
     */
    private static long parseStartMillis;
    /**
     * Theme ids compared case-insensitively with the loaded theme's id; loadTheme checks
     * themeIdsParserD first, then this list (T9KeyLayout), then themeIdsParserC.
     */
    private static final String[] themeIdsParserE = new String[]{"10569fb0-2f5b-11e5-a2cb-0800200c9a66", "4f6a7379-6688-11e5-a837-0800200c9a66", "c3914ce0-7175-11e5-a837-0800200c9a66", "a15251d0-7858-11e5-a837-0800200c9a66", "453ef4f0-7242-11e5-a837-0800200c9a66", "61426760-7ecf-11e5-a837-0800200c9a66", "61426761-7ecf-11e5-a837-0800200c9a66", "61426762-7ecf-11e5-a837-0800200c9a66", "61426763-7ecf-11e5-a837-0800200c9a66", "61426764-7ecf-11e5-a837-0800200c9a66"};
    /**
     * Ids that select IconLayoutBuilder in loadTheme and, in readThemeId, the customcand offset
     * file.
     */
    public static final String[] themeIdsParserD = new String[]{"3ea39e60-13ca-11e5-b939-0800200c9a66", "639f9140--f888-11e4-b939-0800200c9a66", "6f4f1120-050b-11e5-b939-0800200c9a66", "53ca0f80-f918-11e4-b939-0800200c9a66", "9645fcb0-c606-11e4-8830-0800200c9a66", "9c1123c0-c19e-11e4-8830-0800200c9a66", "88654800-bd80-11e4-bb52-0800200c9a66", "855ab410-bf15-11e4-bb52-0800200c9a66", "c5363e48-45c0-11e2-bcfd-0800200c9a66", "9f66ad20-fad2-11e4-b939-0800200c9a66", "0d21b750-6fd8-11e4-9803-0800200c9a66", "2fa20620-8558-11e2-9e96-0800200c9a66", "5aeec5c0-4c27-11e3-8f96-0800200c9a66", "325edc80-4c27-11e3-8f96-0800200c9a66", "de0fc270-b35e-11e4-ab27-0800200c9a66", "6653c7c0-ae79-11e4-ab27-0800200c9a66", "a96bb9f0-c24c-11e4-8830-0800200c9a66"};
    /**
     * Ids whose layout gets transparent ColorElement keys 625 and 626 after building.
     */
    private static final String[] themeIdsMarked = new String[]{"bf62f7a0-1144-11e4-9191-0800200c9a66", "5ad86b30-7c2e-11e4-82f8-0800200c9a66", "4a2701b0-5762-11e5-a837-0800200c9a66", "657f1920-09bf-11e5-b939-0800200c9a66", "1e75ca00-600f-11e5-a837-0800200c9a66", "f0a9d980-511e-11e5-b970-0800200c9a66", "69893cd0-890d-11e5-a837-0800200c9a66"};
    /**
     * Ids for which readThemeId applies no offset file unless they also appear in themeIdsParserD,
     * which is checked first.
     */
    private static final String[] themeIdsOldVersion = new String[]{"5aeec5c0-4c27-11e3-8f96-0800200c9a66", "325edc80-4c27-11e3-8f96-0800200c9a66", "e4e51050-cb56-11e3-9c1a-0800200c9a66"};
    /**
     * Ids that select CompactLayoutBuilder when they are in neither earlier list.
     */
    private static final String[] themeIdsParserC = new String[]{"5dca3de0-46ce-11e4-916c-0800200c9a66", "655b35a0-46ec-11e4-916c-0800200c9a66", "794d8ad0-46d9-11e4-916c-0800200c9a66", "1af4b0a0-1999-11e4-8c21-0800200c9a66", "6dd18db0-46f1-11e4-916c-0800200c9a66", "bf5e2130-46f0-11e4-916c-0800200c9a66", "3af4b0a0-1999-11e4-8c21-0800200c9a66"};
    /**
     * Created on first use in loadTheme and reused by later loads.
     */
    public StyleLoader fileLoader;
    public ThemeInfoFileLoader assetSource;
    public ThemeInfoLoader dirSource;
    public boolean isCustomTheme;
    /**
     * Replaced on every loadTheme; null when no theme info could be read.
     */
    public ThemeInfo themeConfig;
    /**
     * Published only at the end of loadTheme; null before the first load or after a load without
     * theme info.
     */
    public KeyboardLayout layout;
    public ThemeTable resources;
    public ThemeManifestLoader cache;
    /**
     * Drawables keyed by index, written by bindView and read by createView; the Main maps hold the
     * shifted entries and the Alt maps the unshifted ones.
     */
    public SparseArray<TintableDrawable> iconsMain;
    public SparseArray<SparseArray<TintableDrawable>> nestedIconsMain;
    public SparseArray<TintableDrawable> iconsAlt;
    public SparseArray<SparseArray<TintableDrawable>> nestedIconsAlt;
    /**
     * Set by setTheme and required by createThemeConfig and the layout loaders.
     */
    private String themeDir;
    /**
     * Set by loadResourceNames; getResDir builds the resource path from it.
     */
    private String themeName;
    private String resourceName;
    private ThemeInstaller lock = new ThemeInstaller();
    public Context context;
    private InnerPreferences themeProvider;
    public PluginCandManager sourceWatcher;

    /**
     * Hands this instance to PluginCandManager before any theme is loaded, so calls it makes back
     * here meet a null layout.
     */
    public ThemeDataManager(Context context, InnerPreferences themeProvider) {
        this.context = context;
        this.themeProvider = themeProvider;
        this.sourceWatcher = new PluginCandManager(this.context, this);
    }

    /**
     * Returns false when either argument is null; otherwise a linear case-insensitive scan of the
     * list.
     */
    public static boolean containsIgnoreCase(String theme, String[] info) {
        if (theme != null && info != null) {
            for(int i = 0; i < info.length; ++i) {
                if (theme.equalsIgnoreCase(info[i])) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Tries the paged maps through findKey first and otherwise the flat map for the same shift
     * state, by id and then by code, where -1 means absent. A flat-map hit is marked with group id
     * 1 and reported with index -1.
     */
    private Pair<BaseElement, Integer> findKeyWithFallback(int id, int pos, int count, int code, boolean shifted) {
        Pair<BaseElement, Integer> result = this.layout.findKey(id, pos, count, code, shifted);
        if (result != null) {
            return result;
        } else {
            SparseArray<BaseElement> source = this.layout.getKeys(shifted);
            BaseElement item = null;
            if (source != null) {
                if (id != -1) {
                    item = source.get(id);
                }

                if (item == null && code != -1) {
                    item = source.get(code);
                }
            }

            if (item != null) {
                item.setGroupId(1);
                return new Pair<>(item, -1);
            } else {
                return null;
            }
        }
    }

    /**
     * resourceName falls back to the default resource when there is no preferred one. If no skin
     * is built, both names keep the values from the previous load. An info.ini theme names no
     * default resource (only Resolution), so its folder is the matched one.
     */
    private void loadResourceNames(int w, int h) {
        if (this.themeConfig != null) {
            KeyboardSkin skin = this.themeConfig.createKeyboardSkin(w, h);
            if (skin != null) {
                // themeName prefers the default size name and falls back to the matched one, the
                // opposite of resourceName.
                this.themeName = skin.defaultSize != null ? skin.defaultSize : skin.matchedSize;
                if (skin.matchedSize != null) {
                    this.resourceName = skin.matchedSize;
                } else {
                    this.resourceName = skin.defaultSize;
                }
            }

        }
    }

    /**
     * Reads theme info from the theme directory with ThemeInfoLoader when a non-custom theme has
     * theme_info.ini, and otherwise with ThemeInfoFileLoader told whether the theme is custom.
     */
    private ThemeInfo createThemeConfig() {
        ThemeInfo info;
        // The check looks in SkinDirectories' theme directory, which is themeDir only for
        // non-custom themes; custom themes skip it anyway.
        if (!this.isCustomTheme && this.hasThemeInfoFile()) {
            if (this.dirSource == null) {
                this.dirSource = new ThemeInfoLoader();
            }

            this.dirSource.themeDir = this.themeDir;
            info = this.dirSource.loadThemeInfo();
        } else {
            if (this.assetSource == null) {
                this.assetSource = new ThemeInfoFileLoader(this.context);
            }

            this.assetSource.setSource(this.isCustomTheme, this.themeDir);
            info = this.assetSource.loadThemeInfo();
        }

        return info;
    }

    private boolean hasThemeInfoFile() {
        String path = SkinDirectories.getThemeDirectory(this.context) + File.separator + "theme_info.ini";
        File inputFile = new File(path);
        return inputFile.exists();
    }

    private String getThemeDir() {
        return this.themeDir + File.separator;
    }

    /**
     * With themeDir "theme/blue" and themeName "hd" this gives "theme/blue/hd/res/" (on a '/'
     * separator).
     */
    private String getResDir() {
        return this.themeDir + File.separator + this.themeName + File.separator + "res" + File.separator;
    }

    /**
     * Returns null when no layout is loaded; a shifted lookup that finds nothing is repeated
     * unshifted.
     */
    @Override
    public final Pair<BaseElement, Integer> measureItem(int keyCode, int groupId, int pageIdx, int charCode, boolean shifted) {
        if (this.layout == null) {
            return null;
        } else {
            Pair<BaseElement, Integer> item = this.findKeyWithFallback(keyCode, groupId, pageIdx, charCode, shifted);
            return shifted && item == null ? this.findKeyWithFallback(keyCode, groupId, pageIdx, charCode, false) : item;
        }
    }

    /**
     * Picks the flat map when pageIdx is -1 and the page's map otherwise, using the same
     * shifted-to-Main pairing as bindView; a missing or empty map gives null.
     */
    @Override
    public final TintableDrawable createView(int pageIdx, int index, boolean shifted) {
        SparseArray container;
        if (shifted) {
            if (pageIdx == -1) {
                container = this.iconsMain;
            } else {
                container = this.nestedIconsMain == null ? null : this.nestedIconsMain.get(pageIdx);
            }
        } else if (pageIdx == -1) {
            container = this.iconsAlt;
        } else {
            container = this.nestedIconsAlt == null ? null : this.nestedIconsAlt.get(pageIdx);
        }

        if (container != null && container.size() != 0) {
            return (TintableDrawable)container.get(index);
        } else {
            return null;
        }
    }

    /**
     * extraKeys win over mainKeys; paged and shifted keys are not searched here.
     */
    @Override
    public final BaseElement getItem(int vkKey) {
        if (this.layout == null) {
            return null;
        } else {
            BaseElement item = null;
            KeyboardLayout layout = this.layout;
            if (layout.extraKeys != null) {
                item = layout.extraKeys.get(vkKey);
            }

            return item == null && layout.mainKeys != null ? layout.mainKeys.get(vkKey) : item;
        }
    }

    /**
     * Has no effect until a layout has been loaded.
     */
    public final void scaleLayout(float h, float v) {
        if (this.layout != null) {
            this.layout.scaleAll(h, v);
        }

    }

    /**
     * Needs setTheme first, since the theme info and all loaders read themeDir. The tag string
     * ends up as the reference size that rescale divides by, coming from the style name, an offset
     * file or readThemeId. width and height are the screen size used to pick skin sizes and
     * offsets.
     */
    public final void loadTheme(int width, int height) {
        if (DebugLog.isEnabled()) {
            parseStartMillis = SystemClock.currentThreadTimeMillis();
        }

        this.themeConfig = this.createThemeConfig();
        KeyboardLayout layout = null;
        String tag = null;
        if (this.themeConfig != null) {
            // A scale below 1.0 selects the legacy builders; the check at the end of this block
            // uses the same threshold.
            boolean legacy = this.themeConfig.scale < 1.0F;
            this.loadResourceNames(width, height);
            ColorElement element;
            if (legacy) {
                AbstractLayoutLoader loader;
                // Non-legacy themes older than version 8 use LayoutLoader with alpha 145; all
                // others are picked by theme id list, in the order D, E, C, then
                // DefaultLayoutBuilder.
                if (!this.themeConfig.isLegacy && !(this.themeConfig.version >= 8.0F)) {
                    loader = new LayoutLoader();
                    this.themeConfig.alpha = 145;
                } else if (containsIgnoreCase(this.themeConfig.themeId, themeIdsParserD)) {
                    loader = new IconLayoutBuilder();
                    this.themeConfig.visible = false;
                } else if (containsIgnoreCase(this.themeConfig.themeId, themeIdsParserE)) {
                    loader = new T9KeyLayout();
                } else if (containsIgnoreCase(this.themeConfig.themeId, themeIdsParserC)) {
                    loader = new CompactLayoutBuilder();
                } else {
                    loader = new DefaultLayoutBuilder();
                }

                loader.loadResult(this.themeDir);
                loader.setContext(this.context);

                KeyboardSkin skin = this.themeConfig.createKeyboardSkin(width, height);
                // Ratio of the default to the matched size, 1.0 without a skin; for example "720"
                // and "1080" give about 0.667.
                float gap = skin == null ? 1.0F : NumberUtils.parseFloat(skin.defaultSize) / NumberUtils.parseFloat(skin.matchedSize);
                layout = loader.loadLayout(this.themeName, this.resourceName, gap);
                // These run after loadLayout, so they replace anything the builder stored under
                // 625 and 626.
                if (containsIgnoreCase(this.themeConfig.themeId, themeIdsMarked)) {
                    element = new ColorElement(0);
                    element.setGap(17);
                    layout.putDefaultKey(625, element);
                    element = new ColorElement(0);
                    element.setGap(17);
                    layout.putDefaultKey(626, element);
                }

                // Stored on the layout so isVisible can report it.
                if (this.themeConfig.needsLegacyFix()) {
                    layout.usesOverrides = true;
                }
            } else {
                if (this.fileLoader == null) {
                    this.fileLoader = new StyleLoader(this.context);
                }

                this.fileLoader.configure(this.themeDir, this.isCustomTheme);
                // The flag passed is true for themes whose info is not marked custom; tag starts
                // as the style name and may be replaced by an offset name below.
                layout = this.fileLoader.loadLayout(this.themeName, !this.themeConfig.isCustom);
                tag = this.themeName;
            }

            // Non-legacy path: only custom themes get the "common" offset, others keep the style
            // name as tag.
            if (this.themeConfig.scale >= 1.0) {
                if (this.themeConfig.isCustom) {
                    OffsetLoader offsetLoader = new OffsetLoader();
                    offsetLoader.applyOffset(this.context, layout, "common", width, height);
                    tag = offsetLoader.offsetName;
                }
            } else {
                tag = readThemeId(this.context, this.themeConfig, layout, tag, width, height);
            }

            // The shorter screen side is the current size; on 1080 x 1920 with tag "720" every
            // coordinate is multiplied by 1.5.
            int scale = width > height ? height : width;
            layout.rescale(scale, tag);
        }

        if (DebugLog.isEnabled()) {
            long elapsed = SystemClock.currentThreadTimeMillis() - parseStartMillis;
            DebugLog.debug("ThemeDataManager", "Parse theme " + this.themeDir + " success, spent time:" + elapsed + " ms");
        }

        // Until this assignment measureItem, getItem and getPositions keep answering from the
        // previous layout.
        this.layout = layout;
    }

    /**
     * Applies the offset file that suits a legacy theme and returns its name, or the incoming
     * themeId when no file applies. Legacy themes with a colorIndex other than 1 or 2, except one
     * specific id, get customcand for themeIdsParserD ids and oldVersion for ids outside
     * themeIdsOldVersion. All other themes get common.
     */
    private static String readThemeId(Context context, ThemeInfo themeConfig, KeyboardLayout output, String themeId, int width, int height) {
        if (themeConfig.isLegacy && themeConfig.colorIndex != 2 && themeConfig.colorIndex != 1 && !themeConfig.themeId.equalsIgnoreCase("532489f0-044b-11e5-b939-0800200c9a66")) {
            if (containsIgnoreCase(themeConfig.themeId, themeIdsParserD)) {
                OffsetLoader loader = new OffsetLoader();
                loader.applyOffset(context, output, "customcand", width, height);
                themeId = loader.offsetName;
            } else if (!containsIgnoreCase(themeConfig.themeId, themeIdsOldVersion)) {
                OffsetLoader loader = new OffsetLoader();
                loader.applyOffset(context, output, "oldVersion", width, height);
                themeId = loader.offsetName;
            }
        } else {
            OffsetLoader loader = new OffsetLoader();
            loader.applyOffset(context, output, "common", width, height);
            themeId = loader.offsetName;
        }

        return themeId;
    }

    /**
     * Stores a drawable in the flat map when pageIdx is -1, else in the page's map (created on
     * first use) under subIdx; an existing entry for the same index is replaced.
     */
    @Override
    public final void bindView(TintableDrawable key, int pageIdx, int subIdx, boolean shifted) {
        SparseArray nestedMap;
        if (shifted) {
            if (pageIdx != -1) {
                if (this.nestedIconsMain == null) {
                    this.nestedIconsMain = new SparseArray();
                }

                nestedMap = this.nestedIconsMain;
                SparseArray<TintableDrawable> subMap = (SparseArray)nestedMap.get(pageIdx);
                if (subMap == null) {
                    subMap = new SparseArray();
                    nestedMap.put(pageIdx, subMap);
                }

                subMap.put(subIdx, key);
                return;
            }

            if (this.iconsMain == null) {
                this.iconsMain = new SparseArray();
            }

            nestedMap = this.iconsMain;
        } else {
            if (pageIdx != -1) {
                if (this.nestedIconsAlt == null) {
                    this.nestedIconsAlt = new SparseArray();
                }

                nestedMap = this.nestedIconsAlt;
                SparseArray subMap = (SparseArray)nestedMap.get(pageIdx);
                if (subMap == null) {
                    subMap = new SparseArray();
                    nestedMap.put(pageIdx, subMap);
                }

                subMap.put(subIdx, key);
                return;
            }

            if (this.iconsAlt == null) {
                this.iconsAlt = new SparseArray();
            }

            nestedMap = this.iconsAlt;
        }

        nestedMap.put(subIdx, key);
    }

    /**
     * Custom themes use a path relative to "theme", others the skin theme directory; loadTheme
     * must follow for the change to take effect.
     */
    public final void setTheme(boolean custom, String path) {
        this.isCustomTheme = custom;
        this.themeDir = custom ? "theme" + File.separator + path : SkinDirectories.getThemeDirectory(this.context);
    }

    /**
     * True only while a custom theme is selected.
     */
    @Override
    public final boolean isReady() {
        return this.isCustomTheme;
    }

    /**
     * Returns null without a loaded layout or for charCode -1; a shifted miss is retried
     * unshifted.
     */
    @Override
    public final int[] getPositions(int pageIdx, int subIdx, int charCode, boolean shifted) {
        if (this.layout != null && charCode != -1) {
            int[] coord = this.layout.findCoords(pageIdx, subIdx, charCode, shifted);
            if (coord == null && shifted) {
                coord = this.layout.findCoords(pageIdx, subIdx, charCode, false);
            }

            return coord;
        } else {
            return null;
        }
    }

    /**
     * DOUBLE gives the theme directory and SINGLE its resource directory, both ending in a
     * separator; other kinds give null.
     */
    @Override
    public final String getLabel(int tag) {
        if (tag == PhraseFormatter.Kind.DOUBLE) {
            return this.getThemeDir();
        } else if (tag == PhraseFormatter.Kind.SINGLE) {
            return this.getResDir();
        }

        return null;
    }

    /**
     * Dereferences layout, so it may only be called once loadTheme has produced one.
     */
    @Override
    public final boolean isVisible() {
        return this.layout.usesOverrides;
    }

    /**
     * Checks only that the skin directory exists, not that it holds a usable theme.
     */
    public final boolean canLoadTheme() {
        return FileUtil.exists(SkinDirectories.getSkinDirectory(this.context));
    }
}
