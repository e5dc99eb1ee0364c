/*
 * Static helpers that turn config strings into string arrays, colors, rectangles and integers.
 * split honours backslash escapes and falls back to tokenize when the text has none. splitInts,
 * splitDimensions and parseRect all build on tokenize, and number parsing goes through parseInt,
 * which turns bad input into 0 instead of throwing.
 */
package com.valsaro.inputmethod.service.config;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 解析配置文件值
 *
 */
public final class ConfigValueParser {

    enum EscapeState {
        NORMAL, ESCAPED
    }

    /**
     * Splits on ch, where a backslash escapes either another backslash or ch itself; a backslash
     * before any other character is kept. Empty tokens are dropped. Example: a\,b,,c split on ','
     * gives "a,b" and "c".
     */
    public static String[] split(String arg, char ch) {
        if (TextUtils.isEmpty(arg)) {
            return new String[0];
        }

        // Without a backslash the work goes to tokenize, which returns null when no token is found
        // (for example ",,"), whereas the escaped path returns an empty array.
        if (arg.contains("\\")) {
            List<String> splitted = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();

            EscapeState state = EscapeState.NORMAL;
            for (int i = 0; i < arg.length(); i++) {
                char character = arg.charAt(i);
                if (state == EscapeState.NORMAL) {
                    if (character == '\\' || character == ch) {
                        if (character == '\\') {
                            state = EscapeState.ESCAPED;
                        } else {
                            if (builder.length() != 0) {
                                splitted.add(builder.toString());
                                builder.delete(0, builder.length());
                            }
                        }
                    } else {
                        builder.append(character);
                    }
                } else if (state == EscapeState.ESCAPED) {
                    if (character == '\\' || character == ch) {
                        if (character == '\\') {
                            builder.append('\\');
                        } else {
                            builder.append(ch);
                        }
                        state = EscapeState.NORMAL;
                    } else {
                        // When ch is itself the backslash, a single backslash ends the token, so
                        // a\b splits into "a" and "b", while a\\b stays one token holding one
                        // literal backslash.
                        state = EscapeState.NORMAL;
                        // 反斜杠是分隔符
                        if (ch == '\\') {
                            if (builder.length() != 0) {
                                splitted.add(builder.toString());
                                builder.delete(0, builder.length());
                            }
                        } else {
                            builder.append('\\');
                        }
                        builder.append(character);
                    }
                }
            }

            // A backslash at the very end is dropped, since the loop finishes while still ESCAPED.
            if (builder.length() != 0) {
                // last token with escape charactor
                splitted.add(builder.toString());
            }
            return splitted.toArray(new String[splitted.size()]);
        } else {
            return ConfigValueParser.tokenize(arg, String.valueOf(ch));
        }
    }

    /**
     * Reads hex digits with no leading '#'. Eight or more characters are AARRGGBB, with any extra
     * characters ignored; exactly six are RRGGBB with alpha 255; any other length, including 7 for
     * "#RRGGBB", gives 0. Example: 80FF0000 gives 0x80FF0000 and 00FF00 gives 0xFF00FF00.
     */
    public static int parseColor(String value) {
        if (value == null) {
            return 0;
        }

        int a = 0, r = 0, g = 0, b = 0;
        int length = value.length();

        if (length >= 8) {
            a = Character.digit(value.charAt(0), 16) << 4;
            a |= Character.digit(value.charAt(1), 16);

            r = Character.digit(value.charAt(2), 16) << 4;
            r |= Character.digit(value.charAt(3), 16);

            g = Character.digit(value.charAt(4), 16) << 4;
            g |= Character.digit(value.charAt(5), 16);

            b = Character.digit(value.charAt(6), 16) << 4;
            b |= Character.digit(value.charAt(7), 16);
        } else if (length == 6) {
            a = 255;

            r = Character.digit(value.charAt(0), 16) << 4;
            r |= Character.digit(value.charAt(1), 16);

            g = Character.digit(value.charAt(2), 16) << 4;
            g |= Character.digit(value.charAt(3), 16);

            b = Character.digit(value.charAt(4), 16) << 4;
            b |= Character.digit(value.charAt(5), 16);
        }
        return Color.argb(a, r, g, b);
    }

