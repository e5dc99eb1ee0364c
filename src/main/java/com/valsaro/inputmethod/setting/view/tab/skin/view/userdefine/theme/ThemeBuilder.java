/*
 * Converts parsed skin style entries into pixel layouts and nine-patch background drawables for
 * two skin variants chosen by skinType (0 default, 1 androidL). resolveStyles reads styleInputs
 * and writes into resolvedStyles, which the caller must have assigned, because the builder only
 * puts into it. applyLayoutMode then rewrites the titles of those resolved entries for a layout
 * mode. buildDrawables reads sourceStyles separately and fills both drawable maps, keyed by image
 * path, and getDrawables returns the map for the current skinType. skinType is read while
 * resolving, switching layout and looking up drawables, so it should be set before any of them is
 * called.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.NinePatchElement;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.OptionGroup;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.SkinConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ThemeBuilder {

    public ThemeConfigLoader skinTemplate;
    public HashMap<String, SkinConfig> sourceStyles;
    public HashMap<String, SkinConfig> backupStyles;
    public HashMap<String, Drawable> defaultDrawables;
    public HashMap<String, Drawable> androidLDrawables;
    public HashMap<String, SkinConfig> resolvedStyles;
    public HashMap<String, SkinConfig> styleInputs;

    // 0: default skin, 1: androidL skin
    public int skinType = 0;

    public Context context;

    /**
     * Screen size in pixels; resolveStyles multiplies the RECT percentages by these values, which
     * are set once at construction.
     */
    private int screenWidth;
    private int screenHeight;

    public ThemeBuilder(Context context, int screenWidth, int screenHeight) {
        this.context = context;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Turns a percent string into a fraction: "50%" splits to "50", parses to 50 and returns 0.5.
     * A non-numeric first part, or no parts at all, yields 0, so a bad RECT value puts that edge
     * at 0 pixels instead of failing.
     */
    private static float parsePercent(String str) {
        String[] parts = ConfigValueParser.split(str, '%');
        if (parts.length <= 0) {
            return 0.0f;
        }
        float percentF;
        try {
            percentF = Float.parseFloat(parts[0]);
        } catch (NumberFormatException ex) {
            return 0.0f;
        }

        return percentF / 100.0f;
    }

    /**
     * Builds one nine-patch drawable from an OptionGroup whose keys hold the X divs, optionValues
     * the Y divs and label the bitmap path. Padding on an axis is set only when that pair has
     * exactly two values, which is the shape ThemeConfigLoader.splitPair produces.
     */
    private TintableDrawable buildDrawable(Context context, OptionGroup option) {
        NinePatchElement element = new NinePatchElement();
        final String[] xDivs = option.keys;
        final String[] yDivs = option.optionValues;
        if (xDivs != null && xDivs.length == 2) {
            element.setHorizontalPadding(ConfigValueParser.parseInt(xDivs[0]), ConfigValueParser.parseInt(xDivs[1]));
        }
        if (yDivs != null && yDivs.length == 2) {
            element.setVerticalPadding(ConfigValueParser.parseInt(yDivs[0]), ConfigValueParser.parseInt(yDivs[1]));
        }

        // Ratio of 720 to the shortest screen side, in float division: a 1080-pixel short side
        // gives 720/1080 ≈ 0.667, and a 720-pixel side gives 1.
        float scale = 720f / DisplayUtils.getShortestSide(this.context);
        element.applyScaleOnce(scale);

        return element.createNinePatch(context, BitmapUtils.loadBitmap(context, option.label, true));
    }

    public static void recycleDrawables(Map<String, Drawable> backgroundMap) {
        if (backgroundMap == null || backgroundMap.size() <= 0) {
            return;
        }

        Set<Map.Entry<String, Drawable>> entries = backgroundMap.entrySet();
        for (Map.Entry<String, Drawable> entry : entries) {
            entry.getValue();
        }
    }

    /**
     * Both maps stay null until buildDrawables runs, and any skinType other than 0 gets the
     * androidL map.
     */
    public final HashMap<String, Drawable> getDrawables() {
        return skinType == 0 ? defaultDrawables : androidLDrawables;
    }

    /**
     * Rewrites in place the titles of resolved entries for the given mode and stores the mode in
     * each entry's item.count, returning the same live resolvedStyles map. Entries with an empty
     * key or title are left untouched.
     */
    public final HashMap<String, SkinConfig> applyLayoutMode(int mode) {
        Set<Map.Entry<String, SkinConfig>> entrys = resolvedStyles.entrySet();
        for (@SuppressWarnings("rawtypes") Map.Entry entry : entrys) {
            String key = (String) entry.getKey();
            SkinConfig skinConfig = resolvedStyles.get(key);
            if (TextUtils.isEmpty(key) || skinConfig == null || TextUtils.isEmpty(skinConfig.title)) {
                continue;
            }

            // The count is updated even when the entry has fewer than two text values, in which
            // case it keeps its old title.
            skinConfig.item.count = mode;
            // The text variants come from the input under the same key, so resolveStyles must have
            // run over the same styleInputs.
            String[] values = styleInputs.get(key).values;
            if (values == null || values.length < 2) {
                continue;
            }

            // Line-style entries ignore the mode: if either variant is LINE or LINE_HIDE, the
            // title becomes LINE for skin 0 and LINE_HIDE for any other skin.
            if ("LINE_HIDE".equals(values[0]) || "LINE_HIDE".equals(values[1])
                    || "LINE".equals(values[0]) || "LINE".equals(values[1])) {
                if (skinType == 0) {
                    skinConfig.title = "LINE";
                } else {
                    skinConfig.title = "LINE_HIDE";
                }
            } else {
                // Mode 1 takes the first variant and any other mode the second: values
                // {"abc","ABC"} give "abc" for mode 1 and "ABC" for mode 2.
                skinConfig.title = mode == 1 ? values[0] : values[1];
            }

            // Putting back an existing key replaces the value without a structural change, so the
            // entry-set iteration does not fail.
            resolvedStyles.put(key, skinConfig);
        }

        return resolvedStyles;
    }

    @SuppressWarnings("rawtypes")
    public final void resolveStyles() {

        Set<Map.Entry<String, SkinConfig>> entrys = styleInputs.entrySet();
        for (Map.Entry entry : entrys) {
            String key = (String) entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            SkinConfig skinConfigInput = (SkinConfig) entry.getValue();
            SkinConfig skinConfig = new SkinConfig();

            // build rect to discrete value
            String[] names = skinConfigInput.names;
            int[] indices = new int[4];
            // Percentages become pixels, with x edges measured against width and y edges against
            // height: on a 1080x1920 screen, "25%,50%,75%,100%" gives 270, 960, 810 and 1920.
            indices[0] = (int) (screenWidth * parsePercent(names[0]));
            indices[1] = (int) (screenHeight * parsePercent(names[1]));
            indices[2] = (int) (screenWidth * parsePercent(names[2]));
            indices[3] = (int) (screenHeight * parsePercent(names[3]));
            skinConfig.indices = indices;

            String[] values = skinConfigInput.values;
            if (values != null && values.length >= 2) {
                // The starting title follows the input's item.count: 1 selects the first text
                // variant and anything else the second, the same rule applyLayoutMode uses.
                skinConfig.title = skinConfigInput.item.count == 1 ? values[0] : values[1];
            }

            // Entries without text values are image entries. Their resource path is rebuilt under
            // the folder for the current skinType, and for a skinType other than 0 or 1 the label
            // stays null.
            if (skinConfigInput.values == null) {
                OptionGroup option = new OptionGroup();
                option.keys = skinConfigInput.group.keys;
                option.optionValues = skinConfigInput.group.optionValues;
                // image name mapping to native resource
                String resId = skinConfigInput.group.label;
                String label = null;
                if (skinType == 0) {
                    label = "custom/skin/theme/default/res/" + resId;
                } else if (skinType == 1) {
                    label = "custom/skin/theme/androidL/res/" + resId;
                }
                option.label = label;

                skinConfig.group = option;
            } else {
                // The ItemSpec is shared with the input rather than copied, so setting width from
                // height also changes the object held in styleInputs.
                skinConfig.item = skinConfigInput.item;
                skinConfig.item.width = skinConfigInput.item.height;
            }

            resolvedStyles.put(key, skinConfig);
        }
    }

    /**
     * Builds both variants' drawables from sourceStyles in two passes that differ only in path
     * prefix and target map, and each call replaces both maps. Entries without a key, group or SRC
     * label are skipped.
     */
    public final void buildDrawables() {
        defaultDrawables = new HashMap<String, Drawable>();
        androidLDrawables = new HashMap<String, Drawable>();
        // build background resources map from image to native resource
        for (Map.Entry<String, SkinConfig> entry : sourceStyles.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }

            SkinConfig skinConfig = entry.getValue();
            if (skinConfig == null || skinConfig.group == null || TextUtils.isEmpty(skinConfig.group.label)) {
                continue;
            }

            OptionGroup group = new OptionGroup();
            String key = "custom/skin/theme/default/res/" + skinConfig.group.label;
            group.keys = skinConfig.group.keys;
            group.optionValues = skinConfig.group.optionValues;
            group.label = key;
            // Several styles may share one image; because the key is the image path, each image is
            // decoded once per variant and the first entry's divs are the ones used.
            if (defaultDrawables.get(key) != null) {
                continue;
            }

            TintableDrawable drawable = buildDrawable(context, group);
            defaultDrawables.put(key, drawable);
        }

        for (Map.Entry<String, SkinConfig> entry : sourceStyles.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }

            SkinConfig skinConfig = entry.getValue();
            if (skinConfig == null || skinConfig.group == null || TextUtils.isEmpty(skinConfig.group.label)) {
                continue;
            }

            OptionGroup group = new OptionGroup();
            String key = "custom/skin/theme/androidL/res/" + skinConfig.group.label;
            group.keys = skinConfig.group.keys;
            group.optionValues = skinConfig.group.optionValues;
            group.label = key;
            if (androidLDrawables.get(key) != null) {
                continue;
            }

            TintableDrawable bgElement = buildDrawable(context, group);
            androidLDrawables.put(key, bgElement);
        }
    }
}
