/*
 * Stand-in for the maker's native decoding engine: the JNI class of this name in libbeibeiinput.so
 * (63 natives), which is not in the first commit and can't be had. Here the same static methods are
 * plain Java, with the arguments and results the Java callers (LocalKeystokeInput, HcrNativeBridge,
 * HcrEngineState, LocalHcrInput) use. They decode on a small scale:
 *  - pinyin keys (26-key letters; 9-key digits and 13-key letters mapped to the letters that
 *    LayoutKeySequenceMapping gives them, other letters as themselves; '\'' and the 9-key '1' part
 *    syllables) are split into syllables, and the candidates are the user's words, then the words
 *    and then the characters whose reading matches, from PinyinTable (the reversed table of
 *    pinyin4j);
 *  - English mode offers the typed letters, after the user's English words that they begin;
 *  - ChooseWord/ChoosePinyin take the chosen part and keep the rest of the spell;
 *  - user words, user associations and custom phrases are kept in memory and saved to and loaded
 *    from plain text files at the paths the callers give (the user dictionary is created empty when
 *    first loaded, and loading it succeeds with no words); the built-in custom phrases come from the
 *    raw resource cphrase_default (lines "spell<TAB>phrase").
 *  - the word info of a candidate's code (QueryWordInfo) gives the flags the user-word menu reads:
 *    0x200 a user word, 0x1 with user associations.
 * The maker's dictionary files (maindict.lit, py_map, class dictionaries, ...) do not ship: the calls
 * that load them accept the call and load nothing. Handwriting (nativeHcr*) recognises nothing.
 * Fuzzy pinyin, shuangpin schemes, stroke candidates, key correction, swype and simplified ->
 * traditional conversion are accepted and have no effect.
 *
 * Result buffers are the records LocalKeystokeInput parses:
 *  - candidate (GetSelectWordsArray, GetHistoryWord): [len, code..., len, word..., flagsHi, flagsLo],
 *    code being the pinyin the candidate spells, flags 0x80000000 on pinyin results;
 *  - GetParsedKeys: [m, spell (m)..., offsets (m)..., n, keys typed (n)..., selStart, selEnd], the
 *    spell being the chosen words and then the syllables joined by '\'', each offset the index of
 *    the first key shown at or after that spell character, selStart the length of the chosen words
 *    in the spell and selEnd the length of its part that spells pinyin;
 *  - GetString: [type, len, chars...], type 0 being the keys typed;
 *  - GetCombinationKeys: records [len, chars...], the syllables the next keys can spell (9/13-key).
 * Return codes: 107 a choice ends the input, 101 a delete undid a choice, 108 a chosen combination
 * stays selected, 106 a key is refused, 104 the input is full.
 */
package com.iflytek.inputmethod.service.smart.engine;

import android.content.Context;

