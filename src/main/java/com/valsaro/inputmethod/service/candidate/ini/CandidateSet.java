/*
 * Holds the list of candidate bar items plus their resource config, and converts it to and from
 * JSON (loadFromJson/toJson) and Parcel (writeToParcel and the Parcel constructor). copy
 * duplicates each item. merge folds a freshly parsed set into this one by key code: it updates
 * styles and long-press codes, appends new items and marks items missing from the new set as
 * invalid. resolveItems then binds each item's text style and builds its drawable, preferring
 * elements from the InputViewProvider over the styles parsed from the ini file.
 */
package com.valsaro.inputmethod.service.candidate.ini;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.inputmethod.input.view.drawable.SwitchDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.TextElement;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 候选条数据集
 * 
 */
public final class CandidateSet implements Parcelable, Cloneable {

    public static final Parcelable.Creator<CandidateSet> CREATOR = new Parcelable.Creator<CandidateSet>() {
        @Override
        public final CandidateSet createFromParcel(Parcel in) {
            return new CandidateSet(in);
        }

        @Override
        public final CandidateSet[] newArray(int size) {
            return new CandidateSet[size];
        }
    };

    /**
     * Key names shared by loadFromJson and toJson; both methods must keep using the same names.
     */
    private final String configKey = "config";
    private final String itemsKey = "items";

    // 候选条的配置信息
    public ResourceConfig config;

    public ArrayList<CandidateItem> savedItems;

    // 候选条数据集
    public List<CandidateItem> items;

    public CandidateSet() {
    }

    public CandidateSet(Parcel in) {
        // Reads only the item list that writeToParcel writes; config and savedItems stay null on
        // the receiving side.
        items = new ArrayList<CandidateItem>();
        in.readTypedList(items, CandidateItem.CREATOR);
    }

    public final int getCount() {
        // A null list and an empty list both count as 0.
        return isEmpty() ? 0 : items.size();
    }

    public final CandidateItem getItem(int index) {
        // Returns null only when there are no items; an index outside a non-empty list still fails
        // in List.get.
        return isEmpty() ? null : items.get(index);
    }

    /**
     * 将页面上展示候选条的View都解析好。
     */
    public final void resolveItems(Context context, ExtendedViewCreator candidateFactory, boolean toCache,
            InputViewProvider ivp) {
        // A null or empty list has nothing to resolve.
        if (items == null || (items != null && items.isEmpty())) {
            return;
        }

        for (CandidateItem item : items) {
            // 优先使用ivp提供的样式，否则使用资源文件中配置的样式
            item.resolveStyle(candidateFactory, ivp);

            // Only selected items build a view. pendingLoad becomes true whenever loadView returns
            // false, which includes views built from the ini styles rather than from ivp.
            if (item != null && item.select) {
                item.pendingLoad = !item.loadView(context, candidateFactory, toCache, ivp);
            }
        }
    }

