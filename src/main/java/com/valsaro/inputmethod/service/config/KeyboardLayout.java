/*
 * Holds a keyboard layout's key elements and their on-screen coordinates in sparse arrays, with
 * separate unshifted and shifted sets. Loaders fill it through the put methods, each of which
 * creates its map the first time it is needed. findKey searches only the paged key maps, trying a
 * combined (outer << 16 | inner) page key before a plain one. findCoords also falls back to the
 * flat per-character coordinate map. scaleAll resizes text and spacer elements in place, and
 * rescale multiplies x and y in every stored coordinate array, so the arrays passed to putCoords
 * and putNestedCoords are changed in place.
 */
package com.valsaro.inputmethod.service.config;

import android.util.Pair;
import android.util.SparseArray;

import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.SpacerElement;
import com.valsaro.inputmethod.service.element.PlainTextElement;

public final class KeyboardLayout {
    /**
     * Flat unshifted keys by character code, filled by putDefaultKey; ThemeDataManager.getItem
     * reads it after extraKeys.
     */
    public SparseArray<BaseElement> mainKeys;
    public SparseArray<BaseElement> shiftKeys;
    /**
     * Outer key is a plain page index or a combined value built as outer index << 16 | inner index
     * (see putNestedKey); inner keys are key codes or character codes.
     */
    public SparseArray<SparseArray<BaseElement>> pagedKeys;
    public SparseArray<SparseArray<BaseElement>> pagedKeysShifted;
    /**
     * Each array carries x at index 0 and y at index 1; rescale multiplies those two entries and
     * leaves the rest alone.
     */
    public SparseArray<int[]> keyCoords;
    /**
     * Outer key is whatever pageIdx putNestedCoords received, so findCoords only finds a combined
     * key if the caller stored it already combined.
     */
    public SparseArray<SparseArray<int[]>> nestedCoords;
    public SparseArray<SparseArray<int[]>> nestedCoordsShifted;
    /**
     * Package-private so ThemeDataManager.getItem can consult these keys before mainKeys.
     */
    SparseArray<BaseElement> extraKeys;
    private SparseArray<int[]> keyCoordsShifted;
    /**
     * Set by ThemeDataManager.loadTheme when the theme needs its legacy fix, and reported through
     * isVisible.
     */
    public boolean usesOverrides = false;
    public float scale = 1.0F;

    /**
     * Scales one map in place: PlainTextElement text size and SpacerElement size are multiplied by
     * h, while an ElementNode is handed v through setScale; other element types and a null or
     * empty map are left untouched.
     */
    private static void scaleKeys(SparseArray<BaseElement> keys, float h, float v) {
        if (keys != null && keys.size() > 0) {
            for(int i = 0; i < keys.size(); ++i) {
                BaseElement element = keys.valueAt(i);
                if (element instanceof PlainTextElement) {
                    PlainTextElement textElement = (PlainTextElement)element;
                    // Only positive sizes are scaled; the cast truncates, so a text size of 25
                    // with h = 0.75 gives 18.75 and is stored as 18.
                    if (textElement.getTextSize() > 0) {
                        textElement.setTextSize((int)((float)textElement.getTextSize() * h));
                    }
                } else if (element instanceof SpacerElement) {
                    SpacerElement spacer = (SpacerElement)element;
                    if (spacer.size > 0) {
                        spacer.size = (int)((float)spacer.size * h);
                    }
                } else if (element instanceof ElementNode) {
                    ((ElementNode)element).setScale(v);
                }
            }
        }

    }