import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.entity.LayoutKeySequenceMapping;
import com.valsaro.inputmethod.service.engine.hcr.listener.RecognizeCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class LocalEngine {

    private static final int DONE = 107;
    private static final int CHOICE_UNDONE = 101;
    private static final int COMBINATION_KEPT = 108;
    private static final int KEY_REFUSED = 106;
    private static final int INPUT_FULL = 104;
    private static final int MAX_KEYS = 64;
    private static final int MAX_SYLLABLE = 6;
    private static final int MAX_ASSOCIATIONS = 50;
    private static final char SEPARATOR = '\'';
    private static final int LAYOUT_STROKE = 0x40;
    /** The flag KeystokeDecoderImpl reads as "a pinyin result". */
    private static final int PINYIN_RESULT = 0x80000000;

    /** A word that the keys can give, and the keys it takes. */
    private static final class Cand {
        final String word;
        final String code;
        final String[] syllables;
        final String keys;
        int flags;

        Cand(String word, String code, String[] syllables, String keys) {
            this.word = word;
            this.code = code;
            this.syllables = syllables;
            this.keys = keys;
        }
    }

    /** Keys start..end read as one syllable, one of the given ones. */
    private static final class Segment {
        final int start;
        final int end;
        final List<String> syllables;
        final Set<String> set;

        Segment(int start, int end, List<String> syllables) {
            this.start = start;
            this.end = end;
            this.syllables = syllables;
            this.set = new HashSet<>(syllables);
        }
    }

    private static int sMode = -1;
    private static boolean sEnglishUpper;

    // the input session
    private static final StringBuilder sKeys = new StringBuilder();
    private static final ArrayList<Cand> sChosen = new ArrayList<>();
    private static final ArrayList<String> sForced = new ArrayList<>();
    private static final ArrayList<Cand> sResults = new ArrayList<>();
    private static final ArrayList<String> sCombinations = new ArrayList<>();
    private static String sDisplay = "";
    private static int sChosenLength;
    private static int sValidLength;
    private static char[] sOffsets = new char[0];
    private static Cand sLastCommit;

    // user data, most recent first
    private static final ArrayList<Cand> sUserWords = new ArrayList<>();
    private static final ArrayList<String[]> sUserAssociations = new ArrayList<>();
    private static final ArrayList<String[]> sCustomPhrases = new ArrayList<>();
    private static final ByteArrayOutputStream sBlocks = new ByteArrayOutputStream();

    private LocalEngine() {
    }

    /* ------------------------ init and resources ------------------------ */

    public static int nativeSmartInitEngine(Context context, RecognizeCallback callback) {
        PinyinTable.get();
        return 1;
    }

    public static void nativeSmartReleaseEngine() {
        clearSession();
        sLastCommit = null;
        sUserWords.clear();
        sUserAssociations.clear();
        sCustomPhrases.clear();
    }

    public static void nativeSmartSetLogFile(String path) {
    }

    public static String nativeSmartGetSvnVersion() {
        return "stand-in";
    }

    public static boolean nativeSmartLoadResByFile(String path, int length, int id) {
        return true;
    }

    public static boolean nativeSmartLoadResByFd(int id, byte[] bytes, int length, int index, boolean last) {
        return true;
    }

    public static int nativeSmartLoadClassDict(String path, boolean readOnly, char[] info, int infoLength) {
        return emptyDictInfo(info, infoLength);
    }

    public static int nativeSmartLoadInternalClsDict(byte[] bytes, long offset, long length, boolean last,
            boolean readOnly, char[] info, int infoLength) {
        return last ? emptyDictInfo(info, infoLength) : 0;
    }

    public static boolean nativeSmartDetachClassDict(String path) {
        return false;
    }

    /** The built-in custom phrases (raw cphrase_default), in blocks: lines "spell<TAB>phrase". */
    public static int nativeSmartLoadInternalCustomDict(byte[] bytes, int length, int index, boolean last,
            int encoding, boolean internal) {
        if (index == 0) {
            sBlocks.reset();
        }
        sBlocks.write(bytes, 0, length);
        if (last) {
            for (String[] row : rows(new String(sBlocks.toByteArray(), StandardCharsets.UTF_8))) {
                if (row.length == 2 && !row[0].startsWith("#")) {
                    sCustomPhrases.add(new String[]{row[0], row[1], "1"});
                }
            }
        }
        return 1;
    }

    /** The info record of a class dictionary that did not load: empty name, status 0. */
    private static int emptyDictInfo(char[] info, int infoLength) {
        int size = 10;
        if (info == null || infoLength < size) {
            return -size;
        }
        for (int i = 0; i < size; i++) {
            info[i] = 0;
        }
        return size;
    }

    /* ------------------------ settings ------------------------ */

    public static void nativeSmartSetInputMethod(int mode, int previousMode) {
        sMode = mode;
        clearSession();
    }

    public static void nativeSmartSetEngineParam(int param, int value) {
        if (param == 1) {
            sEnglishUpper = value != 0;
        }
    }

    public static void nativeSmartSetFuzzyPinyinRules(int rules) {
    }

    public static boolean nativeSmartSetDoublePhoneType(int type, char[] customMap, int length) {
        return true;
    }

    public static void nativeSmartSetCodeConvertType(int type) {
    }

    public static boolean nativeSmartSetKeyboardLayout(int[] layout, int setDefaultRanges) {
        return true;
    }

    public static int nativeSmartSetReservedStates(int position) {
        return 0;
    }

    public static int nativeSmartStrokeFilter(int type) {
        return sResults.size();
    }

    public static int nativeSmartProcessTrail(int[] xs, int[] ys, int count) {
        return 0;
    }

    /* ------------------------ keys ------------------------ */

    public static void nativeSmartBeginKeyProcessingSession() {
        clearSession();
    }

    public static int nativeSmartProcessInputKeys(char key, int x, int y) {
        if (key == '\b') {
            if (sKeys.length() > consumedKeys()) {
                sKeys.setLength(sKeys.length() - 1);
                decode();
                return 0;
            }
            if (!sChosen.isEmpty()) {
                sChosen.remove(sChosen.size() - 1);
                decode();
                return CHOICE_UNDONE;
            }
            return 0;
        }
        if (!accepts(key)) {
            return KEY_REFUSED;
        }
        if (sKeys.length() >= MAX_KEYS) {
            return INPUT_FULL;
        }
        sKeys.append(key);
        decode();
        return 0;
    }

    /** Types or deletes (key 0) at leftLength display characters from the end. */
    public static int nativeSmartEditPinyin(int leftLength, char key, int x, int y) {
        int cursor = sDisplay.length() - leftLength;
        int at = consumedKeys();
        while (at < sKeys.length() && sOffsets[at] < cursor) {
            at++;
        }
        if (key == 0) {
            if (at > consumedKeys()) {
                sKeys.deleteCharAt(at - 1);
                sForced.clear();
                decode();
            }
            return 0;
        }
        if (!accepts(key)) {
            return KEY_REFUSED;
        }
        if (sKeys.length() >= MAX_KEYS) {
            return INPUT_FULL;
        }
        sKeys.insert(at, key);
        sForced.clear();
        decode();
        return 0;
    }

    public static int nativeSmartRefreshResults() {
        if (sKeys.length() > 0) {
            decode();
        }
        return sResults.size();
    }

    /* ------------------------ results ------------------------ */

    public static int nativeSmartGetSelectWordCount() {
        return sResults.size();
    }

    public static int nativeSmartGetUnCommonWordCount() {
        return sResults.size();
    }

    public static int nativeSmartGetSelectWordsArray(int start, int count, char[] buffer, int length) {
        int written = 0;
        int pos = 0;
        for (int i = start; i >= 0 && i < sResults.size() && written < count; i++) {
            Cand c = sResults.get(i);
            int next = putCandidate(buffer, length, pos, c.code, c.word, c.flags);
            if (next < 0) {
                break;
            }
            pos = next;
            written++;
        }
        return written;
    }

    public static boolean nativeSmartGetParsedKeys(char[] buffer, int length) {
        int n = sKeys.length();
        int m = sDisplay.length();
        if (n == 0 || 2 * m + n + 4 > length) {
            return false;
        }
        int pos = 0;
        buffer[pos++] = (char) m;
        sDisplay.getChars(0, m, buffer, pos);
        pos += m;
        // for each display character, the first key shown at or after it
        for (int d = 0, key = 0; d < m; d++) {
            while (key < n && sOffsets[key] < d) {
                key++;
            }
            buffer[pos++] = (char) key;
        }
        buffer[pos++] = (char) n;
        sKeys.getChars(0, n, buffer, pos);
        pos += n;
        buffer[pos++] = (char) sChosenLength;
        buffer[pos] = (char) sValidLength;
        return true;
    }

    public static int nativeSmartGetString(char[] buffer, int length, int type) {
        String s = type == 0 ? sKeys.toString() : "";
        int len = Math.min(s.length(), length - 2);
        buffer[0] = (char) type;
        buffer[1] = (char) len;
        s.getChars(0, len, buffer, 2);
        return len == 0 ? 0 : len + 2;
    }

    public static int nativeSmartGetEmitKeys(int index, char[] buffer, int length) {
        if (index < 0 || index >= sResults.size()) {
            return 0;
        }
        String keys = sResults.get(index).keys;
        int len = Math.min(keys.length(), length);
        keys.getChars(0, len, buffer, 0);
        return len;
    }

    /** The words chosen so far in this input, as one candidate record. */
    public static int nativeSmartGetHistoryWord(char[] buffer, int length) {
        if (sChosen.isEmpty()) {
            return 0;
        }
        Cand chosen = joined(sChosen);
        return Math.max(putCandidate(buffer, length, 0, chosen.code, chosen.word, 0), 0);
    }

    public static int nativeSmartGetCombinationKeysCount() {
        return sCombinations.size();
    }

    public static int nativeSmartGetCombinationKeys(char[] buffer, int length) {
        int need = 0;
        for (String s : sCombinations) {
            need += s.length() + 1;
        }
        if (need > length) {
            return -need;
        }
        int pos = 0;
        for (String s : sCombinations) {
            buffer[pos++] = (char) s.length();
            s.getChars(0, s.length(), buffer, pos);
            pos += s.length();
        }
        return sCombinations.size();
    }

    /* ------------------------ choosing ------------------------ */

    public static int nativeSmartChooseWord(int index) {
        if (index < 0 || index >= sResults.size()) {
            return -1;
        }
        sChosen.add(sResults.get(index));
        sForced.clear();
        for (int i = consumedKeys(); i < sKeys.length(); i++) {
            if (!isSeparator(sKeys.charAt(i))) {
                decode();
                return 0;
            }
        }
        sLastCommit = joined(sChosen);
        clearSession();
        return DONE;
    }

    /** Fixes the syllable that the next keys spell (9/13-key). */
    public static int nativeSmartChoosePinyin(char[] pinyin, int length) {
        String syllable = new String(pinyin, 0, length);
        if (!sCombinations.contains(syllable)) {
            return 0;
        }
        sForced.add(syllable);
        decode();
        return COMBINATION_KEPT;
    }

    public static int nativeSmartChooseEnglishWord(char[] word, int length) {
        clearSession();
        return DONE;
    }

    /* ------------------------ association ------------------------ */

    /**
     * Offers what follows the end of the text before ("你/好/": the chosen words, each closed by
     * '/'): the user's pairs, then words.
     */
    public static int nativeSmartGetWordAssociation(char[] prefix, int length, boolean flag, int unused) {
        clearSession();
        String text = new String(prefix, 0, Math.min(length, prefix.length)).replace("/", "");
        Set<String> seen = new HashSet<>();
        for (int n = Math.min(text.length(), 4); n >= 1 && sResults.size() < MAX_ASSOCIATIONS; n--) {
            String tail = text.substring(text.length() - n);
            for (String[] pair : sUserAssociations) {
                if (pair[0].equals(tail) && seen.add(pair[1])) {
                    sResults.add(new Cand(pair[1], "", null, ""));
                }
            }
            List<String> words = new ArrayList<>();
            for (Cand u : sUserWords) {
                words.add(u.word);
            }
            for (PinyinTable.Entry e : PinyinTable.get().wordsStartingWith(tail.charAt(0))) {
                words.add(e.word);
            }
            for (String w : words) {
                if (w.length() > n && w.startsWith(tail) && sResults.size() < MAX_ASSOCIATIONS
                        && seen.add(w.substring(n))) {
                    sResults.add(new Cand(w.substring(n), "", null, ""));
                }
            }
        }
        return sResults.size();
    }

    public static boolean nativeSmartControlUserAssociate(char[] key, int keyLength, char[] value, int valueLength,
            int flag) {
        String k = new String(key, 0, keyLength);
        String v = new String(value, 0, valueLength);
        if (flag == 4) {
            sUserAssociations.clear();
            return true;
        }
        removePair(sUserAssociations, k, v);
        if (flag == 0) {
            sUserAssociations.add(0, new String[]{k, v});
        }
        return true;
    }

    /** mode 0 loads the pairs from path, mode 1 saves them there. */
    public static boolean nativeSmartLoadAndSaveUserAss(String path, int mode) {
        if (mode == 1) {
            return save(path, sUserAssociations);
        }
        List<String[]> rows = load(path, 2);
        if (rows == null) {
            return false;
        }
        for (String[] row : rows) {
            removePair(sUserAssociations, row[0], row[1]);
            sUserAssociations.add(row);
        }
        return true;
    }

    /* ------------------------ user words ------------------------ */

    /**
     * A word (isCode false) is learned with the first reading of its characters, an English word as
     * it is. A code (isCode true) is the pinyin of the words just chosen, which it learns.
     */
    public static boolean nativeSmartAddUserWord(boolean isCode, char[] text, int length, int action) {
        String s = new String(text, 0, length);
        Cand word;
        if (isCode) {
            if (sLastCommit == null || sLastCommit.syllables == null || !sLastCommit.code.equals(s)) {
                return false;
            }
            word = sLastCommit;
        } else if (isEnglish(s)) {
            word = new Cand(s, s.toLowerCase(), null, "");
        } else {
            String[] syllables = PinyinTable.get().spell(s);
            if (syllables == null) {
                return false;
            }
            word = new Cand(s, join(syllables, ""), syllables, "");
        }
        removeUserWord(word.word);
        sUserWords.add(0, word);
        return true;
    }

    public static boolean nativeSmartDeleteUserWord(char[] text, int length, boolean isPinyin) {
        String s = new String(text, 0, length);
        boolean removed = false;
        for (Iterator<Cand> it = sUserWords.iterator(); it.hasNext(); ) {
            Cand c = it.next();
            if (isPinyin ? c.code.equals(s) : c.word.equals(s)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public static boolean nativeSmartDeleteUserWords(int category) {
        sUserWords.clear();
        return true;
    }

    public static int nativeSmartGetUserWordsCount(int category) {
        return sUserWords.size();
    }

    /** Saves the user words to path, a line each: word, tab, syllables joined by '\''. */
    public static boolean nativeSmartSaveUserWords(String path, int category) {
        List<String[]> rows = new ArrayList<>();
        for (Cand c : sUserWords) {
            rows.add(new String[]{c.word, c.syllables == null ? "" : join(c.syllables, String.valueOf(SEPARATOR))});
        }
        return save(path, rows);
    }

    /**
     * Opens the user dictionary at path, creating an empty one when it is missing, and loads the
     * words that nativeSmartSaveUserWords saved there; gives 1 once it is loaded (whatever its word
     * count), 0 when it can't be opened.
     */
    public static int nativeSmartLoadUserDict(String path, int category) {
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            return 0;
        }
        List<String[]> rows = load(path, 2);
        if (rows == null) {
            return 0;
        }
        for (String[] row : rows) {
            if (row[1].isEmpty() && !isEnglish(row[0])) {
                continue;
            }
            String[] syllables = row[1].isEmpty() ? null : row[1].split(String.valueOf(SEPARATOR));
            removeUserWord(row[0]);
            sUserWords.add(new Cand(row[0], syllables == null ? row[0].toLowerCase() : join(syllables, ""),
                    syllables, ""));
        }
        return 1;
    }

    /**
     * The word info of a candidate's code (the pinyin its record gives; with allMatch false, the
     * codes it begins): 0x200 when it is a user word's, which the user can delete, with 0x1 when the
     * user's associations follow that word; 0 for the table's words, which the user can't change.
     */
    public static int nativeSmartQueryWordInfo(char[] text, int length, boolean isExtraLength, boolean allMatch) {
        String s = new String(text, 0, length);
        int flags = 0;
        for (Cand c : sUserWords) {
            if (!s.isEmpty() && (allMatch ? c.code.equals(s) : c.code.startsWith(s))) {
                flags |= 0x200;
                for (String[] pair : sUserAssociations) {
                    if (pair[0].equals(c.word)) {
                        flags |= 0x1;
                    }
                }
            }
        }
        return flags;
    }

    /* ------------------------ custom phrases ------------------------ */

    public static boolean nativeSmartAddCustomPhrase(char[] key, char[] phrase, int position) {
        nativeSmartDelCustomPhrase(key, phrase);
        sCustomPhrases.add(new String[]{new String(key), new String(phrase), String.valueOf(position)});
        return true;
    }

    public static boolean nativeSmartDelCustomPhrase(char[] key, char[] phrase) {
        String k = new String(key);
        String p = new String(phrase);
        for (Iterator<String[]> it = sCustomPhrases.iterator(); it.hasNext(); ) {
            String[] row = it.next();
            if (row[0].equals(k) && row[1].equals(p)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public static int nativeSmartGetCustomPhraseCnt() {
        return sCustomPhrases.size();
    }

    /** Record [len, key..., len, phrase..., positionHi, positionLo]. */
    public static int nativeSmartGetCustomPhrase(int index, char[] buffer, int length) {
        if (index < 0 || index >= sCustomPhrases.size()) {
            return 0;
        }
        String[] row = sCustomPhrases.get(index);
        int need = row[0].length() + row[1].length() + 4;
        if (need > length) {
            return -need;
        }
        return putCandidate(buffer, length, 0, row[0], row[1], Integer.parseInt(row[2]));
    }

    public static boolean nativeSmartSetCustomPhrasesPos(int startPosition) {
        return true;
    }

    public static boolean nativeSmartSaveCustomPhrases(String path, int encoding) {
        return save(path, sCustomPhrases);
    }

    public static int nativeSmartLoadCustomDict(String path, int encoding, boolean internal) {
        List<String[]> rows = load(path, 3);
        if (rows == null) {
            return 0;
        }
        for (String[] row : rows) {
            nativeSmartDelCustomPhrase(row[0].toCharArray(), row[1].toCharArray());
            sCustomPhrases.add(row);
        }
        return 1;
    }

    /* ------------------------ conversion ------------------------ */

    /** The readings of each character, joined by '|', characters apart by a space. */
    public static int nativeSmartUnicodeToPinyin(char[] text, int length, char[] buffer, int bufferLength) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            List<String> readings = PinyinTable.get().readings(text[i]);
            if (readings == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(join(readings.toArray(new String[0]), "|"));
        }
        int len = Math.min(sb.length(), bufferLength);
        sb.getChars(0, len, buffer, 0);
        return len;
    }

    /** No conversion table ships: the text comes back as it is. */
    public static int nativeSmartUtilChineseConvert(char[] text, int length, char[] buffer, int bufferLength,
            int emitToEnd) {
        int len = Math.min(length, bufferLength);
        System.arraycopy(text, 0, buffer, 0, len);
        return len;
    }

    /* ------------------------ handwriting: recognises nothing ------------------------ */

    public static int nativeHcrInit(String resourcePath, short type, int length) {
        return 0;
    }

    public static int nativeHcrExit() {
        return 0;
    }

    public static int nativeHcrSetParam(int type, int value) {
        return 0;
    }

    public static int nativeHcrSetWritingArea(int left, int top, int right, int bottom) {
        return 0;
    }

    public static void nativeHcrInitRealTimeRecog() {
    }

    public static int nativeHcrExitRealTimeRecog(int flag) {
        return 0;
    }

    public static int nativeHcrProcessPoints(int[] xs, int[] ys) {
        return 0;
    }

    /** 0: no result (the 0x200 bit is not set). */
    public static int nativeHcrUpdateRecogResult(int flag) {
        return 0;
    }

    public static void nativeHcrGetRecogResult(short[] result) {
    }

    /* ------------------------ decoding ------------------------ */

    private static void clearSession() {
        sKeys.setLength(0);
        sChosen.clear();
        sForced.clear();
        sResults.clear();
        sCombinations.clear();
        sDisplay = "";
        sChosenLength = 0;
        sValidLength = 0;
        sOffsets = new char[0];
    }

    private static int kind() {
        return sMode & 15;
    }

    private static int layout() {
        return kind() == 2 ? LAYOUT_STROKE : sMode & 0xf0;
    }

    private static boolean is26Key() {
        return layout() == 0 || layout() == 48;
    }

    /** The letters a key stands for, or null. A letter outside the layout's keys stands for itself. */
    private static String letters(char key) {
        String letters = LayoutKeySequenceMapping.getKeySquence(is26Key() ? Character.toLowerCase(key) : key, layout());
        if (letters == null && kind() != 2 && key >= 'a' && key <= 'z') {
            letters = String.valueOf(key);
        }
        return letters;
    }

    private static boolean accepts(char key) {
        return letters(key) != null || isSeparator(key);
    }

    /** '\'' in pinyin and English; on the 9-key layout also its '1' key. */
    private static boolean isSeparator(char key) {
        return kind() != 2 && (key == SEPARATOR || (key == '1' && layout() == 16 && kind() != 4));
    }

    private static int consumedKeys() {
        int n = 0;
        for (Cand c : sChosen) {
            n += c.keys.length();
        }
        return n;
    }

    private static void decode() {
        sResults.clear();
        sCombinations.clear();
        StringBuilder display = new StringBuilder();
        sOffsets = new char[sKeys.length()];
        int at = 0;
        for (Cand c : sChosen) {
            for (int i = 0; i < c.keys.length(); i++) {
                sOffsets[at++] = (char) display.length();
            }
            display.append(c.word);
        }
        sChosenLength = display.length();
        String rest = sKeys.substring(at);
        if (kind() == 4) {
            decodeEnglish(rest, display);
        } else if (kind() == 2) {
            for (int i = 0; i < rest.length(); i++) {
                sOffsets[at + i] = (char) display.length();
                display.append(letters(rest.charAt(i)));
            }
            sValidLength = display.length();
        } else {
            decodePinyin(rest, display);
        }
        sDisplay = display.toString();
    }

    private static void decodeEnglish(String rest, StringBuilder display) {
        int at = sKeys.length() - rest.length();
        String[] letters = new String[rest.length()];
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < rest.length(); i++) {
            char key = rest.charAt(i);
            letters[i] = key == SEPARATOR ? String.valueOf(key) : letters(key);
            char c = is26Key() ? key : letters[i].charAt(0);
            typed.append(sEnglishUpper && !is26Key() ? Character.toUpperCase(c) : c);
            sOffsets[at + i] = (char) (display.length() + i);
        }
        display.append(typed);
        sValidLength = display.length();
        Set<String> seen = new HashSet<>();
        for (Cand u : sUserWords) {
            if (u.syllables == null && u.word.length() >= letters.length && spells(u.word, letters) && seen.add(u.word)) {
                sResults.add(new Cand(u.word, u.code, null, rest));
            }
        }
        if (rest.length() > 0 && seen.add(typed.toString())) {
            sResults.add(new Cand(typed.toString(), typed.toString(), null, rest));
        }
        if (!is26Key() && rest.length() > 0) {
            for (char c : letters[letters.length - 1].toCharArray()) {
                sCombinations.add(String.valueOf(sEnglishUpper ? Character.toUpperCase(c) : c));
            }
        }
    }

    private static boolean spells(String word, String[] letters) {
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].indexOf(Character.toLowerCase(word.charAt(i))) < 0) {
                return false;
            }
        }
        return true;
    }

    private static void decodePinyin(String rest, StringBuilder display) {
        PinyinTable table = PinyinTable.get();
        int n = rest.length();
        int at = sKeys.length() - n;
        String[] letters = new String[n];
        for (int i = 0; i < n; i++) {
            letters[i] = isSeparator(rest.charAt(i)) ? null : letters(rest.charAt(i));
        }
        List<Segment> segments = new ArrayList<>();
        int p = 0;
        for (int j = 0; j < sForced.size(); j++) {
            String f = sForced.get(j);
            while (p < n && letters[p] == null) {
                p++;
            }
            if (p + f.length() > n) {
                // deleted keys took these fixed syllables away
                sForced.subList(j, sForced.size()).clear();
                break;
            }
            segments.add(new Segment(p, p + f.length(), Collections.singletonList(f)));
            p += f.length();
        }
        // fewest[i]: the fewest syllables that spell keys i..n, the last one maybe unfinished
        int none = Integer.MAX_VALUE;
        int[] fewest = new int[n + 1];
        int[] take = new int[n + 1];
        for (int i = n - 1; i >= p; i--) {
            fewest[i] = none;
            if (letters[i] == null) {
                fewest[i] = fewest[i + 1];
                continue;
            }
            for (int len = 1; len <= MAX_SYLLABLE && i + len <= n && letters[i + len - 1] != null; len++) {
                int after = fewest[i + len];
                if (after != none && after + 1 <= fewest[i] && !match(table, letters, i, len, i + len == n).isEmpty()) {
                    fewest[i] = after + 1;
                    take[i] = len;
                }
            }
        }
        int valid = n;
        for (int i = p; i < n; ) {
            if (letters[i] == null) {
                i++;
                continue;
            }
            int len = take[i];
            if (fewest[i] == none) {
                // no spelling to the end: take the longest syllable here, if any
                for (len = Math.min(MAX_SYLLABLE, n - i); len > 0; len--) {
                    if (!hasSeparator(letters, i, len) && !match(table, letters, i, len, false).isEmpty()) {
                        break;
                    }
                }
                if (len == 0) {
                    valid = i;
                    break;
                }
            }
            segments.add(new Segment(i, i + len, match(table, letters, i, len, i + len == n)));
            i += len;
        }

        // display: the syllables joined by separators, then what spells nothing
        int k = 0;
        for (int i = 0; i < n; ) {
            if (k < segments.size() && segments.get(k).start == i) {
                Segment s = segments.get(k++);
                if (k > 1) {
                    display.append(SEPARATOR);
                }
                String spelling = best(table, s.syllables, s.end - s.start).substring(0, s.end - s.start);
                for (int j = s.start; j < s.end; j++) {
                    sOffsets[at + j] = (char) (display.length() + j - s.start);
                }
                display.append(spelling);
                i = s.end;
            } else {
                if (i == valid) {
                    sValidLength = display.length();
                }
                sOffsets[at + i] = (char) display.length();
                if (i >= valid) {
                    display.append(letters[i] == null ? SEPARATOR : letters[i].charAt(0));
                }
                i++;
            }
        }
        if (valid == n) {
            if (n > 0 && letters[n - 1] == null && !segments.isEmpty()) {
                display.append(SEPARATOR);
            }
            sValidLength = display.length();
        }

        // candidates: the user's words, then the table's words
        if (segments.isEmpty()) {
            return;
        }
        Set<String> seen = new HashSet<>();
        for (int m = segments.size(); m >= 1; m--) {
            for (Cand u : sUserWords) {
                if (u.syllables != null && u.syllables.length == m && spells(u.syllables, segments)) {
                    addResult(seen, u.word, u.syllables, rest.substring(0, segments.get(m - 1).end));
                }
            }
        }
        for (int m = segments.size(); m >= 2; m--) {
            for (String s : segments.get(0).syllables) {
                for (PinyinTable.Entry e : table.wordsStartingWith(s)) {
                    if (e.syllables.length == m && spells(e.syllables, segments)) {
                        addResult(seen, e.word, e.syllables, rest.substring(0, segments.get(m - 1).end));
                    }
                }
            }
        }
        // the characters of the whole syllables the keys spell, heaviest first, then those they begin
        Segment first = segments.get(0);
        List<PinyinTable.Entry> whole = new ArrayList<>();
        List<PinyinTable.Entry> begun = new ArrayList<>();
        for (String s : first.syllables) {
            (s.length() == first.end - first.start ? whole : begun).addAll(table.chars(s));
        }
        Collections.sort(whole, (x, y) -> y.weight - x.weight);
        Collections.sort(begun, (x, y) -> y.weight - x.weight);
        whole.addAll(begun);
        for (PinyinTable.Entry e : whole) {
            addResult(seen, e.word, e.syllables, rest.substring(0, first.end));
        }
        // mixed English: the letters themselves, last
        if ((sMode & 4) != 0 && is26Key() && valid == n && rest.indexOf(SEPARATOR) < 0) {
            addResult(seen, rest, null, rest);
        }
        for (String[] row : sCustomPhrases) {
            if (row[0].equalsIgnoreCase(rest)) {
                int position = Math.max(0, Math.min(Integer.parseInt(row[2]) - 1, sResults.size()));
                Cand phrase = new Cand(row[1], rest, null, rest);
                phrase.flags = PINYIN_RESULT;
                sResults.add(position, phrase);
            }
        }
        // combinations: what the next keys after the fixed syllables can spell (9/13-key)
        while (p < n && letters[p] == null) {
            p++;
        }
        if (!is26Key()) {
            for (int len = Math.min(MAX_SYLLABLE, n - p); len > 0; len--) {
                if (!hasSeparator(letters, p, len)) {
                    List<String> full = new ArrayList<>(match(table, letters, p, len, false));
                    sortByWeight(table, full);
                    sCombinations.addAll(full);
                }
            }
        }
    }

    private static void addResult(Set<String> seen, String word, String[] syllables, String keys) {
        if (seen.add(word + '\n' + keys.length())) {
            Cand c = new Cand(word, syllables == null ? keys : join(syllables, ""), syllables, keys);
            c.flags = PINYIN_RESULT;
            sResults.add(c);
        }
    }

    /** Whether syllables[i] is one the i-th segment can be, for each i. */
    private static boolean spells(String[] syllables, List<Segment> segments) {
        for (int i = 0; i < syllables.length; i++) {
            if (!segments.get(i).set.contains(syllables[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasSeparator(String[] letters, int start, int len) {
        for (int i = start; i < start + len; i++) {
            if (letters[i] == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The syllables that keys start..start+len spell; at the end of the input also those they begin,
     * after the whole ones.
     */
    private static List<String> match(PinyinTable table, String[] letters, int start, int len, boolean atEnd) {
        List<String> whole = new ArrayList<>();
        List<String> begun = new ArrayList<>();
        for (String s : table.syllables) {
            if (s.length() < len || (s.length() > len && !atEnd)) {
                continue;
            }
            boolean spells = true;
            for (int i = 0; i < len && spells; i++) {
                spells = letters[start + i].indexOf(s.charAt(i)) >= 0;
            }
            if (spells) {
                (s.length() == len ? whole : begun).add(s);
            }
        }
        whole.addAll(begun);
        return whole;
    }

    /** The likeliest of the syllables as long as the keys, else of them all. */
    private static String best(PinyinTable table, List<String> syllables, int len) {
        List<String> sorted = new ArrayList<>();
        for (String s : syllables) {
            if (s.length() == len) {
                sorted.add(s);
            }
        }
        if (sorted.isEmpty()) {
            sorted.addAll(syllables);
        }
        sortByWeight(table, sorted);
        return sorted.get(0);
    }

    private static void sortByWeight(final PinyinTable table, List<String> syllables) {
        Collections.sort(syllables, (a, b) -> table.weight(b) - table.weight(a));
    }

    /* ------------------------ helpers ------------------------ */

    private static Cand joined(List<Cand> parts) {
        StringBuilder word = new StringBuilder();
        StringBuilder code = new StringBuilder();
        StringBuilder keys = new StringBuilder();
        List<String> syllables = new ArrayList<>();
        for (Cand c : parts) {
            word.append(c.word);
            code.append(c.code);
            keys.append(c.keys);
            if (syllables != null && c.syllables != null) {
                Collections.addAll(syllables, c.syllables);
            } else {
                syllables = null;
            }
        }
        return new Cand(word.toString(), code.toString(),
                syllables == null ? null : syllables.toArray(new String[0]), keys.toString());
    }

    /** Writes [len, code..., len, word..., flagsHi, flagsLo] at pos; gives the end, or -1 if it does not fit. */
    private static int putCandidate(char[] buffer, int length, int pos, String code, String word, int flags) {
        if (pos + code.length() + word.length() + 4 > Math.min(length, buffer.length)) {
            return -1;
        }
        buffer[pos++] = (char) code.length();
        code.getChars(0, code.length(), buffer, pos);
        pos += code.length();
        buffer[pos++] = (char) word.length();
        word.getChars(0, word.length(), buffer, pos);
        pos += word.length();
        buffer[pos++] = (char) (flags >>> 16);
        buffer[pos++] = (char) flags;
        return pos;
    }

    private static boolean isEnglish(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x80 || !Character.isLetter(c)) {
                return false;
            }
        }
        return !s.isEmpty();
    }

    private static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static void removeUserWord(String word) {
        for (Iterator<Cand> it = sUserWords.iterator(); it.hasNext(); ) {
            if (it.next().word.equals(word)) {
                it.remove();
            }
        }
    }

    private static void removePair(List<String[]> rows, String key, String value) {
        for (Iterator<String[]> it = rows.iterator(); it.hasNext(); ) {
            String[] row = it.next();
            if (row[0].equals(key) && row[1].equals(value)) {
                it.remove();
            }
        }
    }

    /** Rows of tab-separated fields, a line each. */
    private static boolean save(String path, List<String[]> rows) {
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
            try {
                for (String[] row : rows) {
                    out.write(join(row, "\t"));
                    out.write('\n');
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The rows of path with the given number of fields, or null if it can't be read. */
    private static List<String[]> load(String path, int fields) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        List<String[]> rows = new ArrayList<>();
        for (String[] row : rows(new String(bytes.toByteArray(), StandardCharsets.UTF_8))) {
            if (row.length == fields) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The lines of text, each split at its tabs. */
    private static List<String[]> rows(String text) {
        List<String[]> rows = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }
}
