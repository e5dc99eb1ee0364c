package com.valsaro.inputmethod.setting.view.tab.skin.pool;

import android.util.SparseArray;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.device.ScaledModel;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinPackInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinTypeMasks;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Skin item pool.
 */
public final class SkinItemPool {
    /**
     * The local skins, grouped by type group and keyed by id.
     */
    public SparseArray<TreeMap<String, SkinPackInfo>> localSkins;

    public SparseArray<TreeMap<String, ScaledModel>> remoteSkins;

    /**
     * The item lists.
     */
    public SparseArray<ArrayList<SkinPackInfo>> itemLists;

    /**
     * Resolves a conflict between an existing entry and a newly added one with the same id.
     * Returns 4 to replace the existing entry, 8 to keep it.
     */
    private static int resolveConflict(SkinPackInfo existing, SkinPackInfo coming) {
        int code;
        final int type = existing.getPriority();
        final int comingtype = coming.getPriority();
        final int exSkinType = SkinTypeMasks.getTypeCode(type);
        final int comSkinType = SkinTypeMasks.getTypeCode(comingtype);

        // An existing entry of type code 23 takes over the data of a newcomer with another type code.
        if (exSkinType == 23 && comSkinType != 23) {
            // The copied fields stay on the existing object, and code 8 makes the caller keep it
            // in both the map and the list.
            code = 8;
            existing.setVersion(coming.getVersion());
            existing.setPriority(coming.getPriority());
            existing.setDescription(coming.getDescription());
        } else if (exSkinType == 24 && comSkinType == 24) {
            final float thisScore = existing.getScore();
            final float comingScore = coming.getScore();
            // If the local data's score is higher than the arrival, keep it.
            if (comingScore < thisScore) {
                code = 8;
            } else {
                code = 4;
            }
        } else {
            // Every other pairing of type codes replaces the existing entry, including two entries
            // that both have code 23.
            code = 4;
        }
        return code;
    }

    /*-~-~-~- Local Data Pool -~-~-~-*/

    /**
     * Find the listed item whose type matches exactly.
     */
    private SkinPackInfo findListedItem(int priority) {
        if (this.itemLists == null || this.itemLists.size() == 0) {
            // Nothing is listed yet.
            return null;
        }

        // Only the priority's type group is searched, and the match must be on the full priority,
        // not just the group.
        int typeGroup = SkinTypeMasks.getTypeGroup(priority);
        ArrayList<SkinPackInfo> list = this.itemLists.get(typeGroup);
        if (list != null && !list.isEmpty()) {
            for (SkinPackInfo item : list) {
                if (item.getPriority() == priority) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Add the local item to list.
     * Types 275 and 276 go right after the last entry of the types they follow, or to the front.
     */
    private void addToList(SkinPackInfo item, int group) {
        // position stays -1 when no earlier type is found, so add(position + 1) inserts at index
        // 0.
        int position = -1;
        boolean addFront = false;
        if (this.itemLists == null) {
            this.itemLists = new SparseArray<ArrayList<SkinPackInfo>>();
        }
        ArrayList<SkinPackInfo> list = this.itemLists.get(group);
        if (list == null) {
            list = new ArrayList<SkinPackInfo>();
            this.itemLists.put(group, list);
        }
        if (item.getPriority() == 275) {
            addFront = true;
            final int listsize = list.size();
            // Keeps the index of the last 274 or 275. For priorities [274, 300, 275, 301],
            // position ends at 2 and the new item goes to index 3.
            for (int index = 0; index < listsize; index++) {
                SkinPackInfo node = list.get(index);
                if (node.getPriority() == 274
                        || node.getPriority() == 275) {
                    position = index;
                }
            }
        } else if (item.getPriority() == 276) {
            addFront = true;
            final int listsize = list.size();
            // A 276 goes after the last 274, 275 or 276.
            for (int index = 0; index < listsize; index++) {
                SkinPackInfo node = list.get(index);
                if (node.getPriority() == 274
                        || node.getPriority() == 275
                        || node.getPriority() == 276) {
                    position = index;
                }
            }
        }
        if (addFront) {
            list.add(position + 1, item);
        } else {
            // All other types are appended in arrival order.
            list.add(item);
        }
    }

    /**
     * Replace the skin item in the list.
     */
    private void replaceInList(SkinPackInfo existing, SkinPackInfo item, int group) {
        if (this.itemLists == null || existing == null || item == null) {
            return;
        }
        ArrayList<SkinPackInfo> list = this.itemLists.get(group);
        if (list == null) {
            return;
        }
        // existing must still be in this group's list; the lookup uses equals.
        final int index = list.indexOf(existing);
        list.set(index, item);
    }

    /**
     * Add a local skin to the pool.
     * Returns 1 when it was added, 4 when it replaced an entry, otherwise the pool is left unchanged.
     */
    public int addLocalSkinData(SkinPackInfo localData) {
        if (localData == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("SettingSkinItemPool", "addLocalSkinData but localData == null");
            }
            // A null argument reports 8, the same code as a conflict that kept the existing entry.
            return 8;
        }

        final int type = localData.getPriority();
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SettingSkinItemPool", "addLocalSkinData by type: " + type);
        }

        // Reject types that the local pool does not accept.
        if (!SkinTypeMasks.hasFlag10(type)) {
            // Rejected types throw instead of returning a code.
            throw new InvalidParameterException();
        }

        if (this.localSkins == null) {
            this.localSkins = new SparseArray<TreeMap<String, SkinPackInfo>>();
        }

        int code;
        final int typeGroup = SkinTypeMasks.getTypeGroup(type);
        TreeMap<String, SkinPackInfo> datas = this.localSkins.get(typeGroup);
        SkinPackInfo existing = null;
        if (datas == null) {
            datas = new TreeMap<String, SkinPackInfo>();
            this.localSkins.put(typeGroup, datas);
            // A new group has no entries, so there is nothing to conflict with.
            code = 1;
        } else {
            // A null name skips the lookup, and the item is treated as new.
            if (localData.getName() != null) {
                existing = datas.get(localData.getName());
            }
            if (existing != null) {
                code = resolveConflict(existing, localData);
            } else {
                code = 1;
            }
        }
        if (code == 1) {
            addToList(localData, typeGroup);
        } else if (code == 4) {
            replaceInList(existing, localData, typeGroup);
        } else {
            // Any code other than 1 or 4 leaves both the map and the list untouched.
            return code;
        }
        // The map and the list are updated together, so both hold the same object for each name.
        if (localData.getName() != null) {
            datas.put(localData.getName(), localData);
        }
        return code;
    }

    /**
     * Get the skin data object by data id from local data pool.
     */
    public SkinPackInfo getLocalSkinData(int dataType, String id) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("SettingSkinItemPool", "getLocalSkinData by dataType: " + dataType + " id: " + id);
        }
        SkinPackInfo localData = null;
        if (this.localSkins == null) {
            return localData;
        }
        // Returns null when no skin of this type group was ever added.
        final int typeGroup = SkinTypeMasks.getTypeGroup(dataType);
        TreeMap<String, SkinPackInfo> datas = this.localSkins.get(typeGroup);
        if (datas == null) {
            return localData;
        }
        localData = id != null ? datas.get(id) : null;
        if (localData == null) {
            // If the id is not in the map, falls back to a listed item whose priority equals
            // dataType exactly.
            localData = findListedItem(dataType);
        }
        return localData;
    }

}
