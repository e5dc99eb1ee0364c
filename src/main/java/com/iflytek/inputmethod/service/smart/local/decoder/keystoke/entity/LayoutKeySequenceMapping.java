/*
 * Maps one raw key character to the letters or stroke it stands for on a given keyboard layout.
 * The static initializer fills four SparseArray tables once, before any lookup. getKeySquence
 * picks a table from the layout type and returns that key's entry, or null when the layout or key
 * has none.
 */
package com.iflytek.inputmethod.service.smart.local.decoder.keystoke.entity;

import android.util.SparseArray;

/**
 * 描述： 键盘原始按键序列与按键映射关系
 */
public class LayoutKeySequenceMapping {

    private static SparseArray<String> m9KeyMapping;
    private static SparseArray<String> m26KeyMapping;
    private static SparseArray<String> m13KeyMapping;
    private static SparseArray<String> mStokeMapping;

    static {
        init9KeyMapping();
        init26KeyMapping();
        init13KeyMapping();
        initStokeKeyMapping();
    }

    // layoutType 的 0xf0 位表示布局类型
    public static String getKeySquence(char keyChar,int layoutType){
        SparseArray<String> keyMapping;
        // Only the 0xf0 bits matter: layoutType 0x12 masks to 16 and uses the 9-key table, while 0
        // and 48 both use the 26-key table.
        switch (layoutType & 0xf0) {
            case 0:
            case 48:
                keyMapping = m26KeyMapping;
                break;
            case 16:
                keyMapping = m9KeyMapping;
                break;
            case 32:
                keyMapping = m13KeyMapping;
                break;
            case 64:
                keyMapping = mStokeMapping;
                break;
            default:
                keyMapping = null;
        }
        if(keyMapping != null){
            // The char widens to an int key, and SparseArray.get returns null for keys with no
            // entry.
            return keyMapping.get(keyChar);
        }else{
            return null;
        }
    }

    private static void initStokeKeyMapping() {
        mStokeMapping = new SparseArray<String>(5);
        mStokeMapping.append('1', "一");
        mStokeMapping.append('2',"丨" );
        mStokeMapping.append('3', "丿");
        mStokeMapping.append('4', "丶");
        mStokeMapping.append('5', "\u3125");
    }

    /**
     * Each letter key covers itself and its right-hand neighbour, except 'l' and 'm', which map to
     * themselves alone.
     */
    private static void init13KeyMapping() {
        m13KeyMapping = new SparseArray<String>(14);
        // Keys here are not in ascending order, so SparseArray.append falls back to a sorted
        // insert and lookups still work.
        m13KeyMapping.append('q',"qw" );
        m13KeyMapping.append('e',"er" );
        m13KeyMapping.append('t',"ty" );
        m13KeyMapping.append('u',"ui" );
        m13KeyMapping.append('o',"op" );
        m13KeyMapping.append('a',"as" );
        m13KeyMapping.append('d',"df" );
        m13KeyMapping.append('g',"gh" );
        m13KeyMapping.append('j',"jk" );
        m13KeyMapping.append('l',"l" );
        m13KeyMapping.append('z',"zx" );
        m13KeyMapping.append('c',"cv" );
        m13KeyMapping.append('b',"bn" );
        m13KeyMapping.append('m',"m" );

    }

    private static void init26KeyMapping() {
        m26KeyMapping = new SparseArray<>(26);
        // Runs from 'a' through 'z' inclusive, mapping each letter to itself.
        for (char index = (int) 'a'; index < 'z' + 1; index++) {
            m26KeyMapping.append(index, String.valueOf(index));
        }
    }

    /**
     * Digits '2' to '9' map to phone-keypad letter groups; '0', '1' and all other keys get null.
     */
    private static void init9KeyMapping() {
        m9KeyMapping = new SparseArray<>(8);
        m9KeyMapping.append('2', "abc");
        m9KeyMapping.append('3', "def");
        m9KeyMapping.append('4', "ghi");
        m9KeyMapping.append('5', "jkl");
        m9KeyMapping.append('6', "mno");
        m9KeyMapping.append('7', "pqrs");
        m9KeyMapping.append('8', "tuv");
        m9KeyMapping.append('9', "wxyz");
    }


}