    /**
     * 合并两个CandidateSet
     * 
     * @param cs 要合并进来的数据集
     */
    public final void merge(CandidateSet cs) {
        // A null or empty incoming set marks every current item invalid but keeps them all in the
        // list.
        if (cs == null || cs.isEmpty()) {
            if (items != null && !items.isEmpty()) {
                for (CandidateItem i : items) {
                    i.valid = false;
                }
            }
            return;
        }

        // With no current items, every incoming item ends up appended as new.
        if (items == null) {
            items = new ArrayList<CandidateItem>();
        }

        // New items are collected separately and appended at the end, so the inner loop over items
        // never sees them and existing items keep their order.
        List<CandidateItem> newitems = new ArrayList<CandidateItem>();
        for (CandidateItem item : cs.items) {
            boolean isExist = false;
            for (CandidateItem myitem : items) {
                // Matching is by keyCode only. The first existing item with that key takes the
                // incoming styles and long-press code, and the incoming item itself is not added.
                if (myitem.keyCode == item.keyCode) {
                    myitem.styles = item.styles;
                    myitem.longCode = item.longCode;
                    isExist = true;

                    // 未配置id时根据keyCode补全
                    if (myitem.itemId == 0) {
                        // For example, keyCode -19 yields 4000 and -21 yields 4007, the id
                        // resolveStyle checks to pick the second style. Any key code not listed
                        // leaves the id at 0.
                        int id = 0;
                        switch (myitem.keyCode) {
                            case -19:
                                id = 4000;
                                break;

                            case -1064:
                                id = 4001;
                                break;

                            case -1045:
                                id = 4002;
                                break;

                            case -1049:
                                id = 4003;
                                break;

                            case -6:
                                id = 4004;
                                break;

                            case -23:
                                id = 4005;
                                break;

                            case -20:
                                id = 4006;
                                break;

                            case -21:
                                id = 4007;
                                break;

                            case -34:
                                id = 4008;
                                break;

                            case -55:
                                id = 4009;
                                break;

                        }
                        myitem.itemId = id;
                    }
                    break;
                }
            }

            if (!isExist) {
                newitems.add(item);
            }
        }

        // An existing item stays valid only if some incoming item has the same keyCode. This pass
        // does not stop at the first match, so when cs repeats a key code, the last match's styles
        // and long-press code win.
        for (CandidateItem myitem : items) {
            boolean valid = false;
            for (CandidateItem item : cs.items) {
                if (myitem.keyCode == item.keyCode) {
                    myitem.styles = item.styles;
                    myitem.longCode = item.longCode;
                    valid = true;
                }
            }

            myitem.valid = valid;
        }
        // New items are appended after the validity pass, so they keep whatever valid value they
        // already carry.
        items.addAll(newitems);
    }

    /**
     * 从json中加载数据集
     */
    public final void loadFromJson(String content)
            throws JSONException {
        // nextValue is cast straight to JSONObject, so content whose top level is not an object
        // fails with a ClassCastException rather than a JSONException.
        JSONTokener jsonParser = new JSONTokener(content);
        JSONObject packageSet = (JSONObject) jsonParser.nextValue();
        // getJSONObject and getJSONArray throw JSONException when "config" or "items" is missing,
        // so both keys are required.
        JSONObject jsonConfig = packageSet.getJSONObject(configKey);
        config = new ResourceConfig(jsonConfig);

        JSONArray jsonItems = packageSet.getJSONArray(itemsKey);
        // The item list is replaced, not merged with the current one.
        items = new ArrayList<CandidateSet.CandidateItem>();
        for (int i = 0; i < jsonItems.length(); ++i) {
            CandidateItem candidateItem = null;
            JSONObject itemJson = jsonItems.getJSONObject(i);
            // An item whose constructor throws is skipped, so one bad entry does not abort the
            // load; an array entry that is not an object still throws from getJSONObject above.
            try {
                candidateItem = new CandidateItem(itemJson);
            } catch (JSONException e) {
            }
            if (candidateItem != null) {
                items.add(candidateItem);
            }
        }
    }

    public final boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public final CandidateSet copy() {
        // Starts from a shallow clone, so config and savedItems are shared with the original,
        // while items gets a new list of cloned items. Returns null if cloning is refused.
        CandidateSet copy = null;
        try {
            copy = (CandidateSet) super.clone();
        } catch (CloneNotSupportedException e) {
            return copy;
        }

        if (items != null) {
            ArrayList<CandidateItem> copyItems = new ArrayList<CandidateItem>();
            for (CandidateItem item : items) {
                // Each item copy is itself a shallow clone, so its style array and candidateView
                // are shared with the original item.
                copyItems.add(item.copy());
            }
            copy.items = copyItems;
        }
        return copy;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the items are written, so config does not survive a trip through a Parcel.
        dest.writeTypedList(items);
    }

    public final String toJson() {
        // config is left out when null, and loadFromJson rejects such output because it requires
        // that key. items is always written, as an empty array when there are none.
        JSONObject json = new JSONObject();
        try {
            if (config != null) {
                json.put(configKey, config.toJson());
            }

            JSONArray jsonItems = new JSONArray();
            if (items != null && !items.isEmpty()) {

                for (CandidateItem item : items) {
                    jsonItems.put(item.toJson());
                }
            }
            json.put(itemsKey, jsonItems);

        } catch (JSONException e) {
            // Returns null instead of partial JSON when a put fails.
            return null;
        }

        return json.toString();
    }