    /**
     * Looks up a paged key in three steps, returning the element and the outer map key it was
     * found under: the combined groupId/pageIdx page, then the page under pageIdx alone, then the
     * page under groupId searched by charCode only. A value of -1 disables the step that needs it,
     * and null comes back when nothing matches or no paged map exists.
     */
    public final Pair<BaseElement, Integer> findKey(int keyCode, int groupId, int pageIdx, int charCode, boolean shifted) {
        SparseArray<SparseArray<BaseElement>> items = shifted ? this.pagedKeysShifted : this.pagedKeys;
        if (items != null) {
            int index = -1;
            BaseElement item = null;
            if (pageIdx != -1) {
                if (groupId != -1) {
                    // Combined key: group in the upper 16 bits, page in the lower ones
                    int combined = groupId << 16 | pageIdx;
                    // For example groupId 2 and pageIdx 5 give 0x20005 (131077), the same key
                    // putNestedKey builds from pageIdx 2 and subIdx 5.
                    SparseArray<BaseElement> page = items.get(combined);
                    if (page != null) {
                        // The key code wins over the character code when both are present in the
                        // same page.
                        item = page.get(keyCode);
                        if (item == null) {
                            item = page.get(charCode);
                        }
                    }

                    if (item != null) {
                        index = combined;
                    }
                }

                // Falls back to the page stored under the plain index, which putPagedKey and
                // putNestedKey write when their outer index is -1.
                if (item == null) {
                    SparseArray<BaseElement> subItem = items.get(pageIdx);
                    if (subItem != null) {
                        item = subItem.get(keyCode);
                        if (item == null) {
                            item = subItem.get(charCode);
                        }
                    }

                    if (item != null) {
                        index = pageIdx;
                    }
                }
            }

            // This last step ignores keyCode and needs a real charCode.
            if (item == null && groupId != -1 && charCode != -1) {
                SparseArray<BaseElement> subItem = items.get(groupId);
                if (subItem != null) {
                    item = subItem.get(charCode);
                }

                if (item != null) {
                    index = groupId;
                }
            }

            if (item != null) {
                // Every returned element is marked with group id 1, matching what the put methods
                // do when storing.
                item.setGroupId(1);
                return new Pair<>(item, index);
            }
        }

        return null;
    }

    /**
     * Flat keys only; paged keys are reached through findKey.
     */
    public final SparseArray<BaseElement> getKeys(boolean shifted) {
        return shifted ? this.shiftKeys : this.mainKeys;
    }

    /**
     * Applies scaleKeys to the flat unshifted and shifted maps and to every page of both paged
     * maps; extraKeys and coordinates are not changed here (rescale handles coordinates).
     */
    public final void scaleAll(float h, float v) {
        if (Float.floatToRawIntBits(h) != 1 && Float.floatToRawIntBits(v) != 1) {
            scaleKeys(this.mainKeys, h, v);
            scaleKeys(this.shiftKeys, h, v);
            int qtyMain;
            if (this.pagedKeys != null) {
                for(qtyMain = 0; qtyMain < this.pagedKeys.size(); ++qtyMain) {
                    scaleKeys(this.pagedKeys.valueAt(qtyMain), h, v);
                }
            }

            if (this.pagedKeysShifted != null) {
                for(qtyMain = 0; qtyMain < this.pagedKeysShifted.size(); ++qtyMain) {
                    scaleKeys(this.pagedKeysShifted.valueAt(qtyMain), h, v);
                }
            }

        }
    }

    /**
     * Stores an element in a paged map under a combined key when both indices are given, otherwise
     * under subIdx alone. The outer map is created even when nothing ends up stored.
     */
    public final void putNestedKey(int pageIdx, int subIdx, int charCode, BaseElement item, boolean shifted) {
        SparseArray<SparseArray<BaseElement>> items;
        if (shifted) {
            if (this.pagedKeysShifted == null) {
                this.pagedKeysShifted = new SparseArray<SparseArray<BaseElement>>();
            }

            items = this.pagedKeysShifted;
        } else {
            if (this.pagedKeys == null) {
                this.pagedKeys = new SparseArray<SparseArray<BaseElement>>();
            }

            items = this.pagedKeys;
        }

        // A subIdx of -1 stores nothing.
        if (subIdx != -1) {
            if (pageIdx != -1) {
                // pageIdx 2 and subIdx 5 give 0x20005 (131077), the key findKey builds as groupId
                // 2, pageIdx 5.
                subIdx |= pageIdx << 16;
            }

            SparseArray<BaseElement> subItem = items.get(subIdx);
            if (subItem == null) {
                subItem = new SparseArray<BaseElement>();
                items.append(subIdx, subItem);
            }

            // SparseArray.append behaves like put for an existing key, so a second element for the
            // same charCode replaces the first.
            subItem.append(charCode, item);
        }

    }

