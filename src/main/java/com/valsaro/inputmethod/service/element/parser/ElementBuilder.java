/*
 * Turns a map of theme values into an element by choosing a style parser from the map's "Type"
 * entry. build folds related type numbers onto one parser type, then fetches or creates that
 * parser in a per-builder cache. It points the parser's error handler at this builder's provider
 * and passes it both maps through onParsed. The no-argument build, prepare, parse and putField do
 * nothing, so onParsed and build(config, extraSet) are the only paths that yield an element.
 */
package com.valsaro.inputmethod.service.element.parser;

import android.util.SparseArray;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.BaseElement;

import java.util.HashMap;

/**
 * Creates elements from global value maps.
 */
public class ElementBuilder extends ProviderParser {

    /**
     * Keyed by folded type and reused for every later element of that type; a type with no parser
     * is stored as null, so createParser runs again for it on each build.
     */
    private SparseArray<BaseStyleParser> parserCache
            = new SparseArray<BaseStyleParser>();

    @Override
    public final Object onParsed(HashMap config, HashMap extraSet) {
        return build(config, extraSet);
    }

    @Override
    public final void prepare() {
        // ignored.
    }

    @Override
    public final void parse(HashMap config) {
        // ignored.
    }

    @Override
    public final boolean putField(String name, String value) {
        // ignored.
        return true;
    }

    /**
     * Creates an element from global values.
     *
     * @param config   global values in hash map format
     * @param extraSet extra values in hash map format
     * @return the element, or null if no parser handles its type
     */
    public final BaseElement build(HashMap<String, String> config, HashMap<String, String> extraSet) {
        int type;
        String typeValue = config.get("Type");
        if (typeValue != null) {
            // A non-numeric value makes Integer.valueOf throw NumberFormatException; a missing
            // entry falls back to type 0.
            type = Integer.valueOf(typeValue);

        } else {
            type = 0;
        }

        // Related types share the parser of one type.
        switch (type) {
            case 0:
                type = 0;
                break;

            case 1:
                type = 1;
                break;

            case 2:
                type = 0;
                break;

            case 3:
                type = 0;
                break;

            case 5:
                type = 0;
                break;

            case 8:
                type = 8;
                break;

            case 9:
                type = 9;
                break;

            // For example Type "10" folds to 9 and is handled by the NmImageParser created for 9.
            case 10:
                type = 9;
                break;

            case 11:
                type = 17;
                break;

            case 12:
                type = 19;
                break;

            case 4:
                type = 1;
                break;

            case 16:
                type = 8;
                break;

            case 17:
                type = 17;
                break;

            case 18:
                type = 1;
                break;

            case 19:
                type = 19;
                break;

            case 20:
                type = 1;
                break;

            case 21:
                type = 19;
                break;

            // Values with no case, such as 6, 7 or 13, pass through unchanged; createParser knows
            // those three, while others such as 14 get no parser and build returns null.
            default:
                break;
        }

        BaseStyleParser parser = parserCache.get(type);
        if (parser == null) {
            parser = createParser(type);
            parserCache.put(type, parser);
        }

        if (parser != null) {
            // Set on every call, so a cached parser reports to this builder's provider as it is at
            // build time.
            parser.setErrorHandler(provider);
            // The cast throws ClassCastException if the parser's result is not a BaseElement.
            return (BaseElement) parser.onParsed(config, extraSet);

        } else {
            return null;
        }
    }

    /**
     * Maps a folded type to a new parser, or null for types without one; a subclass overriding it
     * changes which parser each type gets, and build caches whatever it returns.
     */
    protected BaseStyleParser createParser(int type) {
        BaseStyleParser parser;

        switch (type) {
            case 0:
                parser = new TextStyleParser();
                break;

            case 1:
                parser = new ProgressImageParser();
                break;

            case 6:
                parser = new ColorSetParserImpl();
                break;

            case 7:
                parser = new TextParser();
                break;

            case 8:
                parser = new AnimImageParser();
                break;

            case 9:
                parser = new NmImageParser();
                break;

            case 19:
                parser = new ProgressColorParser();
                break;

            case 17:
                parser = new NmColorParser();
                break;

            case 13:
                parser = new PinyinParser();
                break;

            default:
                parser = null;
                break;
        }

        return parser;
    }

    @Override
    public final Object build() {
        return null;
    }

}
