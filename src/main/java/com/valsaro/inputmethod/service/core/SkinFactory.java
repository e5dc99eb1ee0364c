/*
 * Prepares keyboard skin graphics. loadSkinBitmap reads an image and crops it, scaleRect scales
 * rectangles, and computeSkin picks the best-fitting design size from a list and derives the scale
 * factors. buildNinePatchChunk serializes stretch ranges, paddings and per-cell colors into the
 * byte layout that android.graphics.NinePatch reads. It splits each axis into Segment runs with
 * buildSegments, writes one color word per grid cell after sampling the bitmap, and writes every
 * integer with the byte order of NumberUtils.intToBytes reversed.
 */
package com.valsaro.inputmethod.service.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.aidl.PhraseFormatter;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

import java.util.ArrayList;

public final class SkinFactory {

    /**
     * 可拉伸区段的内部数据结构
     */
    static final class Segment {
        boolean stretchable;        /* 该区域是否可被拉伸 */
        int start;                  /* 该区域的开始坐标 */
        int end;                    /* 该区域的结束坐标 */

        public Segment(boolean stretchable, int start, int end) {
            this.stretchable = stretchable;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 载入资源包中的图片, 如果设置了九宫参数，则在此处裁切
     */
    public static Bitmap loadSkinBitmap(Context context, PhraseFormatter addressBook, Rect ninePatch, String expName, int id) {
        // The file name is the formatted phrase for id followed by expName, and isEnabled(id)
        // decides the readOnly flag passed to BitmapUtils.
        final String filename = addressBook.formatPhrase(PhraseFormatter.Kind.SINGLE, id) + expName;
        final boolean readOnly = addressBook.isEnabled(id);
        final Bitmap original = BitmapUtils.loadBitmap(context, filename, readOnly);
        if (original == null) {
            return null;
        }

        if (ninePatch == null) {
            return original;
        }

        // ninePatch acts as a crop here: left and top are the origin, while right and bottom serve
        // as width and height, clamped to what remains of the image. A 100x60 image with (10, 5,
        // 200, 80) yields a 90x55 crop at (10, 5). The passed Rect is modified in place.
        int right = original.getWidth() - ninePatch.left;
        int bottom = original.getHeight() - ninePatch.top;

        if (ninePatch.right > right) {
            ninePatch.right = right;
        }
        if (ninePatch.bottom > bottom) {
            ninePatch.bottom = bottom;
        }

        Bitmap result;

        // createBitmap rejects an origin outside the image or a non-positive size, and in that
        // case the original is kept uncropped.
        try {
            result = Bitmap.createBitmap(original, ninePatch.left, ninePatch.top,
                    ninePatch.right, ninePatch.bottom);
        } catch (IllegalArgumentException ignored) {
            result = original;
        }

        // createBitmap can return the source itself when the crop covers it whole, so the original
        // is recycled only when a separate bitmap was made.
        if (result != original) {
            original.recycle();
        }

        return result;
    }

    /**
     * 缩放Rect
     */
    public static Rect scaleRect(float scaleX, float scaleY, Rect rect) {
        if (rect == null) {
            return null;
        }

        // Each edge is scaled and truncated toward zero, so left 15 with scaleX 1.5 gives 22.
        Rect newRect = new Rect();
        newRect.left = (int) (rect.left * scaleX);
        newRect.top = (int) (rect.top * scaleY);
        newRect.right = (int) (rect.right * scaleX);
        newRect.bottom = (int) (rect.bottom * scaleY);
        return newRect;
    }

    /**
     * 根据text换算出相应的宽度和高度
     */
    private static int[] parseSize(String text) {
        if (text == null) {
            return null;
        }

        // StringUtil splits text at 'x' into integers, and any part count other than two yields
        // null. The larger value is moved to index 0, so "720x1080" also returns {1080, 720}: the
        // long side first, then the short side.
        final int[] result = StringUtil.splitToInts(text, 'x');
        if (result.length != 2) {
            return null;
        }

        if (result[0] < result[1]) {
            int tmp = result[0];
            result[0] = result[1];
            result[1] = tmp;
        }
        return result;
    }

    /**
     * 根据一个默认尺寸以及一个尺寸组，生成各种各样的皮肤配置数据
     */
    public static KeyboardSkin computeSkin(int realWidth, int realHeight, String defaultSize,
                                           String[] sizes) {
        KeyboardSkin skin = new KeyboardSkin();
        // Only the short side is kept, so "1280x720" stores "720"; an unparsable value leaves
        // defaultSize as KeyboardSkin set it.
        if (defaultSize != null) {
            int h;
            int[] wh = parseSize(defaultSize);
            if (wh != null) {
                h = wh[1];
                skin.defaultSize = String.valueOf(h);
            }
        }

        // With no candidates, the default counts as the match and scaleX is copied from
        // defaultScale; scaleY, scale and width keep their initial values.
        if (sizes == null || sizes.length == 0) {
            skin.matchedSize = skin.defaultSize;
            skin.scaleX = skin.defaultScale;
            return skin;
        }

        int count = sizes.length;
        int matchedWidth, matchedHeight;
        matchedWidth = matchedHeight = -1;

        // minValue is the signed relative gap of the best match so far, positive when the
        // candidate is larger than the screen. remainValue is a 0.2 allowance that favours larger
        // candidates over smaller ones.
        float minValue = Float.MAX_VALUE;
        float remainValue = 0.2f;

        int realLong, realShort;
        if (realWidth > realHeight) {
            realLong = realWidth;
            realShort = realHeight;
        } else {
            realLong = realHeight;
            realShort = realWidth;
        }

        for (int i = 0; i < count; i++) {
            int w, h;
            int[] wh = parseSize(sizes[i]);

            if (wh != null) {
                h = wh[1];
                w = wh[0];
            } else {
                w = h = 0;
            }

            // The long side is compared with the long side and the short with the short, and the
            // axis with the larger relative gap decides. For 1920x1080 on a 1280x720 screen both
            // gaps are 0.5, so s = sy = 0.5. An unparsable entry becomes 0x0 with s = -1.
            float sy = h / (float) realShort - 1f;
            float sx = w / (float) realLong - 1f;
            float s = Math.abs(sx) > Math.abs(sy) ? sx : sy;

            // When s has the same sign as the best so far, the smaller gap wins. Since minValue
            // starts at Float.MAX_VALUE, the first finite candidate is always taken.
            if ((s > 0 && minValue > 0) || (s < 0 && minValue < 0)) {
                if (Math.abs(s) < Math.abs(minValue)) {
                    minValue = s;
                    matchedWidth = w;
                    matchedHeight = h;
                }
            } else {
                // When the signs differ, a larger candidate replaces a smaller best if its gap is
                // under the best gap plus 0.2: best -0.1 and s 0.25 passes, since 0.25 < 0.3. A
                // smaller candidate replaces a larger best only if its gap plus 0.2 is still
                // below: best 0.5 and s -0.25 passes, since 0.45 < 0.5.
                if (s > 0) {
                    if (Math.abs(s) < Math.abs(minValue) + remainValue) {
                        minValue = s;
                        matchedWidth = w;
                        matchedHeight = h;
                    }
                } else {
                    if (Math.abs(s) + remainValue < Math.abs(minValue)) {
                        minValue = s;
                        matchedWidth = w;
                        matchedHeight = h;
                    }
                }
            }
        }

        // Unparsable entries give 0 here, so a match counts only when both sides are positive;
        // otherwise the skin keeps its defaults.
        if (matchedHeight > 0 && matchedWidth > 0) {
            skin.matchedSize = String.valueOf(matchedHeight);
            // The long design side maps to the long real side, so a real 1280x720 screen with a
            // 1920x1080 match gives scaleX and scaleY of about 0.667.
            skin.scaleX = realWidth / (float) (realWidth > realHeight ? matchedWidth : matchedHeight);
            skin.scaleY = realHeight / (float) (realWidth > realHeight ? matchedHeight : matchedWidth);

            // width records the caller's width before the swap below.
            skin.width = realWidth;

            // After the swap, realWidth is the short side, so scale averages the short-to-short
            // and long-to-long ratios, for example 720/1080 and 1280/1920, giving about 0.667.
            if (realHeight < realWidth) {
                int tmp = realHeight;
                realHeight = realWidth;
                realWidth = tmp;
            }

            final float scale1 = realWidth / (float) matchedHeight;
            final float scale2 = realHeight / (float) matchedWidth;
            skin.scale = (scale1 + scale2) / 2;

            if (isUnitScale(skin.scaleX)) {
                skin.scaleX = 1f;
            }

            if (isUnitScale(skin.scaleY)) {
                skin.scaleY = 1f;
            }

            if (isUnitScale(skin.scale)) {
                skin.scale = 1f;
            }
        }

        return skin;
    }

    /**
     * True when scale is within 0.005 of 1: 1.004 is snapped to 1, but 1.006 is not.
     */
    public static boolean isUnitScale(float scale) {
        return Math.abs(scale - 1f) < 0.005f;
    }

    /**
     * 生成的结构大致为：
     * +----------------------+----------+--------------+-----------------------------------------+
     * | wasDeserialized : 1  | numXStops: 1| numYStops: 1 | numColors: 1                         |
     * +----------------------+----------+--------------+-----------------------------------------+
     * +----------------------+
     * | paddingLeft : 4      | <=== 12
     * +----------------------+
     * | paddingRight : 4     |
     * +----------------------+
     * | paddingTop : 4       |
     * +----------------------+
     * | paddingBottom : 4    |
     * +----------------------+
     * | padding              |
     * +----------------------+
     * | xDivs? : 4 * n       | <=== 32
     * +----------------------+
     * | yDivs? : 4 * m       | <=== 4*n+32
     * +----------------------+
     * | colors : 4 * numColors | <=== 4*(n+m)+32
     * +----------------------+
     * [见 android.graphics.NinePatch]
     */
    public static byte[] buildNinePatchChunk(Bitmap bitmap, Rect stretches, Rect paddings) {
        if (stretches == null) {
            return null;
        }

        int xDivs[] = null;
        int yDivs[] = null;
        int xStops = 0;
        int yStops = 0;
        int colors = 0;

        // 水平可拉伸区域
        if (stretches.left != 0 || stretches.right != 0) {
            xDivs = new int[2];
            xDivs[0] = stretches.left;
            xDivs[1] = stretches.right;
            xStops = 2;
        }

        // 垂直可拉伸区域
        if (stretches.top != 0 || stretches.bottom != 0) {
            yDivs = new int[2];
            yDivs[0] = stretches.top;
            yDivs[1] = stretches.bottom;
            yStops = 2;
        }

        // buildSegments may clamp the div arrays in place, so the values written below are the
        // corrected ones.
        ArrayList<Segment> xSegments = buildSegments(xDivs, xStops, bitmap.getWidth());
        ArrayList<Segment> ySegments = buildSegments(yDivs, yStops, bitmap.getHeight());

        int numXSegments = xSegments.size();
        int numYSegments = ySegments.size();
        // One color word is written per cell of the segment grid, so 3 by 3 segments give 9.
        colors = numXSegments * numYSegments;

        // The size is 32 bytes of header and paddings plus 4 bytes per div and per color. Two x
        // stops, two y stops and 9 colors give 32 + 13*4 = 84 bytes. Bytes 4 to 11 stay zero.
        int dataSize = (32 + (xStops + yStops + colors) * 4);
        byte[] ninePatchData = new byte[dataSize];
        ninePatchData[0] = 1;                                   // wasDeserialized
        ninePatchData[1] = (byte) xStops;                       // numXStops
        ninePatchData[2] = (byte) yStops;                       // numYStops
        ninePatchData[3] = (byte) colors;                       // numColors

        // Without paddings, the four padding words stay zero.
        if (paddings != null) {
            copyReversed(ninePatchData, NumberUtils.intToBytes(paddings.left), 12);      // padding
            copyReversed(ninePatchData, NumberUtils.intToBytes(paddings.right), 16);
            copyReversed(ninePatchData, NumberUtils.intToBytes(paddings.top), 20);
            copyReversed(ninePatchData, NumberUtils.intToBytes(paddings.bottom), 24);
        }

        for (int i = 0; i < xStops; i++) {
            copyReversed(ninePatchData, NumberUtils.intToBytes(xDivs[i]), 4 * i + 32);
        }

        for (int i = 0; i < yStops; i++) {
            // The yDivs follow directly after the xStops words.
            copyReversed(ninePatchData, NumberUtils.intToBytes(yDivs[i]), 4 * (i + xStops) + 32);
        }

        for (int i = 0; i < numYSegments; i++) {
            Segment ySegment = ySegments.get(i);
            for (int j = 0; j < numXSegments; j++) {
                Segment xSegment = xSegments.get(j);
                // 1 is written for cells that are not uniform. A cell touching a stretchable
                // segment keeps its sampled first pixel only when every pixel in the cell matches
                // it.
                int color = 1;
                if (xSegment.stretchable || ySegment.stretchable) {
                    color = bitmap.getPixel(xSegment.start, ySegment.start);
                    // A 1x1 cell needs no scan. Larger cells read the full area with ends
                    // inclusive, so x 10..19 and y 0..4 read 10x5 = 50 pixels.
                    if (((xSegment.start != xSegment.end) || (ySegment.start != ySegment.end))) {
                        int width = xSegment.end - xSegment.start + 1;
                        int height = ySegment.end - ySegment.start + 1;

                        int size = width * height;
                        int rect[] = new int[size];
                        bitmap.getPixels(rect, 0, width, xSegment.start, ySegment.start, width, height);
                        if (!allEqual(rect, 0, size - 1, color)) {
                            color = 1;
                        }
                    }
                }
                // Colors are laid out row by row after the divs: y-segment in the outer loop,
                // x-segment in the inner loop.
                copyReversed(ninePatchData, NumberUtils.intToBytes(color),
                        (4 * (i * numXSegments + j + xStops + yStops)) + 32);
            }
        }

        return ninePatchData;
    }

    /**
     * 根据获得到的拉伸点数据来生成可拉伸区段和不拉伸区段
     */
    private static ArrayList<Segment> buildSegments(int[] stops, int numStops, int length) {
        ArrayList<Segment> segments = new ArrayList<Segment>();

        // An odd or zero stop count yields one fixed segment that covers 0..length-1.
        if ((numStops & 1) != 0 || (numStops == 0)) {
            Segment segment = new Segment(false, 0, length - 1);
            segments.add(segment);
        } else {
            // Stops are read as start and end pairs; with the two stops built above, numSegments
            // is 1 and stops[0] and stops[1] are used.
            int numSegments = numStops / 2;
            for (int i = 0; i < numSegments; i++) {
                int start = stops[i];
                int end = stops[i + 1];
                // start is clamped to 0..length-1 and end to 1..length, with the results written
                // back into stops. end is exclusive, so the stretchable segment covers
                // start..end-1.
                if (start < 0) {
                    start = 0;
                    stops[i] = start;
                }

                if (start >= length) {
                    start = length - 1;
                    stops[i] = start;
                }

                if (end <= 0) {
                    end = 1;
                    stops[i + 1] = end;
                }

                if (end > length) {
                    end = length;
                    stops[i + 1] = end;
                }

                // An empty range is widened to one pixel: 5..5 with length 20 becomes 5..6, and at
                // the far edge the range becomes length-1..length.
                if (start == end) {
                    if (end < length) {
                        end = start + 1;
                        stops[i + 1] = end;
                    } else {
                        start = length - 1;
                        stops[i] = start;
                        end = length;
                        stops[i + 1] = end;
                    }
                }

                // Fixed segments fill any gap before the first range and after the last. Length 20
                // with range 5..15 gives 0..4 fixed, 5..14 stretchable and 15..19 fixed.
                if (i == 0 && start > 0) {
                    segments.add(new Segment(false, 0, start - 1));
                }

                segments.add(new Segment(true, start, end - 1));

                if ((i == numSegments - 1) && (end < length)) {
                    segments.add(new Segment(false, end, length - 1));
                }
            }
        }
        return segments;
    }

    /**
     * Writes src[3] first and src[0] last, so the four bytes land at offset in reverse order.
     */
    private static void copyReversed(byte[] dest, byte[] src, int offset) {
        for (int i = 0; i < 4; i++) {
            dest[offset + i] = src[3 - i];
        }
    }

    /**
     * 二分递归检查 rect[start..end] 是否全部等于 value
     */
    private static boolean allEqual(int[] rect, int start, int end, int value) {
        // Checks the middle element, then recurses on both halves, so 0..4 checks index 2, then
        // 0..1 and 3..4. When a half is empty, the loop narrows to the other side and ends at a
        // single element. The method returns true only if every element in start..end equals
        // value.
        do {
            if (start == end) {
                return rect[start] == value;
            }

            int mid = (start + end) >>> 1;
            if (rect[mid] != value) {
                return false;
            }

            if (mid - 1 < start || mid + 1 > end) {
                if (mid + 1 <= end) {
                    start = mid + 1;
                } else if (mid - 1 >= start) {
                    end = mid - 1;
                } else {
                    return rect[start] == value;
                }
            } else {
                return allEqual(rect, start, mid - 1, value) && allEqual(rect, mid + 1, end, value);
            }

        } while (rect[start] == value && rect[end] == value);

        return false;
    }
}
