/*
 * String helpers for configuration and candidate code: encoding an int-to-int sparse array as text
 * and back, splitting strings with backslash escapes, building candidate lists, returning fixed
 * punctuation sets and appending INI-style lines. The sparse array decoder depends on splitToInts,
 * which calls splitEscaped, so the escape and empty-field rules there also govern how pairs are
 * read.
 */
package com.valsaro.common.util.config;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class StringUtil {

    /**
     * Each |-separated item must split on commas into exactly two ints to be stored. For example,
     * "1,2|3,4|5" gives {1:2, 3:4} and drops "5". A later duplicate key overwrites the earlier
     * one, and null input yields an empty array.
     */
    public static SparseIntArray parseSparseIntArray(String encode) {
        SparseIntArray array = new SparseIntArray();
        if (encode != null) {
            String[] items = encode.split("\\|");
            for (String item : items) {
                int[] pair = splitToInts(item, ',');
                if (2 == pair.length) {
                    array.put(pair[0], pair[1]);
                }
            }
        }
        return array;
    }

    public static String sparseIntArrayToString(SparseIntArray sparseIntArray) {
        StringBuilder sb = new StringBuilder();
        if (sparseIntArray != null) {
            int size = sparseIntArray.size();
            for (int i = 0; i < size; i++) {
                // SparseIntArray iterates keys in ascending order, so {3:4, 1:2} becomes "1,2|3,4"
                // once the trailing | is removed; an empty array gives "".
                sb.append(sparseIntArray.keyAt(i)).append(",").append(sparseIntArray.valueAt(i)).append("|");
            }
            int len = sb.length();
            if (len > 0) sb.delete(len - 1, len);
        }
        return sb.toString();
    }

    public static ArrayList<Candidate> toCandidateList(List<String> string) {
        // The list must not be null; each string becomes a PhraseCandidate with only its text set.
        ArrayList<Candidate> items = new ArrayList<Candidate>(string.size());
        PhraseCandidate candidate;
        for (String r : string) {
            candidate = new PhraseCandidate();
            candidate.text = r;
            items.add(candidate);
        }

        return items;
    }

    public static ArrayList<String> getPunctuation(boolean fullShape) {
        // Each call returns a new list of eight, so callers may change it freely.
        ArrayList<String> punctuations = new ArrayList<String>(8);
        if (fullShape) {
            punctuations.add("！");
            punctuations.add("？");
            punctuations.add("…");
            punctuations.add("～");
            punctuations.add("：");
            punctuations.add("、");
            punctuations.add("-");
            punctuations.add("@");
        } else {
            punctuations.add("!");
            punctuations.add("?");
            punctuations.add("@");
            punctuations.add("_");
            punctuations.add(":");
            punctuations.add("'");
            punctuations.add("-");
            punctuations.add("~");
        }
        return punctuations;
    }

    public static void appendSection(StringBuffer buffer, String sectionIdentifier) {
        // Produces the same header and key=value line forms that IniFiles.parseIni reads.
        buffer.append("[").append(sectionIdentifier).append("]").append('\n');
    }

    public static void appendKeyValue(StringBuffer buffer, String key, String value) {
        buffer.append(key).append("=").append(value).append('\n');
    }

    public static boolean equalsNullSafe(String leftValue, String rightValue) {
        // True when both values are null or when they are equal by equals.
        boolean result = false;
        if (leftValue != null) {
            result = leftValue.equals(rightValue);
        } else {
            result = rightValue == null;
        }
        return result;
    }

    // splitEscaped 的解析状态
    static final class ParseMode {
        public static final int NORMAL = 1;
        public static final int ESCAPED = 2;

        private static final int[] MODES = new int[] {
                NORMAL, ESCAPED,
        };

        protected ParseMode() {
        }
    }

    /**
     * split without trim
     */
    public static int[] splitToInts(String s, char split) {
        // Empty fields are dropped and items are not trimmed, so "1,,2" yields two values, while "
        // 3" reaches NumberUtils.parseInt with its space still in place.
        String[] items = splitEscaped(s, split);
        if (items != null && items.length > 0) {
            int[] values = new int[items.length];
            for (int j = 0; j < values.length; j++) {
                values[j] = NumberUtils.parseInt(items[j]);
            }
            return values;
        }
        return new int[0];
    }

    public static byte parseByte(String value) {
        byte result = 0;
        try {
            // Byte.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x7F" gives
            // 127; out-of-range text such as "200" throws and yields 0.
            result = value == null ? 0 : Byte.decode(value).byteValue();
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }

    public static String[] splitEscaped(String source, char splitter) {
        // With no backslash present, the fast path uses StringTokenizer, which, like the loop
        // below, never returns empty fields.
        if (TextUtils.isEmpty(source)) return new String[0];
        String s;
        if (!source.contains("\\")) {
            s = String.valueOf(splitter);
            return tokenize(source, s);
        }

        List<String> result = new ArrayList<String>();
        StringBuilder buffer = new StringBuilder();
        int parseMode = ParseMode.NORMAL;
        // A backslash switches to ESCAPED for one character. An escaped splitter or backslash is
        // kept literally, and any other escaped character keeps its backslash, so a\,b,c split on
        // ',' gives [a,b] and [c]. A trailing lone backslash is dropped.
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            if (parseMode == ParseMode.NORMAL) {
                if (ch == '\\' || ch == splitter) {
                    if (ch == '\\') {
                        parseMode = ParseMode.ESCAPED;
                    } else if (buffer.length() != 0) {
                        result.add(buffer.toString());
                        buffer.delete(0, buffer.length());
                    }
                } else {
                    buffer.append(ch);
                }
            } else if (parseMode == ParseMode.ESCAPED) {
                if (ch != '\\' && ch != splitter) {
                    // When the splitter is itself a backslash, a single one splits and a doubled
                    // one stands for a literal backslash, so a\b gives [a, b] and a\\b gives
                    // [a\b].
                    if (splitter == '\\') {
                        if (buffer.length() != 0) {
                            result.add(buffer.toString());
                            buffer.delete(0, buffer.length());
                        }
                    } else {
                        buffer.append('\\');
                    }
                    buffer.append(ch);
                } else if (ch == '\\') {
                    buffer.append('\\');
                } else {
                    buffer.append(splitter);
                }
                parseMode = ParseMode.NORMAL;
            }
        }

        if (buffer.length() != 0) result.add(buffer.toString());
        return result.toArray(new String[result.size()]);
    }

    public static String[] splitByString(String source, String splitter) {
        if (source == null || source.length() <= 0) {
            return new String[0];
        } else {
            // The split uses the quoted literal splitter; the backslash-prefixed splitter built
            // below serves only as the value substituted for an escaped field.
            String regex = Pattern.quote(splitter);
            // Escaped for RegExp
            if (splitter.equals(".") || splitter.equals("|") || splitter.equals("*") || splitter.equals("+")
                    || splitter.equals("\\")) {
                splitter = "\\" + splitter;
            }
            String[] splits = source.split(regex);
            String item;
            ArrayList<String> result = new ArrayList<String>();
            int len = splits.length;
            for (int i = 0; i < len; i++) {
                item = splits[i];
                // String.split drops trailing empty fields. A field that is a lone backslash, and
                // is either last or followed by an empty field, becomes the splitter, and that
                // empty field is skipped. For example, a,\,,b with "," splits to [a, \, "", b] and
                // yields [a, ",", b].
                if (item.equals("\\") && (i == (len - 1) || splits[i + 1].length() == 0)) {
                    result.add(splitter);
                    i++;
                } else {
                    result.add(item);
                }
            }
            return result.toArray(new String[0]);
        }

    }

    private static String[] tokenize(String source, String splitter) {
        // Every character of splitter is a delimiter, and runs of delimiters produce no empty
        // tokens.
        StringTokenizer tokenizer = new StringTokenizer(source, splitter, false);
        int count = tokenizer.countTokens();
        if (count <= 0) {
            return new String[0];
        } else {
            String[] tokens = new String[count];
            for (int i = 0; i < count; i++) {
                tokens[i] = tokenizer.nextToken();
            }
            return tokens;
        }
    }
}