    /**
     * Unlike putNestedKey, stores under the plain outer key with no combining and no -1 check, so
     * -1 becomes an ordinary key.
     */
    public final void putPagedKey(int key, int subIdx, BaseElement element, boolean shifted) {
        element.setGroupId(1);
        SparseArray<SparseArray<BaseElement>> pagedKeys;
        if (shifted) {
            if (this.pagedKeysShifted == null) {
                this.pagedKeysShifted = new SparseArray<SparseArray<BaseElement>>();
            }

            pagedKeys = this.pagedKeysShifted;
        } else {
            if (this.pagedKeys == null) {
                this.pagedKeys = new SparseArray<SparseArray<BaseElement>>();
            }

            pagedKeys = this.pagedKeys;
        }

        SparseArray<BaseElement> subKeys = pagedKeys.get(key);
        if (subKeys == null) {
            subKeys = new SparseArray<BaseElement>();
            pagedKeys.append(key, subKeys);
        }

        subKeys.append(subIdx, element);
    }

    /**
     * Stores coordinates under pageIdx then subIdx exactly as given; findCoords' first lookup
     * expects the combined page << 16 | sub value as pageIdx.
     */
    public final void putNestedCoords(int pageIdx, int subIdx, int[] coords, boolean shifted) {
        SparseArray<SparseArray<int[]>> nestedCoords;
        if (shifted) {
            if (this.nestedCoordsShifted == null) {
                this.nestedCoordsShifted = new SparseArray();
            }

            nestedCoords = this.nestedCoordsShifted;
        } else {
            if (this.nestedCoords == null) {
                this.nestedCoords = new SparseArray();
            }

            nestedCoords = this.nestedCoords;
        }

        SparseArray<int[]> subKeys = nestedCoords.get(pageIdx);
        if (subKeys == null) {
            subKeys = new SparseArray();
            nestedCoords.put(pageIdx, subKeys);
        }

        subKeys.put(subIdx, coords);
    }

    /**
     * Marks the element with group id 1 and stores it in mainKeys, replacing any earlier element
     * for the same code.
     */
    public final void putDefaultKey(int charCode, BaseElement item) {
        item.setGroupId(1);
        if (this.mainKeys == null) {
            this.mainKeys = new SparseArray();
        }

        this.mainKeys.append(charCode, item);
    }

    /**
     * The array is stored by reference, so a later rescale changes the caller's array too.
     */
    public final void putCoords(int charCode, int[] coords, boolean shifted) {
        SparseArray<int[]> keyCoords;
        if (shifted) {
            if (this.keyCoordsShifted == null) {
                this.keyCoordsShifted = new SparseArray();
            }

            keyCoords = this.keyCoordsShifted;
        } else {
            if (this.keyCoords == null) {
                this.keyCoords = new SparseArray();
            }

            keyCoords = this.keyCoords;
        }

        keyCoords.put(charCode, coords);
    }

