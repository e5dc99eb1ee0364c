/*
 * Stand-in for the dictionaries of the maker's native decoding engine (maindict.lit and the rest,
 * which are not in the first commit and can't be had). It reverses the hanzi -> pinyin table of
 * pinyin4j 2.5.1, read from that library's own resources on the class path:
 *   pinyindb/unicode_to_hanyu_pinyin.txt  one character a line: "4F60 (ni3)"
 *   pinyindb/multi_pinyin.txt             one word a line: "你们 (ni3,men5)"
 * into pinyin -> characters and pinyin -> words. Tones are dropped and "u:" is written "v", as
 * pinyin keyboards spell it. pinyin4j has no frequencies: a character weighs as often as it
 * occurs in the words of multi_pinyin.txt, and heavier characters come first.
 */
package com.iflytek.inputmethod.service.smart.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PinyinTable {

    /** A character or a word with its toneless syllables, one a character. */
    static final class Entry {
        final String word;
        final String[] syllables;
        final int weight;

        Entry(String word, String[] syllables, int weight) {
            this.word = word;
            this.syllables = syllables;
            this.weight = weight;
        }
    }

    private static PinyinTable sInstance;

    /** Every syllable that some character reads as. */
    final List<String> syllables = new ArrayList<>();
    /** Syllable -> characters that read so, heaviest first. */
    private final Map<String, List<Entry>> mChars = new HashMap<>();
    /** First syllable -> words. */
    private final Map<String, List<Entry>> mWordsBySyllable = new HashMap<>();
    /** First character -> words. */
    private final Map<Character, List<Entry>> mWordsByChar = new HashMap<>();
    /** Character -> its syllables. */
    private final Map<Character, List<String>> mReadings = new HashMap<>();
    /** Syllable -> summed weight of its characters, to pick the likelier spelling of a key. */
    private final Map<String, Integer> mSyllableWeight = new HashMap<>();

    static synchronized PinyinTable get() {
        if (sInstance == null) {
            try {
                sInstance = new PinyinTable();
            } catch (IOException e) {
                throw new IllegalStateException("pinyin4j resources unreadable", e);
            }
        }
        return sInstance;
    }

    private PinyinTable() throws IOException {
        Map<Character, Integer> weights = new HashMap<>();
        List<String[]> words = new ArrayList<>();
        for (String line : lines("/pinyindb/multi_pinyin.txt")) {
            String[] parts = split(line);
            if (parts == null) {
                continue;
            }
            words.add(parts);
            for (int i = 0; i < parts[0].length(); i++) {
                Character c = parts[0].charAt(i);
                Integer w = weights.get(c);
                weights.put(c, w == null ? 1 : w + 1);
            }
        }
        for (String line : lines("/pinyindb/unicode_to_hanyu_pinyin.txt")) {
            String[] parts = split(line);
            if (parts == null) {
                continue;
            }
            char c = (char) Integer.parseInt(parts[0], 16);
            Integer w = weights.get(c);
            int weight = w == null ? 0 : w;
            List<String> readings = new ArrayList<>();
            for (String reading : parts[1].split(",")) {
                String s = toneless(reading);
                if (s == null || readings.contains(s)) {
                    continue;
                }
                readings.add(s);
                List<Entry> list = mChars.get(s);
                if (list == null) {
                    list = new ArrayList<>();
                    mChars.put(s, list);
                    syllables.add(s);
                    mSyllableWeight.put(s, 0);
                }
                list.add(new Entry(String.valueOf(c), new String[]{s}, weight));
                mSyllableWeight.put(s, mSyllableWeight.get(s) + weight);
            }
            if (!readings.isEmpty()) {
                mReadings.put(c, readings);
            }
        }
        Comparator<Entry> heavierFirst = new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return b.weight - a.weight;
            }
        };
        for (List<Entry> list : mChars.values()) {
            Collections.sort(list, heavierFirst);
        }
        for (String[] parts : words) {
            String[] tones = parts[1].split(",");
            if (tones.length != parts[0].length()) {
                continue;
            }
            String[] syl = new String[tones.length];
            for (int i = 0; i < tones.length; i++) {
                syl[i] = toneless(tones[i]);
                if (syl[i] == null) {
                    syl = null;
                    break;
                }
            }
            if (syl == null) {
                continue;
            }
            Entry entry = new Entry(parts[0], syl, 0);
            add(mWordsBySyllable, syl[0], entry);
            add(mWordsByChar, parts[0].charAt(0), entry);
        }
    }

    List<Entry> chars(String syllable) {
        List<Entry> list = mChars.get(syllable);
        return list == null ? Collections.<Entry>emptyList() : list;
    }

    List<Entry> wordsStartingWith(String syllable) {
        List<Entry> list = mWordsBySyllable.get(syllable);
        return list == null ? Collections.<Entry>emptyList() : list;
    }

    List<Entry> wordsStartingWith(char c) {
        List<Entry> list = mWordsByChar.get(c);
        return list == null ? Collections.<Entry>emptyList() : list;
    }

    List<String> readings(char c) {
        return mReadings.get(c);
    }

    int weight(String syllable) {
        Integer w = mSyllableWeight.get(syllable);
        return w == null ? 0 : w;
    }

    /** The syllables of a word, the first reading of each character; null if one has none. */
    String[] spell(String word) {
        String[] syl = new String[word.length()];
        for (int i = 0; i < syl.length; i++) {
            List<String> r = mReadings.get(word.charAt(i));
            if (r == null) {
                return null;
            }
            syl[i] = r.get(0);
        }
        return syl;
    }

    private static <K> void add(Map<K, List<Entry>> map, K key, Entry entry) {
        List<Entry> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(entry);
    }

    /** "ni3" -> "ni", "lu:4" -> "lv", "e^1" -> "e"; "none0" -> null. */
    private static String toneless(String reading) {
        String s = reading.trim().replaceAll("[0-9]", "").replace("u:", "v").replace("^", "");
        return s.isEmpty() || s.equals("none") ? null : s;
    }

    /** "key (values)" -> {key, values}, or null. */
    private static String[] split(String line) {
        int open = line.indexOf(" (");
        if (open <= 0 || !line.endsWith(")")) {
            return null;
        }
        return new String[]{line.substring(0, open), line.substring(open + 2, line.length() - 1)};
    }

    private static List<String> lines(String resource) throws IOException {
        InputStream in = PinyinTable.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " not on the class path");
        }
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
