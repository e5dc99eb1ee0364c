/*
 * Scans the bundled assets under "dict", looks each one up through the CharMatcher and, for each
 * word found, keeps in the caller's map the entry with the highest frequency.
 */
package com.valsaro.inputmethod.service.dict.loader;

import android.content.Context;

import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.service.decoder.callback.CharMatcher;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Loads dictionary entries from the bundled "dict" assets.
 */
public final class DictionaryLoader {

    public static void loadWords(Context context, CharMatcher engine, TreeMap<String, WordCandidate> localWords) {
        // A missing or unreadable directory gives null, and the map is then left unchanged.
        String[] assets = listAssets(context, "dict");
        if (assets != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("dict").append(File.separator);
            String prefix = builder.toString();
            for (String asset : assets) {
                builder.delete(0, builder.length());
                builder.append(prefix).append(asset);
                // One builder is cleared and reused, so each lookup path is "dict", the platform
                // separator and the asset name.
                WordCandidate tree = engine.searchWord(builder.toString(), true);
                // An entry is kept only when its flags have 32 in bits 4 to 7 (flags & 0xF0 == 32)
                // or it reports itself visible.
                if (tree != null
                        && ((tree.flags & 0xF0) == 32 || tree.isVisible())) {
                    String word = tree.word;
                    WordCandidate temp = localWords.get(word);
                    // An existing entry is replaced only by a strictly higher frequency; on a tie
                    // the first one found stays.
                    if (temp == null || temp.frequency < tree.frequency) {
                        localWords.put(word, tree);
                    }
                }
            }
        }
    }

    public static String[] listAssets(Context context, String dir) {
        try {
            return context.getAssets().list(dir);
        } catch (IOException ignore) {
            // An IOException becomes null, which loadWords treats as no assets.
            return null;
        }
    }
}
