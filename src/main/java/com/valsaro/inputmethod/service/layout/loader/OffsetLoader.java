/*
 * Applies key position offsets from INI files to a KeyboardLayout. applyOffset reads
 * offset/<configDir>/info.ini to pick an offset directory for the keyboard type and width. It then
 * loads that directory's portrait and landscape files into the layout. A null layout or missing
 * info leaves everything unchanged.
 */
package com.valsaro.inputmethod.service.layout.loader;

import android.content.Context;

import com.valsaro.common.config.parser.StreamMapLoader;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.config.StringList;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 偏移配置的加载
 *
 */
public final class OffsetLoader {
    /**
     * Holds the directory name chosen by the last applyOffset that found offset info; otherwise it
     * stays unchanged.
     */
    public String offsetName;

    private static StringList loadOffsetInfo(final Context context, final String themeDir) {
        final String fileName = "offset" + File.separator + themeDir + File.separator + "info.ini";
        final HashMap<String, HashMap<String, String>> fieldList = new StreamMapLoader().load(context, fileName, true);
        if (fieldList != null) {
            final OffsetInfoParser infoParser = new OffsetInfoParser();
            final HashMap<String, String> infoNode = fieldList.get("Offset_Info");
            if (infoNode != null) {
                return (StringList) infoParser.onParsed(infoNode, null);
            }
        }
        return null;
    }

    private static void loadOffsetFile(final Context context, final KeyboardLayout keyboardLayout, final String offsetDir, final boolean isLandscape) {
        final String fileName = offsetDir + File.separator + (isLandscape ? "offset-land.ini" : "offset.ini");
        final HashMap<String, HashMap<String, String>> fieldList = new StreamMapLoader().load(context, fileName, true);
        if (fieldList != null) {
            final OffsetArrayParser lineParser = new OffsetArrayParser();
            // Each section is one key: its name holds one or two integers, and its body holds an
            // Offset pair parsed by the shared OffsetArrayParser.
            final Iterator<Entry<String, HashMap<String, String>>> it = fieldList.entrySet().iterator();
            while (it.hasNext()) {
                final Entry<String, HashMap<String, String>> ent = it.next();
                final String sectionName = ent.getKey();
                final int[] offset = lineParser.onParsed(ent.getValue(), null);
                if (offset != null) {
                    final int[] keys = ConfigValueParser.splitInts(sectionName, ",");
                    // Section "3" with Offset "5,-2" calls putCoords(3, {5, -2}, isLandscape),
                    // section "3,7" calls putNestedCoords(3, 7, ...), and names with other counts
                    // are skipped.
                    if (keys != null && keys.length == 1) {
                        keyboardLayout.putCoords(keys[0], offset, isLandscape);
                    } else if (keys != null && keys.length == 2) {
                        keyboardLayout.putNestedCoords(keys[0], keys[1], offset, isLandscape);
                    }
                }
            }
        }
    }

    public final void applyOffset(final Context context,
                                  final KeyboardLayout keyboardLayout,
                                  final String configDir, final int keyboardType, final int width) {
        if (keyboardLayout != null) {
            final StringList offsetInfo = loadOffsetInfo(context, configDir);
            if (offsetInfo != null) {
                // The matchedSize of the label built for this keyboard type and width names the
                // subdirectory used below.
                offsetName = offsetInfo.buildLabel(keyboardType, width).matchedSize;
                final String offsetDir = "offset" + File.separator + configDir + File.separator + offsetName;
                // Both orientations come from the same directory; only the file name and the
                // isLandscape flag differ.
                loadOffsetFile(context, keyboardLayout, offsetDir, false);
                loadOffsetFile(context, keyboardLayout, offsetDir, true);
            }
        }
    }
}