    /**
     * 候选条项
     */
    public static final class CandidateItem implements Parcelable, Serializable, Cloneable {

        /**
         * 候选条项的唯一id
         */
        public int itemId;

        /**
         * Rebuilds an item by reading its fields in the exact order writeToParcel writes them.
         */
        public static final Parcelable.Creator<CandidateItem> CREATOR =
                new Parcelable.Creator<CandidateItem>() {
                    @Override
                    public final CandidateItem createFromParcel(Parcel in) {
                        return new CandidateItem(in);
                    }

                    @Override
                    public final CandidateItem[] newArray(int size) {
                        return new CandidateItem[size];
                    }
                };

        /**
         * 候选条资源的类型
         */
        int itemType;

        /**
         * 候选条功能选项对应的key code值
         */
        public int keyCode;

        /**
         * pluginId
         */
        public String pluginId;

        /**
         * 资源的名称
         */
        public String name;

        /**
         * 资源的描述信息
         */
        public String desc;

        /**
         * 长按值
         */
        public int longCode;

        /**
         * 是否选中候选条中的这一项
         */
        public boolean select;

        /**
         * 样式上的文字内容
         */
        public String label;
        /**
         * Set by bindStyle to the phrase formatter's result followed by the element's font name.
         */
        public String text;

        /**
         * Filled by bindStyle from the text element's size and colour; these values travel through
         * a Parcel but not through JSON.
         */
        public int styleMode;
        public int styleFlags;

        public boolean flagged;

        /**
         * 是否可用
         */
        public boolean valid = true;

        /**
         * Style elements parsed from STYLE. In loadView, one entry gives a plain view and two give
         * a SwitchDrawable. They are neither parcelled nor written to JSON.
         */
        BaseElement[] styles;

        /**
         * Set by loadView; it is kept out of both the Parcel and the JSON forms.
         */
        public TintableDrawable candidateView;

        /**
         * 视图是否仍待加载
         */
        boolean pendingLoad = true;

        public CandidateItem() {
        }

        /**
         * Field order must match writeToParcel exactly; booleans arrive as 1 or 0.
         */
        public CandidateItem(Parcel in) {
            itemId = in.readInt();
            itemType = in.readInt();
            keyCode = in.readInt();
            pluginId = in.readString();
            name = in.readString();
            desc = in.readString();
            longCode = in.readInt();
            select = in.readInt() == 1;
            valid = in.readInt() == 1;
            label = in.readString();
            text = in.readString();
            styleMode = in.readInt();
            styleFlags = in.readInt();
        }

        /**
         * Does nothing unless the style is a TextElement; otherwise it overwrites label,
         * styleMode, styleFlags and text, and needs a non-null creator.
         */
        private void bindStyle(BaseElement style, ExtendedViewCreator creator) {
            if (style != null && style instanceof TextElement) {
                TextElement item = (TextElement) style;
                label = item.getText();
                styleMode = item.getTextSize();
                styleFlags = item.getTextColor();
                text =
                        creator.formatPhrase(PhraseFormatter.Kind.DOUBLE, item.getGroupId()) + item.getFontName();
            }
        }

        /**
         * Missing keys fall back to 0 and false, so an item without "valid" loads as invalid,
         * unlike the field's default of true. label, text and the style fields are not read from
         * JSON.
         */
        public CandidateItem(JSONObject json) throws JSONException {
            itemId = json.optInt("id");
            itemType = json.optInt("type");
            keyCode = json.optInt("key_code");
            pluginId = json.optString("plugin_id");
            name = json.optString("name");
            desc = json.optString("desc");
            longCode = json.optInt("long_code");
            select = json.optBoolean("select");
            valid = json.optBoolean("valid");
        }

        public final CandidateItem copy() {
            CandidateItem copy = null;
            try {
                // Shallow clone: styles and candidateView are shared with the original item.
                copy = (CandidateItem) super.clone();
            } catch (CloneNotSupportedException e) {
                copy = null;
            }
            return copy;
        }

