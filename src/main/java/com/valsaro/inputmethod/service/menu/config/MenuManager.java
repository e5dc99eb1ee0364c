/*
 * Central menu provider: it lazily creates and caches one AbstractMenuConfig per menu index,
 * builds style elements from menu/style.ini on demand, and reloads every cached config on request.
 * init registers its own parsers under numbers 1, 2, 3, 5 and 6, and release registers
 * menu/style.ini under those same numbers. StyleParser links the sections by looking up blocks
 * under key 3 (StyleBlockParser) and elements under key 5 (MenuItemFactory).
 */
package com.valsaro.inputmethod.service.menu.config;

import android.content.Context;
import android.util.SparseArray;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.IniFiles;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.parser.BaseStyleParser;
import com.valsaro.inputmethod.service.element.parser.ElementBuilder;
import com.valsaro.inputmethod.service.element.parser.ElementParserFactory;
import com.valsaro.inputmethod.service.element.parser.NmImageParser;
import com.valsaro.inputmethod.service.element.parser.ProgressImageParser;
import com.valsaro.inputmethod.service.layout.parser.LayoutParser;

import java.util.HashMap;

public final class MenuManager extends ConfigLoader implements ValueHolder, MenuProvider {
    /**
     * Configs created so far, keyed by menu index; only getLayouts fills this.
     */
    private SparseArray<AbstractMenuConfig> menus;
    /**
     * Sections of menu/style.ini, read on the first loadResult call; if the read returns null,
     * this stays null and the next call reads again.
     */
    private HashMap<String, HashMap<String, String>> styles;
    private ElementBuilder styleParser;
    private Context context;

    public MenuManager(Context context) {
        this.context = context;
    }

    @Override
    public final SparseArray<LayoutGroup> getLayouts(int index) {
        AbstractMenuConfig config = null;
        if (menus == null) {
            menus = new SparseArray<>();
        } else {
            config = menus.get(index);
        }
        if (config == null) {
            if (index == 1) {
                config = new LogoMenuConfig(context);
            } else if (index == 2) {
                config = new SwitchMenuConfig(context);
            } else if (index == 3) {
                config = new EditMenuConfig(context);
            }
            if (config != null) {
                if (menus == null) {
                    menus = new SparseArray<AbstractMenuConfig>();
                }
                menus.put(index, config);
            }
        }
        if (config == null) {
            return null;
        } else {
            return config.getLayoutGroups();
        }
    }

    @Override
    public final Context createContext() {
        return context;
    }

    @Override
    public final BaseElement loadResult(String key) {
        if (styles == null) {
            styles = IniFiles.readIniFromAssets(context, "menu/style.ini");
        }
        if (styles == null) {
            return null;
        } else {
            HashMap<String, String> entry = styles.get(key);
            if (entry == null || entry.isEmpty()) {
                return null;
            } else {
                // The builder is created once, with dataCallback as its error handler, and every
                // later style key reuses it.
                if (styleParser == null) {
                    styleParser = new ElementBuilder();
                    styleParser.setErrorHandler(dataCallback);
                }
                return styleParser.build(entry, null);
            }
        }
    }

    @Override
    public final Object getItem() {
        return this;
    }

    @Override
    public final void init() {
        // These numbers must match the ones under which release registers the style file, and
        // StyleParser depends on 3 and 5 being the block parser and the element parser.
        addCallback(2, new StyleParser());
        addCallback(3, new StyleBlockParser());
        addCallback(5, new MenuItemFactory());
        addCallback(6, new ElementParserFactory());
        addCallback(1, new AbstractMenuConfig.ContentParser());
    }

    @Override
    public final boolean hasContext() {
        return true;
    }

    @Override
    public final void reload() {
        // Clears this loader's cache first, then has each cached config clear its own; configs
        // that were never requested are untouched.
        clearCache();
        if (menus != null) {
            int count = menus.size();
            for (int i = 0; i < count; i++) {
                AbstractMenuConfig config = menus.valueAt(i);
                config.load();
            }
        }
    }

    @Override
    public final void release() {
        // Pairs menu/style.ini with each number that init registers a parser under.
        addKey(3, "menu/style.ini");
        addKey(5, "menu/style.ini");
        addKey(6, "menu/style.ini");
        addKey(1, "menu/style.ini");
        addKey(2, "menu/style.ini");
    }

    /**
     * Makes the inherited layout parser produce a MenuStyle for each block.
     */
    protected static final class StyleBlockParser extends LayoutParser {
        @Override
        public final void prepare() {
            layout = new MenuStyle();
        }
    }

    protected static final class SpecialMenuItem extends NmImageParser {
    }

    protected static final class PlainMenuItem extends ProgressImageParser {
    }

    protected static final class MenuItemFactory extends ElementBuilder {
        @Override
        public final BaseStyleParser createParser(int key) {
            if (key == 8) {
                return new SpecialMenuItem();
            } else if (key == 1) {
                return new PlainMenuItem();
            } else {
                return super.createParser(key);
            }
        }
    }

    /**
     * Builds StyleMenuData from a section, pulling the background element and the indicator and
     * content blocks from other sections by name.
     */
    static final class StyleParser extends ProviderParser {
        private StyleMenuData style;

        /**
         * Returns null when no provider is set or when key 3 has no block with that name.
         */
        private MenuStyle findStyle(String key) {
            MenuStyle foundStyle = null;
            if (null != provider) {
                Object item = provider.handleError(3, key);
                if (item != null) {
                    foundStyle = (MenuStyle) item;
                }
            }
            return foundStyle;
        }

        @Override
        public final void prepare() {
            style = new StyleMenuData();
        }

        @Override
        public final boolean putField(String name, String value) {
            if (name.equalsIgnoreCase("Back_Style")) {
                if (null != provider) {
                    // Looks up the name "Style" plus the value under key 5, then uses the value as
                    // the element's weight: Back_Style=2 fetches Style2 and sets weight 2. When
                    // the lookup succeeds, a non-numeric value makes Integer.valueOf throw
                    // NumberFormatException; the field still reports as handled when no provider
                    // or element exists.
                    Object imageStyle = provider.handleError(5, "Style" + value);
                    if (imageStyle != null) {
                        BaseElement element = ((BaseElement) imageStyle);
                        element.setWeight(Integer.valueOf(value));
                        style.setStyle(element);
                    }
                }
            } else if (name.equalsIgnoreCase("STYLE_INDICATOR")) {
                style.indicatorStyle = findStyle(value);
            } else if (name.equalsIgnoreCase("STYLE_CONTENT")) {
                style.contentStyle = findStyle(value);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public final Object build() {
            return style;
        }
    }
}
