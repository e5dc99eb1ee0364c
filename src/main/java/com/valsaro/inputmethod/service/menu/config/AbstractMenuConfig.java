/*
 * Reads menu layout groups from a config file whose path each subclass supplies, and returns them
 * as a SparseArray of LayoutGroup keyed by group type. The constructor registers that one path
 * under keys 4, 5, 1 and 3, and init attaches a parser under each of the same numbers, for content
 * lists, text entries, groups and items. getLayoutGroups reads the CONTENT list of the
 * DATA_CONTENT section and resolves each name through key 1, and GroupParser in turn resolves its
 * LIST names through key 3. Each parser's putField writes into the object that prepare created, so
 * prepare must run first, and build returns that object.
 */
package com.valsaro.inputmethod.service.menu.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractMenuConfig extends ConfigLoader {
    private Context context;
    public AbstractMenuConfig(Context context) {
        this.context = context;
        // getConfigPath runs here, inside the superclass constructor, so an override must return
        // its path without reading subclass fields, which are not yet assigned at this point.
        addKey(4, this.getConfigPath());
        addKey(5, this.getConfigPath());
        addKey(1, this.getConfigPath());
        addKey(3, this.getConfigPath());
    }

    protected abstract String getConfigPath();

    @Override
    public final Context createContext() {
        return context;
    }

    @Override
    public final void init() {
        // Each number matches a key the constructor registered, and the parsers find each other by
        // these numbers: GroupParser looks items up through 3 and ContentParser looks entries up
        // through 5.
        addCallback(4, new AbstractMenuConfig.ContentParser());
        addCallback(5, new AbstractMenuConfig.TextParser());
        addCallback(1, new AbstractMenuConfig.GroupParser());
        addCallback(3, new AbstractMenuConfig.ItemParser());
    }

    @Override
    public final boolean hasContext() {
        return true;
    }

    public abstract void load();

    /**
     * Returns null when the DATA_CONTENT section is missing or empty, when its CONTENT value is
     * empty, or when no listed name resolves to a group; otherwise only the groups that resolved
     * are kept.
     */
    public final SparseArray<LayoutGroup> getLayoutGroups() {
        SparseArray<LayoutGroup> groups = null;
        HashMap<String, String> data = getEntry(getConfigPath(), "DATA_CONTENT");
        if ((data != null) && (!data.isEmpty())) {
            String content = data.get("CONTENT");
            if (TextUtils.isEmpty(content))
                return null;
            String[] values = StringUtil.splitEscaped(content, ',');
            if ((values != null) && (values.length != 0)) {
                int i = values.length;
                int j = 0;
                for (; ; ) {
                    if (j >= i)
                        break;
                    // A name that key 1 cannot resolve comes back null and is skipped.
                    LayoutGroup group = (LayoutGroup) getValue(1, values[j]);
                    if (group != null) {
                        if (groups == null)
                            groups = new SparseArray<>();
                        // Groups are keyed by type, so a later group with the same type replaces
                        // an earlier one: for CONTENT "a,b" where both groups have type 2, only b
                        // remains.
                        groups.put(group.type, group);
                    }
                    j++;
                }
            }
        }
        return groups;
    }

    /**
     * Builds one LayoutGroup from a section's LIST and TYPE fields; any other field name returns
     * false.
     */
    static final class GroupParser extends ProviderParser {
        private LayoutGroup group;

        @Override
        public final void prepare() {
            group = new LayoutGroup();
        }

        @Override
        public final boolean putField(String name, String value) {
            String values[];
            MenuItemConfig item;
            if (name.equalsIgnoreCase("LIST")) {
                values = StringUtil.splitEscaped(value, ',');
                if (values == null || values.length == 0)
                    return false;
                int i = values.length;
                for (int j = 0; j < i; j++) {
                    value = values[j];
                    // Each comma-separated name is resolved under key 3, where ItemParser is
                    // registered, and names that do not resolve are dropped. The items list is
                    // created only on the first hit, so a group with no resolved items keeps items
                    // null.
                    item = (MenuItemConfig) provider.handleError(3, value);
                    if (item != null) {
                        if (group.items == null)
                            group.items = new ArrayList<>();
                        group.items.add(item);
                    }
                }
                return true;
            } else if (name.equalsIgnoreCase("TYPE")) {
                group.type = NumberUtils.parseInt(value);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public final Object build() {
            return group;
        }
    }

    /**
     * Fills one MenuItemConfig: ID and CODE go through NumberUtils.parseInt, while IMAGE and TEXT
     * are stored as raw strings.
     */
    static final class ItemParser extends ParserBase {
        private MenuItemConfig item;

        @Override
        public final void prepare() {
            item = new MenuItemConfig();
        }

        @Override
        public final boolean putField(String name, String value) {
            if (name.equalsIgnoreCase("Layout_Type")) {
                // accepted but not stored
            } else if (name.equalsIgnoreCase("IMAGE")) {
                item.image = value;
            } else if (name.equalsIgnoreCase("CODE")) {
                item.code = NumberUtils.parseInt(value);
            } else if (name.equalsIgnoreCase("TEXT")) {
                item.text = value;
            } else if (name.equalsIgnoreCase("ID")) {
                item.id = NumberUtils.parseInt(value);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public final Object build() {
            return item;
        }
    }

    protected final static class TextParser extends ParserBase {
        private MenuEntry entry;
        @Override
        public final void prepare() {
            entry = new MenuEntry();
        }

        @Override
        public final boolean putField(String name, String value) {
            if (name.equalsIgnoreCase("TYPE")) {
                entry.type = NumberUtils.parseInt(value);
            } else if (name.equalsIgnoreCase("TEXT")) {
                entry.text = value;
            } else {
                return false;
            }
            return true;
        }

        @Override
        public final Object build() {
            return entry;
        }
    }

    /**
     * Collects MenuEntry objects for a CONTENT list by resolving each name under key 5, where
     * TextParser is registered.
     */
    protected static final class ContentParser extends ProviderParser {
        private ArrayList<MenuEntry> entries;
        @Override
        public final void prepare() {
            entries = new ArrayList<>();
        }

        @Override
        public final boolean putField(String name, String value) {
            String[] values;
            if (name.equalsIgnoreCase("CONTENT")) {
                values = StringUtil.splitEscaped(value, ',');
                if (values != null && values.length != 0) {
                    int i = values.length;
                    for (int j = 0; j < i; j++) {
                        String str = values[j];
                        MenuEntry entry = (MenuEntry) provider.handleError(5, str);
                        if (entry != null)
                            entries.add(entry);
                    }
                    // Returns true even when no name resolved, which leaves entries empty.
                    return true;
                }
            }
            // Returns false for any field other than CONTENT, or for a CONTENT value that splits
            // into nothing.
            return false;
        }

        @Override
        public final Object build() {
            return entries;
        }
    }
}
