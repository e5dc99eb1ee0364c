/*
 * Popup that hosts the composing panel, tracks the composing status and shows a magnifier over the
 * touch point. setComposingGrid must run before any status change, because it creates the
 * ComposingContent that setComposingStatus uses; resetComposing drops that panel again.
 * showMagnifier builds or reuses a MagnifierPopup and picks a window position from the screen
 * values held by the ComposingHost. It then fills the MagnifierView's text fields from the
 * cursor's segment. Finally it shows the popup, or moves it only when the position changed.
 */
package com.valsaro.inputmethod.input.view.display.composing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.Tag;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCallbackHost;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCloseListener;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingListener;
import com.valsaro.inputmethod.input.view.display.composing.layout.ComposingEnvironmentImpl;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.display.composing.panel.ComposingContent;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.display.popup.MagnifierPopup;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputx.R;

public final class ComposingPopupView extends BalloonContentView implements ComposingCallbackHost {

    /**
     * Built by the first showMagnifier; later calls reuse it and only swap its draw listener.
     */
    private MagnifierPopup magnifierPopup;
    private ComposingHost composingData;
    private Context context;
    /**
     * Starts in SHOW_PINYIN, so a first request for SHOW_PINYIN does nothing.
     */
    public ComposingStatus status = ComposingStatus.SHOW_PINYIN;
    public ComposingContent content;

    /**
     * Anchor for the magnifier window; setParentView also passes it to a popup that already
     * exists.
     */
    private View parentView;
    private ComposingCloseListener closeListener;
    private Tag cloudBridge;
    private ItemView composingGrid;

    public ComposingPopupView(Context context, ComposingHost host, ComposingCloseListener listener) {
        super(context);
        this.context = context;
        this.composingData = host;
        this.closeListener = listener;
    }

