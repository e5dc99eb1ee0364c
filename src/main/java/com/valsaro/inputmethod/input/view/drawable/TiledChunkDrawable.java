/*
 * Draws a bitmap cut into a grid of fixed and stretchable pieces, with one stretchable band per
 * axis. Grid turns a pair of stops per axis into up to three segments. The constructor slices the
 * bitmap into one BitmapDrawable per pair of segments and stores them row-major. onBoundsChange
 * sizes each segment for the current bounds and writes its on-screen start and end into the shared
 * Segment objects, which draw then reads back, so nothing is painted until bounds have been set.
 * Alpha and color filters are passed on to every tile.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;

import com.valsaro.common.util.config.BitmapUtils;

import java.util.ArrayList;

/**
 * 表示Tiled图片的drawable。
 */
public final class TiledChunkDrawable extends TintableDrawable {

    /**
     * Source-image layout for each axis: the segment list, its size, and the total source length
     * of the stretchable segments. The segments also carry draw positions, which onBoundsChange
     * overwrites.
     */
    public static final class Grid {

        /**
         * sourceStart and sourceLength are fixed at construction. start and end are pixel
         * positions inside the drawable's bounds, with end exclusive, and they stay 0 until
         * onBoundsChange runs.
         */
        final class Segment {
            /** 分段是否从源图进行拉伸或重复 */
            boolean stretchable;
            /** 在源图Bitmap中Segment的开始 */
            int sourceStart;
            /** 在源图Bitmap中Segment的长度 */
            int sourceLength;
            /** 在绘制区域中的开始位置 */
            int start;
            /** 在绘制区域中的结束位置 */
            int end;

            /**
             * The arguments are inclusive source pixel indices, so (10, 19) gives sourceLength 10.
             * They fill sourceStart, not the draw-area start field.
             */
            Segment(boolean stretchable, int start, int end) {
                this.stretchable = stretchable;
                sourceStart = start;
                sourceLength = end - start + 1;
            }
        }

        int width;
        int height;
        int xTotal;
        int xCount;
        ArrayList<Segment> xSegments;

        int yTotal;
        int yCount;
        ArrayList<Segment> ySegments;

        /**
         * width and height are the size of the source image that the stops index into. xStops and
         * yStops need at least two entries each, and clamping may rewrite them in place.
         */
        public Grid(int width, int height, int[] xStops, int[] yStops) {
            this.width = width;
            this.height = height;

            buildSegments(xStops, width, true);
            buildSegments(yStops, height, false);
        }

        /**
         * With pieceCount fixed at 0 the loop runs once, reading stops[0] as the start and
         * stops[1] as the exclusive end of the stretchable band. Example: availableSpace 30 and
         * stops {10, 20} give fixed 0..9, stretchable 10..19 and fixed 20..29, so count 3 and
         * total 10. Stops {0, 30} give a single stretchable segment.
         */
        private void buildSegments(int[] stops, int availableSpace, boolean xAxis) {
            ArrayList<Segment> segments = new ArrayList<>();
            int pieceCount = 0;
            int totalStretchable = 0;
            for (int i = 0; i <= pieceCount; i++) {
                int start = stops[i];
                int end = stops[i + 1];

                // Start is clamped into [0, availableSpace - 1] and end into [1, availableSpace],
                // and the clamped values are written back into the caller's array.
                if (start < 0) {
                    stops[i] = 0;
                    start = 0;
                }
                if (start >= availableSpace) {
                    stops[i] = availableSpace - 1;
                    start = availableSpace - 1;
                }
                if (end <= 0) {
                    stops[i + 1] = 1;
                    end = 1;
                }
                if (end > availableSpace) {
                    stops[i + 1] = availableSpace;
                    end = availableSpace;
                }
                // An empty band is widened to one pixel, forward if there is room and otherwise
                // onto the last pixel, so in that case the band covers one pixel.
                if (start == end) {
                    if (end < availableSpace) {
                        stops[i + 1] = end = start + 1;
                    } else {
                        stops[i] = start = availableSpace - 1;
                        stops[i + 1] = end = availableSpace;
                    }
                }

                // A fixed segment exists before the band only when the band starts after 0, and
                // after it only when the band ends before the edge.
                if (i == 0 && start > 0) {
                    segments.add(new Segment(false, 0, start - 1));
                }
                Segment segment = new Segment(true, start, end - 1);
                segments.add(segment);
                totalStretchable += end - start;
                if (i == 0 && end < availableSpace) {
                    segments.add(new Segment(false, end, availableSpace - 1));
                }
            }

            // The same method fills either axis; xAxis picks which set of fields receives the
            // result.
            if (xAxis) {
                xCount = segments.size();
                xTotal = totalStretchable;
                xSegments = segments;
            } else {
                yCount = segments.size();
                yTotal = totalStretchable;
                ySegments = segments;
            }
        }
    }