    /**
     * 格式：
     * left,top,right,bottom
     *
     * @param value 以","分开的整数，个数为4的倍数
     * @return 第一个矩形
     */
    public static Rect parseRect(String value) {
        // Example: "0,0,10,20" yields Rect(0,0,10,20); "1,2,3,4,5,6,7,8" builds two rects but only
        // the first is returned; a count not divisible by 4, or no tokens, returns null.
        int[] values = splitInts(value, ",");
        Rect[] rects = null;
        if ((values != null) && (values.length > 0) && (values.length % 4 == 0)) {
            rects = new Rect[values.length / 4];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = new Rect(values[i * 4], values[i * 4 + 1], values[i * 4 + 2], values[i * 4 + 3]);
            }
        } else {
            rects = null;
        }
        if ((rects != null) && (rects.length > 0)) {
            return rects[0];
        } else {
            return null;
        }
    }

    /**
     * 分割成tokens
     */
    public static String[] tokenize(String value, String delimeter) {
        // Every character of delimeter is a separator and empty tokens are skipped, so "1,,2"
        // gives two tokens.
        StringTokenizer tokens = new StringTokenizer(value, delimeter, false);
        int countTokens = tokens.countTokens();
        if (countTokens > 0) {
            String[] result = new String[countTokens];
            for (int i = 0; i < result.length; i++) {
                result[i] = tokens.nextToken();
            }
            return result;
        } else {
            return null;
        }
    }

    public static int[] splitInts(String value, String delimeter) {
        String[] values = tokenize(value, delimeter);
        if ((values != null) && (values.length > 0)) {
            int[] result = new int[values.length];
            for (int i = 0; i < result.length; i++) {
                // Tokens that are not numbers become 0 rather than failing the whole array.
                result[i] = parseInt(values[i]);
            }
            return result;
        } else {
            return null;
        }
    }

    public static int parseInt(String value) {
        if (value != null) {
            try {
                // Integer.decode accepts a sign and the 0x, 0X, # and leading-0 prefixes, so
                // "0x10" gives 16 and "010" gives 8 (octal); anything else, including surrounding
                // spaces, returns 0.
                return Integer.decode(value);
            } catch (NumberFormatException ex) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static int[] splitDimensions(String value, String delimeter) {
        String[] values = tokenize(value, delimeter);
        if ((values != null) && (values.length > 0)) {
            int[] result = new int[values.length];
            for (int i = 0; i < result.length; i++) {
                String v = values[i];
                int d = 0;
                // Only the unit suffix is removed and no density scaling happens, so "12dp",
                // "12sp" and "12px" all give 12; a token without px, dp, sp or dip gives 0.
                if (v.endsWith("px")) {
                    d = ConfigValueParser.parseInt(v.substring(0, v.length() - 2));
                } else if (v.endsWith("dp") || v.endsWith("sp")) {
                    d = ConfigValueParser.parseInt(v.substring(0, v.length() - 2));
                } else if(v.endsWith("dip")){
                    d = ConfigValueParser.parseInt(v.substring(0, v.length() - 3));
                }
                result[i] = d;
            }
            return result;
        } else {
            return null;
        }
    }

    public static int parseSize(String value) {
        if (value == null) {
            return 0;
        }

        // This needs two tokens split on 'x'. The first is skipped and the second is read as a
        // color. With fewer or more than two tokens, it gives 0.
        StringTokenizer tokens = new StringTokenizer(value, "x", false);
        // Example: "64x00FF00" gives tokens "64" and "00FF00", so the result is 0xFF00FF00;
        // "0x1x2" has three tokens and gives 0.
        int countTokens = tokens.countTokens();
        if (countTokens != 2) {
            return 0;
        }
        // 跳过第一段，第二段按颜色解析
        tokens.nextToken();
        return parseColor(tokens.nextToken());
    }

    /**
     * Replaces each backslash-u sequence followed by four hex digits with that character and
     * copies the rest unchanged. A sequence with fewer than four characters after it is copied as
     * is. Four non-hex characters make Integer.parseInt throw NumberFormatException, which is not
     * caught here.
     */
    public static String unescapeUnicode(String str) {
        StringBuilder builder = new StringBuilder();
        int idx = 0;
        while (idx < str.length()) {
            int indexUnicode = str.indexOf("\\u", idx);
            if (indexUnicode != -1) {
                builder.append(str, idx, indexUnicode);
                if (str.length() >= indexUnicode + 6) {
                    char unicode = (char) Integer.parseInt(str.substring(indexUnicode + 2, indexUnicode + 6), 16);
                    String unicodeString = Character.toString(unicode);
                    builder.append(unicodeString);
                    idx = indexUnicode + 6;
                } else {
                    builder.append(str, indexUnicode, str.length());
                    break;
                }
            } else {
                builder.append(str, idx, str.length());
                break;
            }
        }
        return builder.toString();
    }
}