    /**
     * Both host switches must be on; showMagnifier uses this to choose how the side-placed
     * magnifier is positioned and clamped.
     */
    private boolean isComposingEnabled() {
        return ((this.composingData.isEnabled()) && (this.composingData.isEnabledByInput()));
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Either part may be absent. Dismisses the magnifier if one was built, whether or not it is
     * showing, and stops the panel's edit state if a panel exists.
     */
    public final void dismissAll() {
        if (this.magnifierPopup != null) {
            this.magnifierPopup.dismiss();
        }
        if (this.content != null) {
            this.content.dismissComposing();
        }
    }

    /**
     * Clearing the grid as well lets the next setComposingGrid build a new panel, even for the
     * same grid.
     */
    public final void resetComposing() {
        this.composingGrid = null;
        this.content = null;
    }

    /**
     * Returns the panel's own viewSize array rather than a copy, or a fresh {0, 0} when there is
     * no panel.
     */
    public final int[] getComposingViewSize() {
        if (this.content == null) {
            return new int[]{0, 0};
        } else {
            return this.content.viewSize;
        }
    }

    /**
     * A repeated grid is ignored. Otherwise the balloon content is reset with only the settings,
     * and a new ComposingContent is built with this view as its callback host.
     */
    public final void setComposingGrid(ItemView grid) {
        if (this.composingGrid == grid) {
            return;
        }
        this.composingGrid = grid;
        FeatureHost config = this.composingData.getSettings();
        this.setBalloonContent(null, null, null, config, null);
        ComposingContent content = new ComposingContent(this.context, this.composingGrid, this);
        this.setContentGrid(content);
        this.content = content;
    }

    public final void setPinyinCloudCommunicateBridge(Tag tag) {
        this.cloudBridge = tag;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public final void setParentView(View view) {
        this.parentView = view;
        if (this.magnifierPopup != null) {
            this.magnifierPopup.anchor = this.parentView;
        }
    }

    /**
     * Ignores a repeated status. For a new status it updates the panel first and then notifies the
     * close listener. On SHOW_PINYIN it also stops edit messages and sets the decoder's pinyin
     * index to -1.
     */
    @Override
    public final void setComposingStatus(ComposingStatus status) {
        if (this.status == status)
            return;
        // Must be stored before updateStatus, because the panel's layoutComposing reads the status
        // back from this view; otherwise the panel would lay out for the previous mode.
        this.status = status;
        this.content.updateStatus(status);
        this.closeListener.onClosed();
        if (status == ComposingStatus.SHOW_PINYIN) {
            this.content.dismissComposing();
            this.composingData.getComposingInfo().setPinyinIndex(-1);
            if (this.cloudBridge != null) {
                return;
            }
        } else {
            ComposingStatus composingStatus = ComposingStatus.EDIT_PINYIN;
        }
    }

    @Override
    public final ComposingStatus getComposingStatus() {
        return this.status;
    }

    @Override
    public final ComposingHost getComposingData() {
        return this.composingData;
    }

    @Override
    public final void requestLayout() {
        super.requestLayout();
    }

    @Override
    public final void onRectChanged(Rect rect) {
    }

    /**
     * x and y are touch coordinates inside this view. The magnifier goes above the panel when the
     * space above is at least the popup height; otherwise it goes beside the touch point, on the
     * side with more room.
     */
    @Override
    public final void showMagnifier(int relativeX, int relativeY, ComposingListener listener) {
        if (this.magnifierPopup == null) {
            this.magnifierPopup = new MagnifierPopup(this.context, listener);
            this.magnifierPopup.anchor = this.parentView;
        } else {
            this.magnifierPopup.magnifierView.setMagnifierDrawCallback(listener);
        }

        int[] location = new int[2];
        // The notification bar height from resources is kept out of the usable space above.
        int statusBar = (int) this.context.getResources().getDimension(R.dimen.activity_notification_height);
        // Example: a popup height of 200 and a FIRST ratio of 0.25 give factor 50, so popupOffsetY
        // is 250.
        int factor = (int) ((float) this.magnifierPopup.getHeight() * this.composingData.getTextWidth(ComposingEnvironmentImpl.ComposingMode.FIRST));
        // Space above the panel: the host's getLeftEdge value minus this view's height, the
        // keyboard height and the status bar; for example 1920 - 150 - 800 - 60 = 910.
        int offsetY = (this.composingData.getLeftEdge() - this.getMeasuredHeight() - this.composingData.getConfigHeight()) - statusBar;
        int popupOffsetY = factor + this.magnifierPopup.getHeight();
        // Distance from the touch point down to the view's bottom, floored at 0; a height of 150
        // and y of 40 give 110.
        int popupSpace = Math.max(this.getMeasuredHeight() - relativeY, 0);

        if (offsetY >= this.magnifierPopup.getHeight()) {
            // Centres the popup on the touch point, shifted by the keyboard's horizontal offset.
            location[0] = relativeX - (this.magnifierPopup.getWidth() / 2) + this.composingData.getConfigWidth();
            // Raised by popupOffsetY plus popupSpace but limited by the status bar. With the
            // numbers above, -(250 + 110) = -360 is compared with 800 + 60 - 1920 = -1060, and
            // -360 is kept.
            location[1] = Math.max(0 - popupOffsetY - popupSpace, this.composingData.getConfigHeight() + statusBar - this.composingData.getLeftEdge());
        } else {
            // not enough room above: place the magnifier beside the touch point
            int marginLeft = this.composingData.getConfigWidth() + relativeX;
            // Room to the right of the touch point, measured from the touch's screen x to the
            // host's right edge.
            int offsetX = this.composingData.getRightEdge() - marginLeft;
            // Gap between the touch point and the magnifier, scaled from the popup width by the
            // SECOND ratio.
            int secondFactor = (int) ((float) this.magnifierPopup.getWidth() * this.composingData.getTextWidth(ComposingEnvironmentImpl.ComposingMode.SECOND));
            // With more room on the right, the magnifier sits right of the touch; otherwise it
            // sits left, with its own width subtracted. With composing enabled it is centred
            // vertically on offsetY; when disabled, on the touch point's distance from the bottom.
            if (marginLeft < offsetX) {
                if (this.isComposingEnabled()) {
                    location[0] = marginLeft + secondFactor;
                    location[1] = offsetY - this.magnifierPopup.getHeight() / 2;
                } else {
                    location[0] = marginLeft + secondFactor;
                    location[1] = 0 - popupSpace - this.magnifierPopup.getHeight() / 2;
                }
            } else if (this.isComposingEnabled()) {
                location[0] = marginLeft - secondFactor - this.magnifierPopup.getWidth();
                location[1] = offsetY - this.magnifierPopup.getHeight() / 2;
            } else {
                location[0] = marginLeft - secondFactor - this.magnifierPopup.getWidth();
                location[1] = 0 - popupSpace - this.magnifierPopup.getHeight() / 2;
            }

            // When enabled, y is clamped to the range 0 to getLeftEdge minus the popup height, and
            // the upper bound wins if that range is empty. When disabled, y is clamped to
            // -(offsetY + view height) up to 0; offsetY 100 with height 150 keeps y within -250 to
            // 0.
            if (this.isComposingEnabled()) {
                int maxOffsetY = this.composingData.getLeftEdge() - this.magnifierPopup.getHeight();
                if (location[1] < 0) {
                    location[1] = 0;
                }
                if (location[1] > maxOffsetY) {
                    location[1] = maxOffsetY;
                }
            } else {
                int minOffsetY = 0 - offsetY - this.getMeasuredHeight();
                if (location[1] > 0) {
                    location[1] = 0;
                }
                if (location[1] < minOffsetY) {
                    location[1] = minOffsetY;
                }
            }
        }

        // lay out the magnified text around the cursor
        MagnifierPopup popup = this.magnifierPopup;
        MagnifierView magnifierView = popup.magnifierView;
        int viewWidth = magnifierView.bitmap.getWidth();
        // cursor[0] selects the segment, and splitIndex minus cursor[1], floored at 0, is how many
        // characters are measured left of the cursor.
        int[] cursor = magnifierView.listener.getLocationArray();
        ComposingSegment segment = magnifierView.listener.getSegment(cursor[0]);
        int prefixLength = segment.splitIndex - cursor[1];
        int measureEnd = prefixLength < 0 ? 0 : prefixLength;
        // The magnified text is drawn at 1.5 times the panel's scale: both the scroll and the text
        // size are multiplied by 1.5.
        int padding = (int) (magnifierView.listener.getScroll() * 1.5F);
        magnifierView.textPaint.setTextSize(magnifierView.listener.getTextSize() * 1.5F);
        magnifierView.text = segment.text;
        // The view's splitIndex takes the segment's length; MagnifierView draws the characters
        // before that index in the selected colour.
        magnifierView.splitIndex = segment.length;
        int prefixWidth = (int) magnifierView.textPaint.measureText(magnifierView.text, 0, measureEnd);
        int center = viewWidth / 2;
        // Puts the cursor's character boundary at the bitmap centre, shifted left by the scaled
        // scroll; width 200, prefix 60 and padding 15 give 100 - 60 - 15 = 25.
        magnifierView.textX = center - prefixWidth - padding;
        Paint.FontMetricsInt fontMetrics = magnifierView.textPaint.getFontMetricsInt();
        int textHeight = fontMetrics.bottom - fontMetrics.top;
        // The baseline sits the font's bottom metric below the bitmap's vertical centre.
        magnifierView.textY = magnifierView.bitmap.getHeight() / 2 + fontMetrics.bottom;
        int cursorLeft = center - padding;
        // The highlight starts at the cursor and is twice the icon width wide. Its height is the
        // text height minus 2, starting 2 pixels below the top of a text box centred vertically.
        magnifierView.background.left = cursorLeft;
        magnifierView.background.top = magnifierView.bitmap.getHeight() / 2 - textHeight / 2 + 2;
        magnifierView.background.right = cursorLeft + magnifierView.listener.getIconWidth() * 2;
        magnifierView.background.bottom = magnifierView.background.top + textHeight - 2;
        // The target is stored on the popup and compared further down with screenLocation.
        popup.location = location;

        MagnifierPopup shownPopup = this.magnifierPopup;
        boolean binderAlive;
        IBinder windowToken;
        // The popup is shown or moved only while the anchor is on screen and has a live window
        // token; otherwise the call ends without touching the window.
        if (shownPopup.anchor != null && shownPopup.anchor.isShown()
                && (windowToken = shownPopup.anchor.getWindowToken()) != null) {
            binderAlive = windowToken.isBinderAlive();
        } else {
            binderAlive = false;
        }
        if (binderAlive) {
            // The first show sizes the window from the magnifier bitmap and is skipped while that
            // height is 0; screenLocation records where the window was placed.
            if (!shownPopup.isShowing()) {
                int magnifierViewHeight = shownPopup.magnifierView.getMagnifierViewHeight();
                if (magnifierViewHeight > 0) {
                    shownPopup.setWidth(shownPopup.magnifierView.getMagnifierViewWidth());
                    shownPopup.setHeight(magnifierViewHeight);
                    // 51 = Gravity.TOP | Gravity.LEFT
                    shownPopup.showAtLocation(shownPopup.anchor, 51, shownPopup.location[0], shownPopup.location[1]);
                    shownPopup.screenLocation[0] = shownPopup.location[0];
                    shownPopup.screenLocation[1] = shownPopup.location[1];
                    shownPopup.show();
                }
                return;
            }
            int measuredWidth = shownPopup.magnifierView.getMeasuredWidth();
            int measuredHeight = shownPopup.magnifierView.getMeasuredHeight();
            // A popup that is already showing is updated only when the target differs from
            // screenLocation, so a repeated position causes no window update.
            if (shownPopup.location[0] != shownPopup.screenLocation[0] || shownPopup.location[1] != shownPopup.screenLocation[1]) {
                shownPopup.update(shownPopup.location[0], shownPopup.location[1], measuredWidth, measuredHeight);
                shownPopup.screenLocation[0] = shownPopup.location[0];
                shownPopup.screenLocation[1] = shownPopup.location[1];
                shownPopup.show();
            }
        }
    }

    @Override
    public final void dismissMagnifier() {
        if ((this.magnifierPopup != null) && (this.magnifierPopup.isShowing())) {
            this.magnifierPopup.dismiss();
        }
    }

    /**
     * Passes the flag to the spell display's dim switch; does nothing before a panel exists.
     */
    public final void setComposingWidthRatioForCloud(boolean param) {
        if (this.content != null) {
            this.content.displayPair.spellDisplay.setDimmed(param);
        }
    }

}