    private Grid grid;

    private BitmapDrawable[] tiles;
    private int tileMode;

    /**
     * Creates a drawable that draws the bitmap split into the segments of the grid.
     *
     * @param bitmap The bitmap image to split into tiles.
     */
    public TiledChunkDrawable(Context context, Bitmap bitmap, Grid grid, int tileMode, String key) {
        super(key);

        if (bitmap == null) {
            throw new NullPointerException("the mBitmap and the chunk can not be null");
        }

        this.grid = grid;
        this.tileMode = tileMode;

        int xCount = grid.xCount;
        int yCount = grid.yCount;
        ArrayList<Grid.Segment> xSegments = grid.xSegments;
        ArrayList<Grid.Segment> ySegments = grid.ySegments;

        // Tiles are stored row-major at index x + y * xCount, matching the lookup in draw. Each
        // tile is cut from its source rectangle, so the bitmap must cover grid.width by
        // grid.height, or createBitmap throws.
        tiles = new BitmapDrawable[xCount * yCount];
        for (int y = 0; y < yCount; y++) {
            Grid.Segment ys = ySegments.get(y);
            for (int x = 0; x < xCount; x++) {
                Grid.Segment xs = xSegments.get(x);
                int i = x + y * xCount;
                Bitmap tile = Bitmap.createBitmap(bitmap, xs.sourceStart, ys.sourceStart,
                        xs.sourceLength, ys.sourceLength);
                BitmapDrawable tileDrawable = BitmapUtils.toBitmapDrawable(context, tile);
                // In mode 0 only the centre tile, stretchable on both axes, gets a REPEAT shader,
                // so drawing it into larger bounds repeats it instead of scaling it. Edge tiles
                // are repeated by hand in draw.
                if (this.tileMode == 0 && xs.stretchable && ys.stretchable) {
                    tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                tiles[i] = tileDrawable;
            }
        }

    }

    /**
     * Returns the on-screen length of each segment along one axis. Fixed segments get their source
     * length times scale, truncated. Stretchable ones share size minus the fixed source length in
     * proportion to their source length, or get 0 when size is not larger than gridSize. Example
     * with gridSize 30, total 10 and segments 10/10/10: size 50 at scale 1 gives 10, 30, 10, and
     * size 16 at scale 0.8 gives 8, 0, 8.
     */
    private static int[] computeSizes(int gridSize, int size, int totalStretchable, int count,
            ArrayList<Grid.Segment> segments, float scale) {
        int[] sizes = new int[count];
        int totalGridSpace = gridSize - totalStretchable;
        int availableSpaceForStretchable = size - totalGridSpace;
        int totalSpace = 0;
        int firstStretchable = -1;
        for (int i = 0; i < count; i++) {
            Grid.Segment s = segments.get(i);
            int space;
            if (s.stretchable) {
                if (firstStretchable < 0) {
                    firstStretchable = i;
                }
                space = gridSize >= size ? 0 : s.sourceLength * availableSpaceForStretchable
                        / totalStretchable;
            } else {
                space = (int)(s.sourceLength * scale);
            }
            sizes[i] = space;
            totalSpace += space;
        }

        // Truncating the scaled fixed lengths and the integer division can leave pixels
        // unassigned. A positive shortfall goes to the first stretchable segment, or to segment 0
        // if there is none, so the segments reach the full size.
        int extra = size - totalSpace;
        if (extra > 0) {
            sizes[firstStretchable >= 0 ? firstStretchable : 0] += extra;
        }

        return sizes;
    }

    @Override
    public final void setLevel(float percentLevel) {
        // nothing.
    }

    @Override
    public final void setStates(SparseIntArray states) {
        // 4178531 is the default returned when no color is set for key 0
        int enableForeground = states.get(0, 4178531);
        // Only a color actually stored under key 0 sets a filter. It is passed through tint and
        // then to every tile by setColorFilter. When the key is absent, the earlier filter stays.
        if (enableForeground != 4178531) {
            setColorFilter(tint(enableForeground));
        }
    }

    /**
     * Walks the same row-major grid as the constructor and places each tile at the segment
     * positions set by onBoundsChange.
     */
    @Override
    public final void draw(Canvas canvas) {
        int xCount = grid.xCount;
        int yCount = grid.yCount;
        ArrayList<Grid.Segment> xSegments = grid.xSegments;
        ArrayList<Grid.Segment> ySegments = grid.ySegments;

        for (int y = 0; y < yCount; y++) {
            Grid.Segment ys = ySegments.get(y);
            for (int x = 0; x < xCount; x++) {
                Grid.Segment xs = xSegments.get(x);
                int i = x + y * xCount;
                BitmapDrawable tile = tiles[i];
                // Cells with zero width or height are skipped, and that includes every cell before
                // the first onBoundsChange.
                if (xs.start == xs.end || ys.start == ys.end) {
                    continue;
                }
                // A cell is repeated by hand along one axis in three cases: in mode 0, the edge
                // cells stretchable on exactly one axis; in mode 1, cells stretchable vertically;
                // in mode 2, cells stretchable horizontally. The repeat runs along x whenever the
                // x segment is stretchable and otherwise along y, and the tile is stretched on the
                // other axis.
                boolean canTileX = tileMode == 0 && xs.stretchable != ys.stretchable
                        || tileMode == 1 && ys.stretchable
                        || tileMode == 2 && xs.stretchable;

                if (canTileX) {
                    boolean isRepeatX = xs.stretchable;
                    int xLen = xs.sourceLength;
                    int yLen = ys.sourceLength;
                    int xPosition = xs.start;
                    int yPosition = ys.start;
                    int xEnd = xs.end;
                    int yEnd = ys.end;
                    int xSpace = xEnd - xPosition;
                    int ySpace = yEnd - yPosition;

                    int number;
                    int partLength;
                    // Whole copies are drawn at source size, then a remainder. Example: xSpace 25
                    // and xLen 10 give two copies at offsets 0 and 10 and a 5-pixel remainder.
                    if (isRepeatX) {
                        number = xSpace / xLen;
                        partLength = xSpace % xLen;
                    } else {
                        number = ySpace / yLen;
                        partLength = ySpace % yLen;
                    }
                    Rect srcRect = new Rect();
                    Rect dstRect = new Rect();
                    for (int index = 0; index < number; ++index) {
                        if (isRepeatX) {
                            xEnd = xPosition + xLen;
                        } else {
                            yEnd = yPosition + yLen;
                        }

                        tile.setBounds(xPosition, yPosition, xEnd, yEnd);
                        tile.draw(canvas);

                        if (isRepeatX) {
                            xPosition += xLen;
                        } else {
                            yPosition += yLen;
                        }
                    }

                    // The remainder draws only the leading partLength pixels of the tile's bitmap.
                    // It uses the tile's paint, so the alpha and color filter set on the tile
                    // still apply.
                    if (partLength > 0) {
                        if (isRepeatX) {
                            srcRect.set(0, 0, partLength, yLen);
                            dstRect.set(xPosition, yPosition, xPosition + partLength, yEnd);
                        } else {
                            srcRect.set(0, 0, xLen, partLength);
                            dstRect.set(xPosition, yPosition, xEnd, yPosition + partLength);
                        }

                        canvas.drawBitmap(tile.getBitmap(), srcRect, dstRect, tile.getPaint());
                    }

                } else {
                    // Other cells are drawn scaled to the cell; the mode 0 centre tile fills its
                    // cell through its REPEAT shader.
                    tile.setBounds(xs.start, ys.start, xs.end, ys.end);
                    tile.draw(canvas);
                }
            }
        }
    }

    /**
     * Alpha and filters live on the tile drawables, whose paint is also used for the partial tiles
     * in draw.
     */
    @Override
    public final void setAlpha(int alpha) {
        for (BitmapDrawable tile : tiles) {
            tile.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        for (BitmapDrawable tile : tiles) {
            tile.setColorFilter(cf);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        final Grid grid = this.grid;
        int width = bounds.width();
        int height = bounds.height();

        // xExtra and yExtra are the total fixed source length per axis. When it does not fit the
        // bounds, a single scale, the smaller of the two axes, shrinks all fixed pieces alike.
        // Example: fixed 20 wide in bounds 16 wide gives 0.8.
        int xExtra = grid.width - grid.xTotal;
        int yExtra = grid.height - grid.yTotal;

        float scale = 1.0f;

        if (xExtra > width) {
            scale = width / (float)xExtra;
        }

        if (yExtra > height) {
            scale = Math.min(height / (float)yExtra, scale);
        }

        int[] xSizes = computeSizes(grid.width, width, grid.xTotal, grid.xCount, grid.xSegments, scale);
        int[] ySizes = computeSizes(grid.height, height, grid.yTotal, grid.yCount, grid.ySegments, scale);
        // Positions are written into the Grid's Segment objects, so every drawable built on the
        // same Grid sees the positions from the latest bounds change. xPos runs down from
        // bounds.top and yPos across from bounds.left. The column positions are recomputed
        // identically for each row.
        int xPos = bounds.top;
        for (int y = 0; y < grid.yCount; y++) {
            Grid.Segment ys = grid.ySegments.get(y);
            ys.start = xPos;
            int yPos = bounds.left;
            for (int x = 0; x < grid.xCount; x++) {
                Grid.Segment xs = grid.xSegments.get(x);
                xs.start = yPos;
                yPos += xSizes[x];
                xs.end = yPos;
            }
            xPos += ySizes[y];
            ys.end = xPos;
        }
    }

}