        public final void resolveStyle(ExtendedViewCreator candidateFactory, InputViewProvider ivp) {
            // ivp must be non-null because it is queried first; an element it returns for itemId
            // wins over the parsed styles.
            BaseElement itemElement = ivp.getItem(itemId);
            if (itemElement != null) {
                bindStyle(itemElement, candidateFactory);
            } else {
                if (styles == null || styles.length == 0) {
                    return;
                }
                // Item id 4007 with exactly two styles binds text from the second style; every
                // other case uses the first. For example, itemId 4007 with styles [a, b] binds b.
                BaseElement style =
                        itemId == 4007 && styles.length == 2 ? styles[1] : styles[0];
                bindStyle(style, candidateFactory);
            }
        }

        public final boolean loadView(Context context, ExtendedViewCreator candidateFactory,
                boolean toCache, InputViewProvider ivp) {
            // Returns true only on the ivp element path. Views built from parsed styles, or no
            // view at all, return false, which resolveItems records as pendingLoad.
            BaseElement itemElement = ivp.getItem(itemId);
            if (itemElement != null) {
                // First asks the creator for a view with last argument 1. Only when that yields
                // nothing is a view built from the ivp element and then bound with the same
                // arguments.
                candidateView = candidateFactory.createView(itemId, -1, toCache, 1);
                if (candidateView != null) {
                    return true;
                } else {
                    candidateView = itemElement.createView(context, candidateFactory, toCache, false, 1.0f);
                    if (candidateView != null) {
                        candidateFactory.bindView(candidateView, itemId, -1, toCache, 1);
                        return true;
                    }
                }
            }

            if (styles == null || styles.length == 0) {
                return false;
            }

            // The style path uses last argument 2; a non-null view from the creator is taken as
            // is, without building from styles.
            if (candidateFactory.createView(itemId, -1, toCache, 2) != null) {
                candidateView = candidateFactory.createView(itemId, -1, toCache, 2);
                return false;
            }

            // One style gives a plain view. A null style leaves candidateView null, and that null
            // is still passed to bindView.
            if (styles.length == 1) {
                candidateView =
                        styles[0] != null ? styles[0].createView(context, candidateFactory,
                                toCache, false, 1.0f) : null;
                if (candidateFactory != null) {
                    candidateFactory.bindView(candidateView, itemId, -1, toCache, 2);
                }
            } else {
                // With two or more styles, only the first two are used, combined into a
                // SwitchDrawable even when one of them is null.
                TintableDrawable firstDrawable =
                        styles[0] == null ? null : styles[0].createView(context, candidateFactory,
                                toCache, false, 1.0f);
                TintableDrawable secondDrawable =
                        styles[1] != null ? styles[1].createView(context, candidateFactory,
                                toCache, false, 1.0f) : null;

                candidateView = new SwitchDrawable(firstDrawable, secondDrawable);
                if (candidateFactory != null) {
                    candidateFactory.bindView(candidateView, itemId, -1, toCache, 2);
                }
            }
            return false;
        }

        /**
         * Writes the same keys the JSON constructor reads; label, text, the style values and the
         * view are left out.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", itemId);
                json.put("type", itemType);
                json.put("key_code", keyCode);
                json.put("plugin_id", pluginId);
                json.put("name", name);
                json.put("desc", desc);
                json.put("long_code", longCode);
                json.put("select", select);
                json.put("valid", valid);
            } catch (JSONException e) {

            }
            return json;
        }

        @Override
        public final Object clone() {
            return copy();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // This order defines the Parcel layout read by CandidateItem(Parcel); any field added
            // or moved must change in both places.
            dest.writeInt(itemId);
            dest.writeInt(itemType);
            dest.writeInt(keyCode);
            dest.writeString(pluginId);
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeInt(longCode);
            if (select) {
                dest.writeInt(1);
            } else {
                dest.writeInt(0);
            }

            if (valid) {
                dest.writeInt(1);
            } else {
                dest.writeInt(0);
            }

            dest.writeString(label);
            dest.writeString(text);
            dest.writeInt(styleMode);
            dest.writeInt(styleFlags);
        }

    }

}
