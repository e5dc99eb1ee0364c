/*
 * Crops a region from an image and saves the cropped part. The image arrives either as a bitmap in
 * the "extras" bundle or through the intent's data URI. It is scaled to the screen and a size
 * limit, then shown in a CropImageView with one centred HighlightView. CropImageView turns touches
 * into moving or resizing that highlight's cropRect, keeps it inside the image bounds, and
 * re-zooms when the finger lifts. Save runs saveAndFinish on a worker through TaskRunner, and the
 * worker reports back to the main thread through MessageHandler. On success UserDefSkinActivity
 * opens, and when it returns RESULT_OK this activity finishes with RESULT_OK. Rotate rebuilds the
 * bitmap and the highlight.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.common.util.view.CanvasUtil;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.drm.BitmapDecoder;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.zoom.HighlightView;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.zoom.ZoomImageView;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview.UserDefSkinActivity;
import com.valsaro.inputx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropActivity extends Activity implements View.OnClickListener {

    /**
     * Zoomable image view that keeps its HighlightView overlays in step with its own image matrix,
     * draws the shading and handles around them, and turns touches into moves or resizes of the
     * touched highlight's cropRect, which is kept in bitmap coordinates.
     */
    public static class CropImageView extends ZoomImageView {

        /**
         * Overlays drawn over the image; the activity clears the list and adds one new entry on
         * each setup and each rotate.
         */
        ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
        /**
         * Pointer position at the previous ACTION_MOVE, used only to decide whether to clamp the
         * highlight into the view.
         */
        float lastMoveX;
        float lastMoveY;
        /**
         * Highlight grabbed on ACTION_DOWN; null while nothing is being dragged, and reset to null
         * on every ACTION_UP.
         */
        HighlightView motionHighlightView = null;
        /**
         * Edge bit flags chosen on ACTION_DOWN: 32 means move, any other value except 1 means
         * resize.
         */
        int motionEdge;

        /**
         * Pointer position at the previous event; each ACTION_MOVE takes its delta from here, so
         * deltas are incremental.
         */
        float lastTouchX;
        float lastTouchY;

        public CropImageView(Context context) {
            super(context);
        }

        public CropImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Shifts the image, and through translate every highlight, so that drawRect lies within
         * the view bounds. On each axis a positive shift that fixes a left or top overhang wins;
         * otherwise a negative shift fixes a right or bottom overhang. Example: view left 0, right
         * 1080; drawRect left 100, right 1200 gives dx = 0 and ddx = -120, so dx becomes -120.
         */
        private void clampToView(HighlightView hv) {
            Rect r = hv.drawRect;

            int dx = Math.max(0, getLeft() - r.left);
            int ddx = Math.min(0, getRight() - r.right);
            dx = (dx != 0) ? dx : ddx;

            int dy = Math.max(0, getTop() - r.top);
            int ddy = Math.min(0, getBottom() - r.bottom);
            dy = (dy != 0) ? dy : ddy;

            if (dx != 0 || dy != 0) {
                translateBy(dx, dy);
            }
        }

        /**
         * Zooms only when the fit scale differs from the current scale by more than 10% of the fit
         * scale; fit 2.0 against current 1.9 gives 0.05, so there is no zoom. The zoom centre is
         * the crop centre mapped through the image matrix into view coordinates. A clamp follows
         * in either case.
         */
        private void zoomToHighlight(HighlightView hv) {
            float zoom = computeFitScale(hv);
            if (Math.abs(zoom - getScale()) / zoom > 0.1F) {
                float[] center = new float[] { hv.cropRect.centerX(), hv.cropRect.centerY() };
                getImageMatrix().mapPoints(center);
                zoomAt(zoom, center[0], center[1]);
            }
            clampToView(hv);
        }

        /**
         * Scale at which drawRect would fill 60% of the view along its tighter dimension, never
         * below 1. Example: view 1000x1600, drawRect 500x400, scale 1 gives min(2, 4) * 0.6 = 1.2.
         */
        private float computeFitScale(HighlightView hv) {
            Rect r = hv.drawRect;
            float w = r.width();
            float h = r.height();

            float cvs = 0.6f;
            float zoomScale = Math.max(1.0F, cvs * Math.min(this.getWidth() / w, this.getHeight() / h)
                    * this.getScale());
            return zoomScale;
        }

        /**
         * Applies the same translation to each highlight's matrix so the overlay stays on the same
         * image pixels, then refreshes its layout.
         */
        @Override
        public final void translate(float deltaX, float deltaY) {
            super.translate(deltaX, deltaY);
            for (int j = 0; j < highlightViews.size(); j++) {
                HighlightView hv = highlightViews.get(j);
                hv.matrix.postTranslate(deltaX, deltaY);
                hv.updateLayout();
            }
        }

        /**
         * Copies the whole image matrix into each highlight instead of adding a translation,
         * because a zoom changes scale as well as offset.
         */
        @Override
        public final void zoomAt(float scale, float centerX, float centerY) {
            super.zoomAt(scale, centerX, centerY);
            for (HighlightView hv : highlightViews) {
                hv.matrix.set(getImageMatrix());
                hv.updateLayout();
            }
        }

        /**
         * Invalidates so the new overlay appears on the next draw.
         */
        public final void addHighlightView(HighlightView hv) {
            highlightViews.add(hv);
            this.invalidate();
        }

        public ArrayList<HighlightView> getHighlightViews() {
            return highlightViews;
        }

        public HighlightView getMotionHighlightView() {
            return motionHighlightView;
        }

        /**
         * For each visible highlight: an unfocused one gets only a grey outline. A focused one
         * gets everything outside its circle or rectangle shaded, then an outline, then handles
         * while it is being resized. After the loop, the key_area drawable is drawn into the first
         * highlight's drawRect whether or not it is hidden.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            for (int j = 0; j < highlightViews.size(); j++) {
                HighlightView hv = highlightViews.get(j);
                if (hv.hidden) {
                    continue;
                }
                canvas.save();
                hv.path.reset();

                if (!hv.focused) {
                    hv.outlinePaint.setColor(Color.rgb(0xda, 0xda, 0xda));
                    canvas.drawRect(hv.drawRect, hv.outlinePaint);
                } else {
                    // drawingRect is filled with the view's visible area, which the shade covers.
                    Rect r = hv.drawingRect;
                    hv.view.getDrawingRect(r);

                    // The circle's diameter is the drawRect width, centred in drawRect.
                    if (hv.circle) {
                        float width = hv.drawRect.width();
                        float height = hv.drawRect.height();

                        hv.path.addCircle(hv.drawRect.left + width / 2,
                                hv.drawRect.top + height / 2, width / 2,
                                Path.Direction.CW);
                    } else {
                        RectF drawRectF = new RectF(hv.drawRect);
                        hv.path.addRect(drawRectF, Path.Direction.CW);
                    }

                    hv.outlinePaint.setColor(Color.rgb(0xda, 0xda, 0xda));

                    // Clipping with DIFFERENCE keeps the shade and halo out of the crop shape. If
                    // clipPath throws, drawing continues unclipped.
                    try {
                        canvas.clipPath(hv.path, Region.Op.DIFFERENCE);
                    } catch (Exception e) {
                    }

                    // Shade and halo are both painted over the clipped area; drawColor fills the
                    // whole remaining clip with the dark halo.
                    canvas.drawRect(r, hv.focused ? hv.shadeFocused : hv.shadeUnfocused);
                    
                    int halo_color = Color.argb(200, 0x19, 0x19, 0x19);
                    canvas.drawColor(halo_color);
                    canvas.drawPath(hv.path, hv.outlinePaint);

                    // Restoring removes the clip before the handles are drawn, so handles on the
                    // border are not cut off.
                    canvas.restore();

                    // Handles are shown only while the highlight is in RESIZE mode.
                    if (hv.mode == HighlightView.Mode.RESIZE) {
                        if (hv.circle) {
                            int width = hv.circleHandle.getIntrinsicWidth();
                            int height = hv.circleHandle.getIntrinsicHeight();

                            // Places the circle handle at 45 degrees, upper right, on the circle:
                            // each axis is offset by r·cos 45°. Example: width 400 gives radius
                            // 141, so the handle is centred at (cx + 141, cy − 141).
                            int radius = (int) Math.round(hv.drawRect.width() / 2.0 * Math.cos(Math.PI / 4F));
                            int left = hv.drawRect.left + hv.drawRect.width() / 2 + radius - width / 2;
                            int top = hv.drawRect.top + hv.drawRect.height() / 2 - radius - height / 2;

                            hv.circleHandle.setBounds(left, top, left + hv.circleHandle.getIntrinsicWidth(),
                                    top + hv.circleHandle.getIntrinsicHeight());
                            hv.circleHandle.draw(canvas);
                        } else {

                            // Four handles sit at the side midpoints, pushed 3 px outward.
                            // sideHandle goes on the left and right, edgeHandle on the top and
                            // bottom, and each is centred using half its intrinsic size.
                            int left = hv.drawRect.left - 3;
                            int right = hv.drawRect.right + 3;
                            int top = hv.drawRect.top - 3;
                            int bottom = hv.drawRect.bottom + 3;

                            int iw = hv.sideHandle.getIntrinsicWidth() / 2;
                            int ih = hv.sideHandle.getIntrinsicHeight() / 2;

                            int ihh = hv.edgeHandle.getIntrinsicHeight() / 2;
                            int iww = hv.edgeHandle.getIntrinsicWidth() / 2;

                            int h_center = hv.drawRect.left + (hv.drawRect.right - hv.drawRect.left) / 2;
                            int v_center = hv.drawRect.top + (hv.drawRect.bottom - hv.drawRect.top) / 2;

                            hv.sideHandle.setBounds(left - iw, v_center - ih, left + iw, v_center + ih);
                            hv.sideHandle.draw(canvas);

                            hv.sideHandle.setBounds(right - iw, v_center - ih, right + iw, v_center + ih);
                            hv.sideHandle.draw(canvas);

                            hv.edgeHandle.setBounds(h_center - iww, top - ihh, h_center + iww, top + ihh);
                            hv.edgeHandle.draw(canvas);

                            hv.edgeHandle.setBounds(h_center - iww, bottom - ihh, h_center + iww, bottom + ihh);
                            hv.edgeHandle.draw(canvas);
                        }
                    }
                }
            }
            // Draws the key_area drawable at full alpha, scaled into the first highlight's
            // drawRect, on top of everything else.
            if (highlightViews != null && highlightViews.size() > 0) {
                Rect drawRect = highlightViews.get(0).drawRect;
                CanvasUtil.drawDrawableInRect(canvas, getResources().getDrawable(R.drawable.key_area), drawRect, 255);
            }
        }

        /**
         * A layout pass can change the image matrix, so each highlight is resynced to it and
         * focused ones are zoomed to fit. Nothing happens until a bitmap is displayed.
         */
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            if (displayBitmap != null) {
                for (HighlightView hv : highlightViews) {
                    hv.matrix.set(getImageMatrix());
                    hv.updateLayout();
                    if (hv.focused)
                        zoomToHighlight(hv);
                }
            }
        }

        /**
         * The first switch moves or resizes the grabbed highlight; the second recentres the image.
         * The method always returns true, so the view keeps receiving the whole gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Highlights are tested in list order; the first whose border lies within 25
                    // px of the touch, or whose interior contains it, is grabbed.
                    for (int i = 0; i < highlightViews.size(); i++) {
                        HighlightView hv = highlightViews.get(i);

                        final float tx = event.getX();
                        final float ty = event.getY();

                        final Rect r = hv.getDisplayRect();
                        final float slop = 25F;

                        // Edge flags: 1 none, 2 left, 4 right, 8 top, 16 bottom, 32 move whole rect
                        boolean ny = ty >= r.top - slop && ty < r.bottom + slop;
                        boolean nx = tx >= r.left - slop && tx < r.right + slop;
                        // A left hit yields 3, which keeps bit 1 and adds bit 2; right, top and
                        // bottom OR in 4, 8 and 16. ny and nx limit edge hits to touches within
                        // the slop-widened span of the other axis. Example: r = (100,100,500,400),
                        // touch (110,390) gives left 3, then bottom 3|16 = 19, a corner resize.
                        int edge = ((Math.abs(r.left - tx) < slop) && ny) ? 3 : 1;
                        edge |= ((Math.abs(r.right - tx) < slop) && ny) ? 4 : 0;
                        edge |= ((Math.abs(r.top - ty) < slop) && nx) ? 8 : 0;
                        edge |= ((Math.abs(r.bottom - ty) < slop) && nx) ? 16 : 0;

                        // Still 1 means no edge was hit; a touch inside the rect becomes 32
                        // (move). A touch outside stays 1 and the highlight is skipped.
                        if (edge == 1 && r.contains((int) tx, (int) ty)) {
                            edge = 32;
                        }

                        if (edge != 1) {
                            motionEdge = edge;
                            motionHighlightView = hv;
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            motionHighlightView.setMode((edge == 32) ? HighlightView.Mode.MOVE : HighlightView.Mode.RESIZE);
                            // This break leaves only the for loop; the next one leaves the switch.
                            break;
                        }
                    }
                    break;
                // On release the grabbed highlight is zoomed to fit, clamped into the view and
                // returned to NONE mode.
                case MotionEvent.ACTION_UP:
                    if (motionHighlightView != null) {

                        zoomToHighlight(motionHighlightView);
                        clampToView(motionHighlightView);

                        motionHighlightView.setMode(HighlightView.Mode.NONE);
                    }
                    motionHighlightView = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (motionHighlightView != null) {
                        int edge = motionEdge;

                        float distanceX = event.getX() - lastTouchX;
                        float distanceY = event.getY() - lastTouchY;

                        Rect r = motionHighlightView.getDisplayRect();

                        // The screen delta is converted to bitmap units using the ratio of
                        // cropRect to display rect. Example: cropRect width 800 and display width
                        // 400 give ratio 2, so a 10 px drag moves the crop 20 bitmap px.
                        if (edge == 32) {

                            float dx = distanceX * (motionHighlightView.cropRect.width() / r.width());
                            float dy = distanceY * (motionHighlightView.cropRect.height() / r.height());

                            Rect originRect = new Rect(motionHighlightView.drawRect);
                            motionHighlightView.cropRect.offset(dx, dy);

                            // Pushes the crop back inside maxRect, fixing the left/top overshoot
                            // first and then the right/bottom one.
                            motionHighlightView.cropRect.offset(Math.max(0,
                                    motionHighlightView.maxRect.left - motionHighlightView.cropRect.left),
                                    Math.max(0, motionHighlightView.maxRect.top - motionHighlightView.cropRect.top));

                            motionHighlightView.cropRect.offset(Math.min(0,
                                    motionHighlightView.maxRect.right - motionHighlightView.cropRect.right), Math
                                    .min(0, motionHighlightView.maxRect.bottom
                                            - motionHighlightView.cropRect.bottom));

                            motionHighlightView.drawRect = motionHighlightView.getDisplayRect();

                            // Only the union of the old and new drawRect, grown by 15 px on every
                            // side, is redrawn.
                            originRect.union(motionHighlightView.drawRect);
                            originRect.inset(-15, -15);
                            motionHighlightView.view.invalidate(originRect);
                        } else if (edge != 1) {

                            // 0x18 is the top|bottom bits (8|16) and 6 is left|right (2|4); the
                            // delta is zeroed on any axis whose edges were not grabbed.
                            distanceY = (((edge & 0x18) == 0) ? 0 : distanceY);
                            distanceX = (((edge & 6) == 0) ? 0 : distanceX);

                            distanceX *= (motionHighlightView.cropRect.width() / r.width());
                            distanceY *= (motionHighlightView.cropRect.height() / r.height());

                            // Dragging the left or top edge toward negative coordinates must grow
                            // the rect, so those deltas are negated. Growth is then applied
                            // symmetrically by inset, so the width changes by twice distanceX.
                            // Example: dragging the right edge out 10 bitmap px widens the crop by
                            // 20, and the left edge also moves out 10.
                            float xSign = (edge & 2) != 0 ? -1 : 1;
                            float ySign = (edge & 8) == 0 ? 1 : -1;

                            distanceX *= xSign;
                            distanceY *= ySign;

                            // With a locked aspect, a non-zero X delta decides Y; otherwise Y
                            // decides X. The raw-bits test treats −0.0 as non-zero. Example:
                            // aspectRatio 1.5 and distanceX 30 give distanceY 20.
                            if (motionHighlightView.maintainAspectRatio) {

                                if (Float.floatToRawIntBits(distanceX) != 0) {
                                    distanceY = distanceX / motionHighlightView.aspectRatio;
                                } else if (Float.floatToRawIntBits(distanceY) != 0) {
                                    distanceX = distanceY * motionHighlightView.aspectRatio;
                                }
                            }

                            RectF newRect = new RectF(motionHighlightView.cropRect);

                            // Limits growth so the width cannot exceed maxRect. Example: maxRect
                            // width 1000, crop width 900, distanceX 80: 900 + 160 > 1000, so
                            // distanceX becomes 50.
                            if (distanceX > 0F && (newRect.width() + 2 * distanceX) > motionHighlightView.maxRect.width()) {

                                distanceX = (motionHighlightView.maxRect.width() - newRect.width()) / 2F;

                                if (motionHighlightView.maintainAspectRatio) {
                                    distanceY = distanceX / motionHighlightView.aspectRatio;
                                }
                            }

                            if (distanceY > 0F && (newRect.height() + 2 * distanceY) > motionHighlightView.maxRect.height()) {
                                distanceY = (motionHighlightView.maxRect.height() - newRect.height()) / 2F;

                                if (motionHighlightView.maintainAspectRatio) {
                                    distanceX = distanceY * motionHighlightView.aspectRatio;
                                }
                            }

                            // A negative inset grows the rect by the distance on both sides.
                            newRect.inset(-distanceX, -distanceY);

                            // Enforces a minimum width of 100 bitmap units, and a minimum height
                            // of 100 / aspectRatio when the aspect is locked (aspect 2 gives 50),
                            // expanding evenly about the centre.
                            final float widthCap = 100F;
                            if (newRect.width() < widthCap) {
                                distanceX = widthCap - newRect.width();
                                newRect.inset(-distanceX / 2, 0F);
                            }

                            float heightCap = motionHighlightView.maintainAspectRatio ? (widthCap / motionHighlightView.aspectRatio)
                                    : widthCap;
                            if (newRect.height() < heightCap) {
                                distanceY = heightCap - newRect.height();
                                newRect.inset(0F, -distanceY / 2);
                            }

                            // Slides the resized rect back inside maxRect, fixing at most one side
                            // per axis.
                            if (newRect.left < motionHighlightView.maxRect.left) {
                                distanceX = motionHighlightView.maxRect.left - newRect.left;
                                HighlightView.offsetRect(newRect, distanceX, 0F);
                            } else if (newRect.right > motionHighlightView.maxRect.right) {
                                distanceX = -(newRect.right - motionHighlightView.maxRect.right);
                                HighlightView.offsetRect(newRect, distanceX, 0F);
                            }

                            if (newRect.top < motionHighlightView.maxRect.top) {
                                distanceY = motionHighlightView.maxRect.top - newRect.top;
                                HighlightView.offsetRect(newRect, 0F, distanceY);
                            } else if (newRect.bottom > motionHighlightView.maxRect.bottom) {
                                distanceY = -(newRect.bottom - motionHighlightView.maxRect.bottom);
                                HighlightView.offsetRect(newRect, 0F, distanceY);
                            }
                            // Commits the new crop, recomputes drawRect and redraws the whole
                            // view.
                            motionHighlightView.cropRect.set(newRect);
                            motionHighlightView.drawRect = motionHighlightView.getDisplayRect();
                            motionHighlightView.view.invalidate();
                        }
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        // Clamps whenever either axis moved 10 px or less since the last move
                        // event, so only drags that are fast on both axes skip the clamp.
                        if (Math.abs(event.getX() - lastMoveX) <= 10 || Math.abs(event.getY() - lastMoveY) <= 10) {
                            clampToView(motionHighlightView);
                        }
                        lastMoveX = event.getX();
                        lastMoveY = event.getY();
                    }
                    break;
            }
            // Recentres on every release; during a move it recentres only at scale 1.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    centerImage(true);
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (Float.compare(getScale(), 1F) == 0) {
                        centerImage(false);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Fraction of the long screen side used as the maximum image height in computeScale.
     */
    private static final float SCALE_DELTA = 0.8f;

    /**
     * Set true in onDestroy; checked before saving and before launching the next activity.
     */
    private boolean finished;
    /**
     * Whether the saved crop is resized to outputX by outputY.
     */
    private boolean scale;
    private boolean scaleUpIfNeeded = true;
    private boolean circleCrop = false;

    /**
     * Upper bound for the scaled image's sides, from TextureUtil or the screen's short side; 0
     * means not yet set.
     */
    private int maxSize;
    /**
     * Aspect ratio of the crop; 0 in either value means a free aspect.
     */
    private int aspectX;
    private int aspectY;
    /**
     * Target output size; 0 in either value disables output scaling.
     */
    private int outputX;
    private int outputY;
    /**
     * screenWidth holds the shortest display side and screenHeight the longest, whatever the
     * orientation.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Current working image, replaced on setup and rotate. The worker reads it in saveAndFinish
     * and onDestroy recycles it, both under synchronized(this).
     */
    private Bitmap bitmap;
    private Button discardButton;
    private Button saveButton;
    private Button rotateButton;
    private CropImageView cropImageView;

    private Intent intent;
    /**
     * Time of the last Save click, used for the one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * Highlight whose cropRect saveAndFinish cuts out; set after each setup or rotate.
     */
    private HighlightView selectedView;

    /**
     * Loader created from the source URI; onStop cancels it and sets it to null.
     */
    private BitmapDecoder.BitmapLoader bitmapLoader;
    private BitmapDecoder.BitmapSampler bitmapSampler;

    private ContentResolver contentResolver;
    /**
     * Destination from MediaStore.EXTRA_OUTPUT; without it saveBitmap returns false.
     */
    private Uri outputUri = null;
    /**
     * JPEG unless the "outputFormat" extra names another CompressFormat, which is read only when
     * outputUri is present.
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Snapshot of the view's image matrix, handed to each new HighlightView.
     */
    private Matrix imageMatrix;

    private Dialog progressDialog = null;
    /**
     * Handler() binds to the looper of the thread that constructs it, so worker results are
     * handled on that thread.
     */
    private Handler handler = new MessageHandler(this);

    private static final int MSG_CROP_BITMAP_FAIL = 0;
    private static final int MSG_CROP_BITMAP_SUCCESS = 1;

    /**
     * Name of the cache file under SkinDirs.IMAGE_CACHE_DIR that is deleted on discard and on
     * failure.
     */
    private static final String TEMP_CROP_IMG = "userdefined_theme_pic_id";
            
    /**
     * Request code for UserDefSkinActivity, matched in onActivityResult.
     */
    private static final int SELECT_UDERDEFINE_PIC_FINISHED = 5;

    // Handles the save result posted from the worker thread.
    static final class MessageHandler extends Handler {

        /**
         * A weak reference lets the activity be collected even while messages are still queued;
         * messages arriving after that are dropped.
         */
        private WeakReference<CropActivity> activityRef;

        public MessageHandler(CropActivity activity) {
            this.activityRef = new WeakReference<CropActivity>(activity);
        }
        
        /**
         * On failure it dismisses the progress dialog and shows a toast. On success it dismisses
         * the dialog and, unless onDestroy has run, opens UserDefSkinActivity with
         * SINGLE_TOP|CLEAR_TOP and waits for its result.
         */
        @Override
        public final void handleMessage(Message msg) {
            CropActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            
            switch (msg.what) {
                case MSG_CROP_BITMAP_FAIL:
                    activity.dismissProgress();
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.saving_fail), Toast.LENGTH_LONG).show();
                    break;
                case MSG_CROP_BITMAP_SUCCESS:
                    activity.dismissProgress();
                    if (!activity.finished) {
                        Intent intent = new Intent(activity, UserDefSkinActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivityForResult(intent, SELECT_UDERDEFINE_PIC_FINISHED);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Removes the cache file only if it exists; the result of delete is not checked.
     */
    private static void deleteTempFile() {
        File crop_cache = new File(SkinDirs.IMAGE_CACHE_DIR, TEMP_CROP_IMG);
        if (!crop_cache.exists()) {
            return;
        }
        crop_cache.delete();
    }

    /**
     * Empties the view's own list in place, so an overlay for the previous bitmap does not survive
     * into the new one.
     */
    private void clearHighlights() {
        ArrayList<HighlightView> highlights = cropImageView.getHighlightViews();
        if (highlights == null || highlights.isEmpty()) {
            return;
        }
        highlights.clear();
    }

    /**
     * The field is cleared only when the dialog was showing, so the next Save reuses a dialog that
     * was never shown.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * First takes the larger of the width-fit and 80%-height-fit scales, so the image covers both
     * targets. If the shorter result side reaches maxSize, or only the longer side does, the
     * longer side is cut to maxSize. Example: screen 1080x1920 and bitmap 2000x3000 give scale
     * 0.54, so 1080x1620. With maxSize 4096 that is kept; with maxSize 1080 the target is 720x1080
     * and the scale 0.36.
     */
    private float computeScale(int bitmap_width, int bitmap_height) {
        float max_height = screenHeight * SCALE_DELTA;
        float width_scale = screenWidth / (float) bitmap_width;
        float height_scale = max_height / (float) bitmap_height;

        float scale = width_scale > height_scale ? width_scale : height_scale;

        int scaled_width = (int) (bitmap_width * scale);
        int scaled_height = (int) (bitmap_height * scale);

        if (Math.min(scaled_width, scaled_height) >= maxSize) {
            int target_width;
            int target_height;

            float max_side = Math.max(scaled_width, scaled_height);
            target_width = (int) (scaled_width * maxSize / max_side);
            target_height = (int) (scaled_height * maxSize / max_side);

            width_scale = target_width / (float) bitmap_width;
            height_scale = target_height / (float) bitmap_height;

            return Math.min(width_scale, height_scale);
        } else if (Math.max(scaled_width, scaled_height) < maxSize) {
            return scale;
        } else {
            int target_width;
            int target_height;
            if (scaled_width > scaled_height) {
                target_width = maxSize;
                float ratio = scaled_width / (float) target_width;
                target_height = (int) (scaled_height / ratio);
            } else {
                target_height = maxSize;
                float ratio = scaled_height / (float) target_height;
                target_width = (int) (scaled_width / ratio);
            }

            width_scale = target_width / (float) bitmap_width;
            height_scale = target_height / (float) bitmap_height;

            return Math.min(width_scale, height_scale);
        }
    }

    private String getPathFromUri(Uri uri) {
        String scheme = uri.getScheme();
        int cr = scheme.toString().compareTo(ContentResolver.SCHEME_CONTENT);
        String path = null;

        if (cr == 0) {
            String[] projection = new String[] {
                MediaStore.Images.ImageColumns.DATA
            };
            Cursor cursor = null;
            try {
                ContentResolver resolver = getContentResolver();
                if (resolver == null) {
                    return null;
                }

                cursor = resolver.query(uri, projection, null, null, null);
                if (cursor == null) {
                    return null;
                }

                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(dataIndex);
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            path = uri.toString();
            path = path.replace("file://", "");
        }
        return path;
    }

    /**
     * Reads crop options and the bitmap from the intent, sizes maxSize, then either shows the
     * image or finishes with a toast. A missing "extras" bundle aborts at once. The same path runs
     * again from onNewIntent.
     */
    private void loadIntentData() {
        this.screenWidth = DisplayUtils.getShortestSide(getApplicationContext());
        this.screenHeight = DisplayUtils.getLongestSide(getApplicationContext());
        this.contentResolver = getContentResolver();
        this.finished = false;

        intent = getIntent();
        Bundle extras = intent.getBundleExtra("extras");
        if (extras == null) {
            deleteTempFile();
            finish();
            Toast.makeText(this, getString(R.string.load_bitmap_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        aspectX = extras.getInt("aspectX");
        aspectY = extras.getInt("aspectY");
        outputX = extras.getInt("outputX");
        outputY = extras.getInt("outputY");
        scale = extras.getBoolean("scale", true);
        scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        bitmap = extras.getParcelable("data");
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (outputUri != null) {
            String outputFormatString = extras.getString("outputFormat");
            if (outputFormatString != null) {
                outputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
            }
        }

        int version = Build.VERSION.SDK_INT;

        if (version >= 4) {
            maxSize = TextureUtil.getMaxTextureSize();
        }

        // A bitmap passed in directly is used as is; maxSize falls back to the screen's short side
        // only when the texture-size lookup gave 0.
        if (bitmap == null) { // load bitmap, not received.
            loadBitmapFromIntent(intent);
        } else if (maxSize == 0) {
            maxSize = Math.min(this.screenHeight, this.screenWidth);
        }

        if (bitmap != null) {
            setupImage();
        } else {
            deleteTempFile();
            finish();
            Toast.makeText(this, getString(R.string.load_bitmap_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First decodes through the BitmapDecoder loader and sampler. If that yields nothing, it
     * decodes the file path found for the URI at half size, and at quarter size if that returns
     * null.
     */
    private void loadBitmapFromIntent(Intent intent) {
        Uri source = intent.getData();
        int version = Build.VERSION.SDK_INT;
        if (bitmap == null && version >= 5) {
            bitmapLoader = BitmapDecoder.createLoader(source, this);
            if (bitmapLoader != null && !bitmapLoader.isCancelled()) {
                bitmapSampler = bitmapLoader.createSampler(source);
                if (bitmapSampler != null) {

                    // maxSize is capped at the short screen side. Example: 4096 with a 1080 px
                    // short side becomes 1080.
                    int min_size = Math.min(screenHeight, screenWidth);
                    if (maxSize > min_size || maxSize == 0) {
                        maxSize = min_size;
                    }

                    bitmap = bitmapSampler.decode(maxSize);
                }
            }
        }

        if (bitmap == null) { // load bitmap by yourself
            String path = getPathFromUri(source);
            if (path == null) {
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves each dimension; the retry uses 4.
            options.inSampleSize = 2;
            bitmap = BitmapUtils.decodeFileSafe(path, options);
            if (bitmap == null) {
                options.inSampleSize = options.inSampleSize * 2; // Again
                bitmap = BitmapUtils.decodeFileSafe(path, options);
            }
            if (maxSize == 0) {
                maxSize = Math.min(this.screenHeight, this.screenWidth);
            }
        }
    }

    /**
     * A file URI is opened directly by stripping the scheme and two following characters; other
     * schemes go through the ContentResolver. The bitmap is written at quality 75. cropPortion is
     * recycled in finally on every path, so callers must not use it afterwards.
     */
    private boolean saveBitmap(Bitmap cropPortion) {
        if (outputUri == null || cropPortion == null) {
            return false;
        }
        OutputStream outputStream = null;
        try {
            String scheme = outputUri.getScheme();
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                String path = outputUri.toString();
                outputStream = new FileOutputStream(path.substring(scheme.length() + 2));
            } else {
                outputStream = contentResolver.openOutputStream(outputUri);
            }
            if (outputStream != null) {
                cropPortion.compress(outputFormat, 75, outputStream);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (cropPortion != null) {
                cropPortion.recycle();
            }
        }

        return true;
    }

    /**
     * Rescales the bitmap with computeScale and keeps the unscaled original if that runs out of
     * memory. It then resets the view and highlight. The old bitmap is recycled only after the
     * view has been given the new one.
     */
    private void setupImage() {
        if (isFinishing()) {
            return;
        }

        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight());
        Matrix editter = new Matrix();
        editter.postScale(scale, scale);

        Bitmap old_bitmap = bitmap;
        try {
            bitmap = Bitmap.createBitmap(old_bitmap, 0, 0, old_bitmap.getWidth(), old_bitmap.getHeight(), editter,
                    true);
        } catch (OutOfMemoryError oom) {
            bitmap = old_bitmap;
        }

        clearHighlights();
        cropImageView.setBitmap(bitmap, true, false);
        if (old_bitmap != bitmap) {
            old_bitmap.recycle();
        }

        if (Float.compare(cropImageView.getScale(), 1F) == 0) {
            cropImageView.centerImage(false);
        }

        // The matrix is read after setBitmap and centring, so the highlight maps from the image's
        // final position.
        this.imageMatrix = cropImageView.getImageMatrix();
        initCropHighlight();
        cropImageView.invalidate();
        // The new highlight becomes selectedView and is focused, so onDraw shades around it and
        // Save crops it.
        if (cropImageView.highlightViews.size() == 1) {
            selectedView = cropImageView.highlightViews.get(0);
            selectedView.focused = true;
        }
    }

    /**
     * Centres a square of 80% of the shorter side, shrunk on one axis when both aspect values are
     * set; the aspect is locked only in that case. Example: 1000x800 at 16:9 gives size 640 and
     * cropHeight 640·9/16 = 360, so x = 180 and y = 220.
     */
    private void initCropHighlight() {
        HighlightView hv = new HighlightView(cropImageView);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Rect imageRect = new Rect(0, 0, width, height);
        int size = Math.min(width, height);
        size = size * 4 / 5;
        int cropWidth = size;
        int cropHeight = size;

        if (aspectX != 0 && aspectY != 0) {
            if (aspectX > aspectY) {
                cropHeight = cropWidth * aspectY / aspectX;
            } else {
                cropWidth = cropHeight * aspectX / aspectY;
            }
        }

        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

        hv.initialize(imageMatrix, imageRect, cropRect, circleCrop, aspectX != 0 && aspectY != 0);
        cropImageView.addHighlightView(hv);
    }
    
    /**
     * Runs on a worker thread. The cropRect, truncated to whole pixels, is copied from the bitmap
     * into an RGB_565 bitmap of the same size, optionally scaled, then saved. On success only the
     * success message is sent and the activity stays open. On failure the fail message is sent,
     * the temp file is deleted and the activity finishes.
     */
    private void saveAndFinish() {

        Rect r = new Rect();
        HighlightView hv = selectedView;
        r.set((int)hv.cropRect.left, (int)hv.cropRect.top, (int)hv.cropRect.right, (int)hv.cropRect.bottom);

        int width = r.width();
        int height = r.height();

        Bitmap croppedImage = null;

        try {
            croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception ex) {

        } catch (OutOfMemoryError e) {

        }

        boolean drawn = false;
        // Holding the lock keeps onDestroy from recycling the bitmap while it is being drawn.
        synchronized (this) {
            if (croppedImage != null && bitmap != null && !bitmap.isRecycled()) {
                Canvas canvas = new Canvas(croppedImage);
                Rect dstRect = new Rect(0, 0, width, height);
                canvas.drawBitmap(bitmap, r, dstRect, null);
                drawn = true;
            }
        }

        if (drawn) {

            // If the output scaling throws, the crop is saved unscaled.
            if (outputX != 0 && outputY != 0 && scale) {
                Matrix m = new Matrix();
                try {
                    croppedImage = BitmapDecoder.applyOutputScale(m, croppedImage, outputX, outputY, scaleUpIfNeeded);
                } catch (Exception ex) {

                } catch (OutOfMemoryError e) {

                }
            }

            if (saveBitmap(croppedImage)) {
                handler.sendEmptyMessage(MSG_CROP_BITMAP_SUCCESS);
                return;
            }
        }

        handler.sendEmptyMessage(MSG_CROP_BITMAP_FAIL);
        deleteTempFile();
        finish();
    }

    /**
     * Only RESULT_OK from UserDefSkinActivity is passed on before finishing; any other result
     * leaves the crop screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_UDERDEFINE_PIC_FINISHED && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discard:
                deleteTempFile();
                finish();
                break;
            case R.id.save:
                // Clicks within 1000 ms of the previous one are ignored, and each ignored click
                // restarts the window. Example: taps at t, t+800 and t+1600: the second is ignored
                // and moves the mark, so the third is ignored too.
                long currMillis = System.currentTimeMillis();
                if (currMillis - lastClickTime <= 1000) {
                    lastClickTime = currMillis;
                    return;
                }
                lastClickTime = currMillis;
                // Saving needs a selected highlight, a live activity and an unrecycled bitmap.
                if (selectedView == null || finished || bitmap == null || bitmap.isRecycled()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.saving_fail), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!StorageUtils.isExternalStorageMounted()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_sd_card),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // An existing dialog is reused; one is created only when the field is null.
                if (progressDialog == null) {
                    progressDialog = DialogUtil.createProgressDialog(this, null,
                            getString(R.string.saving), null, null);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // Cropping and writing run off the main thread; the result comes back through
                // handler.
                TaskRunner.execute(() -> saveAndFinish());
                break;
            // Rotates the image 90 degrees clockwise, keeping the old bitmap on out-of-memory,
            // then resets the view and highlight as setupImage does, but without rescaling.
            case R.id.rotate:
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                Bitmap b = bitmap;
                int b_width = b.getWidth(), b_height = b.getHeight();
                Matrix editor = new Matrix();
                editor.postRotate(90F);

                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, b_width, b_height, editor, true);
                } catch (OutOfMemoryError oom) {
                    bitmap = b;
                }

                clearHighlights();
                cropImageView.setBitmap(bitmap, true, false);
                if (b != bitmap) {
                    b.recycle();
                }

                if (Float.compare(cropImageView.getScale(), 1F) == 0) {
                    cropImageView.centerImage(false);
                }

                this.imageMatrix = cropImageView.getImageMatrix();
                initCropHighlight();
                cropImageView.invalidate();
                if (cropImageView.highlightViews.size() == 1) {
                    selectedView = cropImageView.highlightViews.get(0);
                    selectedView.focused = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The layout must provide a CropImageView with id img. Listeners are attached before
     * loadIntentData, which may finish the activity.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop);
        cropImageView = (CropImageView) findViewById(R.id.img);

        discardButton = (Button) findViewById(R.id.discard);
        saveButton = (Button) findViewById(R.id.save);
        rotateButton = (Button) findViewById(R.id.rotate);

        this.discardButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);

        loadIntentData();
    }

    /**
     * finished is set first so a success message still in the queue does not launch the next
     * screen. Recycling happens under the lock the worker uses.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finished = true;
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            cropImageView.recycle();
        }
        System.gc();
    }

    /**
     * setIntent comes first so that getIntent inside loadIntentData returns the new intent.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        loadIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dismisses the progress dialog and cancels any loader still decoding.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
        if (bitmapLoader != null) {
            bitmapLoader.cancel();
            bitmapLoader = null;
        }
    }
}
