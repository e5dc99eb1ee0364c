/*
 * Loads expression and emoji-pack data from three kinds of source. The first is an info.ini inside
 * a zip archive on disk, read by findPack into an EmojiPack together with items parsed from the
 * sections it names. The second is ini files in the app assets, read by listExpressions and
 * loadResult. The third is layered ini paths that findCategory registers under keys 1 to 3 before
 * reading the EXPRESSION value for key 1; init registers parsers under those same keys. Readers
 * and parsers are created on first use and kept in fields, so the loader carries state between
 * calls.
 */
package com.valsaro.inputmethod.service.expression;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.config.parser.StreamMapLoader;
import com.valsaro.common.util.config.IniFiles;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.service.aidl.ValueHolder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ThemeLoader extends ConfigLoader implements ValueHolder, ExpressionSource {
    /**
     * Created on the first archive read and reused by later ones.
     */
    private StreamMapLoader iniReader;
    private Context context;
    /**
     * These parsers are built on first use and reused afterwards.
     */
    private EmojiPackParser infoParser;
    private SkinItemParser itemParser;
    private CommonExpressionParser emoticonParser;
    private NewEmojiPackParser themeInfoParser;

    public ThemeLoader(Context context) {
        this.context = context;
    }

    // Reads the first "info.ini" entry of the zip archive at the given path.
    private final HashMap<String, HashMap<String, String>> readZipIni(String entry) {
        FileInputStream inputStream = null;
        try {
            // A missing file yields null before any zip stream exists.
            inputStream = new FileInputStream(entry);
        } catch (FileNotFoundException e) {
            return null;
        }
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(inputStream);
            do {
                ZipEntry ze = null;
                try {
                    // A read error, or a null entry at the end of the archive, ends the search
                    // with null.
                    ze = zipStream.getNextEntry();
                } catch (IOException e) {
                    return null;
                }
                if (ze == null)
                    return null;
                if (ze.isDirectory())
                    continue;
                // Matching is by name suffix, so an entry such as skins/info.ini qualifies;
                // directories and other files are skipped.
                if (!ze.getName().endsWith("info.ini"))
                    continue;
                if (iniReader == null) {
                    iniReader = new StreamMapLoader();
                }
                // The ini is parsed straight from the zip stream while it sits on this entry,
                // before the finally block closes both streams.
                return iniReader.parseStream(zipStream);
            } while (true);
        } catch (IllegalArgumentException e) {
        } finally {
            // Both streams are closed on every exit, including the early returns, and errors while
            // closing are ignored.
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after an IllegalArgumentException is caught, since every other path returns
        // inside the loop.
        return null;
    }

    @Override
    public final EmojiPack findPack(String entry) {
        // entry is the file path of a zip archive.
        HashMap<String, HashMap<String, String>> iniData = readZipIni(entry);
        if (iniData == null || iniData.isEmpty())
            return null;
        // Only the INFO section describes the pack; if it is missing or empty, no pack is
        // returned.
        HashMap<String, String> infoIni = (HashMap) iniData.get("INFO");
        if (infoIni == null || infoIni.size() <= 0) {
            return null;
        }
        if (infoParser == null) {
            infoParser = new EmojiPackParser();
        }
        // pack.contents lists further section names, and each one that exists and is non-empty
        // becomes an Item.
        EmojiPack pack = (EmojiPack) infoParser.onParsed(infoIni, null);
        String[] items = pack.contents;
        ArrayList<EmojiPack.Item> result = null;
        if (items != null && items.length > 0) {
            for (String item : items) {
                HashMap<String, String> section = iniData.get(item);
                if (section == null || section.isEmpty()) {
                    continue;
                }
                if (itemParser == null) {
                    itemParser = new SkinItemParser();
                }
                EmojiPack.Item parsed = (EmojiPack.Item) itemParser.onParsed(section, null);
                if (parsed != null) {
                    if (result == null) {
                        result = new ArrayList<EmojiPack.Item>();
                    }
                    result.add(parsed);
                }
            }
        }
        // result stays null, not empty, when no item is added. Example: contents {A, B} with only
        // section A present gives one item.
        pack.setItems(result);
        return pack;
    }

    @Override
    public final ExpressionCategory findCategory(String entry, String categoryName) {
        // keyLists is inherited; clearing it drops the paths registered by an earlier call.
        keyLists.clear();
        String basePath = entry;
        String expressionName = "expression.ini";
        String baseExpressionPath = basePath + expressionName;
        // Paths are built by plain concatenation, so a directory needs its trailing separator. For
        // example, entry "emoji/" gives "emoji/expression.ini".
        addKey(1, baseExpressionPath);
        // The base path acts as a fallback when it differs from the category path
        if (!entry.equals(categoryName)) {
            String fallbackPath = entry;
            String fallbackName = "expression.ini";
            String fallbackExpressionPath = fallbackPath + fallbackName;

            // Base paths go into keys 2 and 3 first, and the category paths are added after them
            // under the same keys.
            addKey(2, fallbackExpressionPath);
            String fallbackImagePath = entry + "image.ini";
            addKey(3, fallbackImagePath);
        }
        // Example: entry "a/" and category "a/b/" give key 1 a/expression.ini, key 2
        // a/expression.ini then a/b/expression.ini, and key 3 a/image.ini then a/b/image.ini. When
        // the two are equal, keys 2 and 3 get only the category paths.
        String categoryExpressionPath = categoryName + "expression.ini";
        addKey(2, categoryExpressionPath);
        String categoryImagePath = categoryName + "image.ini";
        addKey(3, categoryImagePath);
        // The value for key 1 and name EXPRESSION is cast to ExpressionCategory without a check.
        Object retBean = getValue(1, "EXPRESSION");
        return (ExpressionCategory) retBean;
    }

    @Override
    public final void clearMemory() {
        super.clearMemory();
    }

    @Override
    public final List listExpressions(String path) {
        // path names an ini in the app assets; a missing or empty result gives null.
        HashMap<String, HashMap<String, String>> sections = IniFiles.readIniFromAssets(context, path);
        if (sections != null && !sections.isEmpty()) {
            // This is the same instance that init registers as the key 2 callback, so whichever of
            // the two runs first creates it and the other reuses it.
            if (this.emoticonParser == null) {
                this.emoticonParser = new CommonExpressionParser();
            }

            ArrayList<String> keySet = new ArrayList<String>(sections.keySet());
            // Section names are ordered numerically, not alphabetically, so "10" follows "9".
            Collections.sort(keySet, new OrderComparator());
            ArrayList<Expression> expressions = new ArrayList<Expression>();
            for (String key : keySet) {
                HashMap<String, String> section = sections.get(key);
                Expression expression = (Expression) this.emoticonParser.onParsed(section, null);
                expression.emoji = true;
                expression.asserts = true;
                expression.checked = true;
                expressions.add(expression);
            }

            return expressions;
        } else {
            return null;
        }
    }

    @Override
    public final NewEmojiPack loadResult(String path) {
        HashMap<String, HashMap<String, String>> sections = IniFiles.readIniFromAssets(context, path);
        if (sections != null && !sections.isEmpty()) {
            // Like findPack, this reads only the INFO section, but it parses the section as a
            // NewEmojiPack and attaches no items. A missing or empty INFO section gives null.
            HashMap<String, String> infoSection = sections.get("INFO");
            if (infoSection != null && infoSection.size() > 0) {
                if (this.themeInfoParser == null) {
                    this.themeInfoParser = new NewEmojiPackParser();
                }

                return (NewEmojiPack) this.themeInfoParser.onParsed(infoSection, null);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public final Object getItem() {
        return this;
    }

    @Override
    public final void init() {
        if (this.emoticonParser == null) {
            this.emoticonParser = new CommonExpressionParser();
        }

        // These keys match findCategory's paths: 1 for the expression group, 2 for expression
        // entries, and 3 for the src value of image ini sections.
        this.addCallback(1, new ExpressionGroupParser());
        this.addCallback(2, this.emoticonParser);
        this.addCallback(3, new SourceParser());
    }

    @Override
    public final boolean hasContext() {
        return false;
    }

    @Override
    public final void release() {
    }

    final class OrderComparator implements Comparator {
        OrderComparator() {
            super();
        }

        @Override
        public final int compare(Object left, Object right) {
            // Sorts by parsed integer value. For example, "3" against "12" gives -9, so "3" sorts
            // first; how names that cannot be parsed rank depends on NumberUtils.parseInt.
            return NumberUtils.parseInt(((String) left)) - NumberUtils.parseInt(((String) right));
        }
    }

    /**
     * Extracts only the src field of a section. prepare resets it to null, so a section without
     * src builds null.
     */
    public static final class SourceParser extends ParserBase {
        private String source;

        public SourceParser() {
            super();
        }

        @Override
        public final void prepare() {
            this.source = null;
        }

        @Override
        public final boolean putField(String name, String value) {
            if (name.equalsIgnoreCase("src")) {
                this.source = value;
                return true;
            }

            return false;
        }

        @Override
        public final Object build() {
            return this.source;
        }
    }

}
