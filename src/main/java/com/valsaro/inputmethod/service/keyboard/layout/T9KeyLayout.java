/*
 * Extends the default layout build with the keys of a T9 keypad and its letter keys. applySubject
 * first runs the parent build. Then, for each named key state in src, it builds a type 604 element
 * and puts it into dst, either as a paged key by id or as a nested key under a group id. From the
 * Key_ABC state it then adds image elements of types 605 to 611 to those keys. Last, it adds the
 * keys 1161 to 1169 under each group with the overall flag set. Every helper adds nothing when the
 * named state or the built image is missing.
 */
package com.valsaro.inputmethod.service.keyboard.layout;

import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.config.StyleBuilder;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.TextElement;

import java.util.HashMap;

public final class T9KeyLayout extends DefaultLayoutBuilder {
    /**
     * Builds one 604 element from the named state and puts it under group keyState for key keyID;
     * when src has no such state, nothing is added. For example, addKeyItem(..., 1101, 1,
     * "Key_Emotion", false) puts the Key_Emotion element at group 1, key 1101.
     */
    private static void addKeyItem(ElementStyle src, KeyboardLayout dst, HashMap<String, LayoutItem> map, int keyID, int keyState, String stateName, boolean disable) {
        StyleBuilder keyStyle = src.findState(stateName);
        if (keyStyle != null) {
            dst.putNestedKey(keyState, keyID, 604, keyStyle.buildTyped(604, map), disable);
        }
    }
    /**
     * Builds the element once and passes that same reference for every id in keyGroup, so 1151 and
     * 1209 both get the element from a single state lookup. Every id is put with the flag false.
     */
    private static void addKeyItems(ElementStyle src, KeyboardLayout dst, HashMap<String, LayoutItem> map, int[] keyGroup, String stateName) {
        StyleBuilder keyStyle = src.findState(stateName);
        if (keyStyle != null) {
            BaseElement keyItem = keyStyle.buildTyped(604, map);
            for (int i = 0; i < keyGroup.length; i++) {
                dst.putPagedKey(keyGroup[i], 604, keyItem, false);
            }
        }
    }
    /**
     * The element type is passed as keyState to either an outline build (isCapsOutline true) or a
     * plain style build. A null builder or a null result adds nothing, and the image is put as a
     * paged key with the flag false.
     */
    private static void addKeyImage(KeyboardLayout dst, StyleBuilder srcBuilder, boolean isCapsOutline, int keyState, int keyID) {
        if (srcBuilder != null) {
            TextElement keyImage;
            if (isCapsOutline) {
                keyImage = srcBuilder.buildOutline(keyState);
            } else {
                keyImage = srcBuilder.buildStyle(keyState);
            }
            if (keyImage != null) {
                dst.putPagedKey(keyID, keyState, keyImage, false);
            }
        }
    }
    /**
     * Makes the same build choice as addKeyImage but puts a nested key. The keyID argument goes
     * first to putNestedKey and stateID second, so callers pass the group as keyID and the key id
     * as stateID, which is the same order addKeyItem uses; addKeyImageAt(dst, b, false, 605, 1101,
     * 1, false) targets group 1, key 1101.
     */
    private static void addKeyImageAt(KeyboardLayout dst, StyleBuilder srcBuilder, boolean isCapsOutline, int keyState, int stateID, int keyID, boolean overAll) {
        if (srcBuilder != null) {
            TextElement keyImage;
            if (isCapsOutline) {
                keyImage = srcBuilder.buildOutline(keyState);
            } else {
                keyImage = srcBuilder.buildStyle(keyState);
            }
            if (keyImage != null) {
                dst.putNestedKey(keyID, stateID, keyState, keyImage, overAll);
            }
        }
    }
    @Override
    protected final void applySubject(ElementStyle src, KeyboardLayout dst, HashMap<String, LayoutItem> map, float factorX) {
        // The parent's entries go into dst first, and everything below is added after them. src is
        // dereferenced without a null check, so it must not be null.
        super.applySubject(src, dst, map, factorX);

        // The paged ids of each keypad state come in pairs that share one element, and nested keys
        // reuse the same state under groups such as 1, 5, 7, 9, 15, 19 and 20.
        addKeyItems(src, dst, map, new int[]{1151, 1209}, "Key_Emotion");
        addKeyItem(src, dst, map, 1101, 1, "Key_Emotion", false);
        addKeyItem(src, dst, map, 1101, 5, "Key_Emotion", false);
        addKeyItem(src, dst, map, 1117, 15, "Key_Emotion", false);
        addKeyItem(src, dst, map, 1171, 7, "Key_Emotion", false);
        addKeyItem(src, dst, map, 1117, 9, "Key_Emotion", false);
        addKeyItems(src, dst, map, new int[]{1102, 1152}, "Key_ABC");
        addKeyItem(src, dst, map, 1191, 19, "Key_ABC", false);
        addKeyItem(src, dst, map, 1191, 20, "Key_ABC", false);
        addKeyItems(src, dst, map, new int[]{1103, 1153}, "Key_DEF");
        addKeyItem(src, dst, map, 1192, 19, "Key_DEF", false);
        addKeyItem(src, dst, map, 1192, 20, "Key_DEF", false);
        addKeyItems(src, dst, map, new int[]{1104, 1154}, "Key_GHI");
        addKeyItem(src, dst, map, 1111, 19, "Key_GHI", false);
        addKeyItem(src, dst, map, 1111, 20, "Key_GHI", false);
        addKeyItems(src, dst, map, new int[]{1105, 1155}, "Key_JKL");
        addKeyItem(src, dst, map, 1114, 19, "Key_JKL", false);
        addKeyItem(src, dst, map, 1114, 20, "Key_JKL", false);
        // The MNO to WXYZ states have one paged id each; their other slots are nested under group
        // 14, 15 or 16.
        addKeyItems(src, dst, map, new int[]{1106}, "Key_MNO");
        addKeyItem(src, dst, map, 1116, 14, "Key_MNO", false);
        addKeyItem(src, dst, map, 1116, 16, "Key_MNO", false);
        addKeyItem(src, dst, map, 1117, 14, "Key_MNO", false);
        // Group 15, key 1117 was already given a Key_Emotion item above, and this call puts a
        // second item into the same slot, so the order of these calls decides which one
        // putNestedKey receives last.
        addKeyItem(src, dst, map, 1117, 15, "Key_MNO", false);
        addKeyItem(src, dst, map, 1117, 16, "Key_MNO", false);
        addKeyItems(src, dst, map, new int[]{1107}, "Key_PQRS");
        addKeyItem(src, dst, map, 1226, 15, "Key_PQRS", false);
        addKeyItems(src, dst, map, new int[]{1108}, "Key_TUV");
        addKeyItem(src, dst, map, 1227, 15, "Key_TUV", false);
        addKeyItems(src, dst, map, new int[]{1109}, "Key_WXYZ");
        // The space key gets a paged item but is left out of the image ids below, so it receives
        // no 605 to 611 images.
        addKeyItems(src, dst, map, new int[]{1112}, "Key_Space");
        addKeyItem(src, dst, map, 1228, 15, "Key_WXYZ", false);
        // Letter keys A to N each get two paged ids, and O to Z get one.
        addKeyItems(src, dst, map, new int[]{1135, 1212}, "Key_A");
        addKeyItems(src, dst, map, new int[]{1147, 1213}, "Key_B");
        addKeyItems(src, dst, map, new int[]{1145, 1214}, "Key_C");
        addKeyItems(src, dst, map, new int[]{1137, 1215}, "Key_D");
        addKeyItems(src, dst, map, new int[]{1127, 1216}, "Key_E");
        addKeyItems(src, dst, map, new int[]{1138, 1217}, "Key_F");
        addKeyItems(src, dst, map, new int[]{1139, 1218}, "Key_G");
        addKeyItems(src, dst, map, new int[]{1140, 1219}, "Key_H");
        addKeyItems(src, dst, map, new int[]{1132, 1220}, "Key_I");
        addKeyItems(src, dst, map, new int[]{1141, 1221}, "Key_J");
        addKeyItems(src, dst, map, new int[]{1142, 1222}, "Key_K");
        addKeyItems(src, dst, map, new int[]{1143, 1223}, "Key_L");
        addKeyItems(src, dst, map, new int[]{1149, 1224}, "Key_M");
        addKeyItems(src, dst, map, new int[]{1148, 1225}, "Key_N");
        addKeyItems(src, dst, map, new int[]{1133}, "Key_O");
        addKeyItems(src, dst, map, new int[]{1134}, "Key_P");
        addKeyItems(src, dst, map, new int[]{1125}, "Key_Q");
        addKeyItems(src, dst, map, new int[]{1128}, "Key_R");
        addKeyItems(src, dst, map, new int[]{1136}, "Key_S");
        addKeyItems(src, dst, map, new int[]{1129}, "Key_T");
        addKeyItems(src, dst, map, new int[]{1131}, "Key_U");
        addKeyItems(src, dst, map, new int[]{1146}, "Key_V");
        addKeyItems(src, dst, map, new int[]{1126}, "Key_W");
        addKeyItems(src, dst, map, new int[]{1233}, "Key_X");
        addKeyItems(src, dst, map, new int[]{1130}, "Key_Y");
        addKeyItems(src, dst, map, new int[]{1144}, "Key_Z");

        // Every image below comes from the Key_ABC state; without that state, the keys above keep
        // only their 604 items.
        StyleBuilder keyABC = src.findState("Key_ABC");
        if (keyABC != null) {
            // These are all the paged ids used above except the space key 1112.
            int[] keyIDs = new int[]{1151, 1209, 1102, 1152, 1103, 1153, 1104, 1154, 1105, 1155, 1106, 1107, 1108, 1109, 1135, 1212, 1147, 1213, 1145, 1214, 1137, 1215, 1127, 1216, 1138, 1217, 1139, 1218, 1140, 1219, 1132, 1220, 1141, 1221, 1142, 1222, 1143, 1223, 1149, 1224, 1148, 1225, 1133, 1134, 1125, 1128, 1136, 1129, 1131, 1146, 1126, 1233, 1130, 1144};
            for (int i = 0; i < keyIDs.length; i++) {
                // Types 605 to 609 come from plain style builds and types 610 and 611 from outline
                // builds, each put as a paged key on the same id.
                addKeyImage(dst, keyABC, false, 605, keyIDs[i]);
                addKeyImage(dst, keyABC, false, 606, keyIDs[i]);
                addKeyImage(dst, keyABC, false, 607, keyIDs[i]);
                addKeyImage(dst, keyABC, false, 608, keyIDs[i]);
                addKeyImage(dst, keyABC, false, 609, keyIDs[i]);
                addKeyImage(dst, keyABC, true, 610, keyIDs[i]);
                addKeyImage(dst, keyABC, true, 611, keyIDs[i]);
            }
            // Each nested slot gets its own image types: 605 for 1101, 1191, 1192, and 1117 in
            // groups 14 and 16; 607 for 1111, 1114 and 1116; 608 plus an outline 610 for 1117 in
            // groups 9 and 15, 1171 in group 7, and 1226 to 1228 in group 15.
            addKeyImageAt(dst, keyABC, false, 605, 1101, 1, false);
            addKeyImageAt(dst, keyABC, false, 605, 1101, 5, false);
            addKeyImageAt(dst, keyABC, false, 608, 1117, 15, false);
            addKeyImageAt(dst, keyABC, true, 610, 1117, 15, false);
            addKeyImageAt(dst, keyABC, false, 608, 1171, 7, false);
            addKeyImageAt(dst, keyABC, true, 610, 1171, 7, false);
            addKeyImageAt(dst, keyABC, false, 608, 1117, 9, false);
            addKeyImageAt(dst, keyABC, true, 610, 1117, 9, false);
            addKeyImageAt(dst, keyABC, false, 605, 1191, 19, false);
            addKeyImageAt(dst, keyABC, false, 605, 1191, 20, false);
            addKeyImageAt(dst, keyABC, false, 605, 1192, 19, false);
            addKeyImageAt(dst, keyABC, false, 605, 1192, 20, false);
            addKeyImageAt(dst, keyABC, false, 607, 1111, 19, false);
            addKeyImageAt(dst, keyABC, false, 607, 1111, 20, false);
            addKeyImageAt(dst, keyABC, false, 607, 1114, 19, false);
            addKeyImageAt(dst, keyABC, false, 607, 1114, 20, false);
            addKeyImageAt(dst, keyABC, false, 607, 1116, 14, false);
            addKeyImageAt(dst, keyABC, false, 607, 1116, 16, false);
            addKeyImageAt(dst, keyABC, false, 605, 1117, 14, false);
            addKeyImageAt(dst, keyABC, false, 605, 1117, 16, false);
            // This repeats the 608 image already put for group 15, key 1117 a few lines above.
            addKeyImageAt(dst, keyABC, false, 608, 1117, 15, false);
            addKeyImageAt(dst, keyABC, false, 608, 1226, 15, false);
            addKeyImageAt(dst, keyABC, true, 610, 1226, 15, false);
            addKeyImageAt(dst, keyABC, false, 608, 1227, 15, false);
            addKeyImageAt(dst, keyABC, true, 610, 1227, 15, false);
            addKeyImageAt(dst, keyABC, false, 608, 1228, 15, false);
            addKeyImageAt(dst, keyABC, true, 610, 1228, 15, false);
        }
        /**
         * for overall
         */
        int[] parentIDs = new int[]{1, 5, 14, 7, 9, 15};
        // For each group in parentIDs, the keypad states are added again under ids 1161 to 1169,
        // one id per state, with the overall flag true, and each gets a 605 image; for example,
        // group 14 gets 1166 built from Key_MNO.
        for (int i = 0; i < parentIDs.length; i++) {
            addKeyItem(src, dst, map, 1161, parentIDs[i], "Key_Emotion", true);
            addKeyItem(src, dst, map, 1162, parentIDs[i], "Key_ABC", true);
            addKeyItem(src, dst, map, 1163, parentIDs[i], "Key_DEF", true);
            addKeyItem(src, dst, map, 1164, parentIDs[i], "Key_GHI", true);
            addKeyItem(src, dst, map, 1165, parentIDs[i], "Key_JKL", true);
            addKeyItem(src, dst, map, 1166, parentIDs[i], "Key_MNO", true);
            addKeyItem(src, dst, map, 1167, parentIDs[i], "Key_PQRS", true);
            addKeyItem(src, dst, map, 1168, parentIDs[i], "Key_TUV", true);
            addKeyItem(src, dst, map, 1169, parentIDs[i], "Key_WXYZ", true);

            /** update image of overall keys*/
            keyABC = src.findState("Key_ABC");
            // The state is looked up again for each group; when it is missing, the overall keys
            // keep only their 604 items.
            if (keyABC != null) {
                addKeyImageAt(dst, keyABC, false, 605, 1161, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1162, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1163, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1164, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1165, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1166, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1167, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1168, parentIDs[i], true);
                addKeyImageAt(dst, keyABC, false, 605, 1169, parentIDs[i], true);
            }
        }
    }
}