    /**
     * Converts every stored coordinate from a reference screen size to the current one. id is the
     * current size and scale holds the reference size as a decimal string; a null string, "0" or a
     * reference equal to id leaves everything as it is. Each call multiplies again, so calling
     * twice with the same arguments compounds the scaling.
     */
    public final void rescale(int id, String scale) {
        // Integer.valueOf throws NumberFormatException for text that is not a decimal integer.
        int code = scale != null ? Integer.valueOf(scale) : 0;
        if (code != 0 && code != id) {
            // For example id 1080 and scale "720" give h = 1.5, so [100, 40] becomes [150, 60].
            float h = (float)id / (float)code;
            if (this.keyCoords != null && this.keyCoords.size() > 0) {
                int keys;
                for(keys = 0; keys < this.keyCoords.size(); ++keys) {
                    int[] element = this.keyCoords.valueAt(keys);
                    // The cast truncates, so 33 * 1.5 = 49.5 is stored as 49.
                    element[0] = (int)((float)element[0] * h);
                    element[1] = (int)((float)element[1] * h);
                }
            }

            if (this.keyCoordsShifted != null && this.keyCoordsShifted.size() > 0) {
                int keys;
                for(keys = 0; keys < this.keyCoordsShifted.size(); ++keys) {
                    int[] element = this.keyCoordsShifted.valueAt(keys);
                    element[0] = (int)((float)element[0] * h);
                    element[1] = (int)((float)element[1] * h);
                }
            }

            if (this.nestedCoords != null && this.nestedCoords.size() > 0) {
                for(int keys = 0; keys < this.nestedCoords.size(); ++keys) {
                    // Pages are walked by value, so the outer keys (plain or combined) do not
                    // matter here.
                    SparseArray set = this.nestedCoords.valueAt(keys);
                    if (set != null) {
                        for(int j = 0; j < set.size(); ++j) {
                            int[] element = (int[])set.valueAt(j);
                            element[0] = (int)((float)element[0] * h);
                            element[1] = (int)((float)element[1] * h);
                        }
                    }
                }
            }

            if (this.nestedCoordsShifted != null && this.nestedCoordsShifted.size() > 0) {
                for(int keys = 0; keys < this.nestedCoordsShifted.size(); ++keys) {
                    SparseArray set = this.nestedCoordsShifted.valueAt(keys);
                    if (set != null) {
                        for(int j = 0; j < set.size(); ++j) {
                            int[] element = (int[])set.valueAt(j);
                            element[0] = (int)((float)element[0] * h);
                            element[1] = (int)((float)element[1] * h);
                        }
                    }
                }
            }

        }
    }

    /**
     * Looks up a key's coordinates in the nested map and then in the flat map by charCode. When
     * both indices are set it tries the combined key, then subIdx alone; then pageIdx alone. If
     * pageIdx is -1 only the flat map is consulted. Returns null when nothing matches.
     */
    public final int[] findCoords(int pageIdx, int subIdx, int charCode, boolean shifted) {
        SparseArray<SparseArray<int[]>> nestedSource = shifted ? this.nestedCoordsShifted : this.nestedCoords;
        SparseArray<int[]> intSourceMain = shifted ? this.keyCoordsShifted : this.keyCoords;
        int[] result = null;
        if (nestedSource != null) {
            SparseArray<int[]> coords = null;
            if (subIdx != -1 && pageIdx != -1) {
                // pageIdx 2 and subIdx 5 look up key 0x20005 (131077).
                coords = nestedSource.get(pageIdx << 16 | subIdx);
                if (coords == null) {
                    coords = nestedSource.get(subIdx);
                }
            }

            if (coords == null && pageIdx != -1) {
                coords = nestedSource.get(pageIdx);
            }

            if (coords != null) {
                result = coords.get(charCode);
            }
        }

        // Reached when the nested page exists but has no entry for charCode, as well as when no
        // page matched.
        if (result == null && intSourceMain != null) {
            result = intSourceMain.get(charCode);
        }

        return result;
    }

    /**
     * Extra keys take precedence over mainKeys in ThemeDataManager.getItem; each is marked with
     * group id 1 and replaces any earlier one with the same code.
     */
    public final void putExtraKey(int charCode, BaseElement item) {
        if (this.extraKeys == null) {
            this.extraKeys = new SparseArray();
        }

        item.setGroupId(1);
        this.extraKeys.put(charCode, item);
    }
}
