/*
 * Decides whether a gesture routed here becomes handwriting. Every event is buffered as a copy. A
 * second DOWN, or a path length beyond the threshold, replays the buffer to the host's
 * dispatchTouchUp and switches the host to Hcr. UP or CANCEL arms a 300 ms timeout; unless another
 * DOWN arrives first, it resets this state, sets the host to Idle and hides the editor. On a first
 * DOWN, one package's editor loses its composing text when the touch lands near the right edge.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.listener.InputState;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class OutsideState extends InputState {
    DisplayHost host;
    InputHost editor;
    /**
     * Package name read from a string resource and compared with the editor's package.
     */
    private String excludedPackage;
    private int tapCount;
    private float movedDistance;
    private PointF lastPoint;
    /**
     * Limit on total finger travel, in the event's coordinate units.
     */
    private float threshold;
    /**
     * Owned copies of every event since the last reset, recycled on flush or reset.
     */
    private ArrayList<MotionEvent> pendingEvents;
    private Handler timeoutHandler;
    private ScreenInfo metrics;
    private UserSettings settings;
    private StateQuery session;

    static final class TimeoutHandler extends Handler {
        /**
         * Weak, so a pending timeout doesn't keep the state alive; a collected owner turns the
         * message into a no-op.
         */
        private WeakReference<OutsideState> owner;

        TimeoutHandler(OutsideState state) {
            this.owner = new WeakReference<>(state);
        }

        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            OutsideState state = this.owner.get();
            if (state == null) {
                return;
            }
            switch (message.what) {
                // Message 0 is the tap timeout.
                case 0:
                    state.reset();
                    state.host.setState(DisplayState.Idle);
                    state.editor.onHide();
                    return;
                default:
                    return;
            }
        }
    }

    public OutsideState(DisplayHost popupHost, ScreenInfo screenInfo, InputHost inputHost, UserSettings userSettings, StateQuery stateQuery) {
        this.host = popupHost;
        this.editor = inputHost;
        this.settings = userSettings;
        this.session = stateQuery;
        this.metrics = screenInfo;
        this.tapCount = 0;
        this.pendingEvents = new ArrayList<>();
        this.lastPoint = new PointF();
        this.movedDistance = 0.0f;
        this.threshold = this.settings.writeThreshold;
        this.excludedPackage = popupHost.getContext().getString(R.string.setting_tencent_mm_package);
        this.timeoutHandler = new TimeoutHandler(this);
    }

    // Replays the buffered events to the host and switches to handwriting.
    private void flushToHcr() {
        for (MotionEvent event : this.pendingEvents) {
            // Replayed in arrival order; the list is cleared before reset(), which then has
            // nothing left to recycle.
            this.host.dispatchTouchUp(event);
            event.recycle();
        }
        this.pendingEvents.clear();
        reset();
        this.host.setState(DisplayState.Hcr);
    }

    @Override
    public final void onStart() {
        reset();
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        // The caller may reuse its event after this call, so a copy is kept.
        this.pendingEvents.add(MotionEvent.obtain(motionEvent));
        switch (motionEvent.getAction()) {
            case 0:
                this.timeoutHandler.removeMessages(0);
                this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                this.tapCount++;
                // A second DOWN before the timeout fires means handwriting; the buffer then holds
                // the first tap and this DOWN.
                if (this.tapCount > 1) {
                    flushToHcr();
                    return;
                }
                this.threshold = this.settings.writeThreshold;
                EditorInfo editorInfo = this.editor.getEditorInfo();
                boolean shouldClear = false;
                // Checked only while the session is not ready, for that package's editor, with no
                // hint and the low two bits of imeOptions not both set.
                if (!this.session.isReady() && editorInfo != null && this.excludedPackage.equals(editorInfo.packageName) && TextUtils.isEmpty(editorInfo.hintText) && (editorInfo.imeOptions & 3) != 3) {
                    int widthPixels = DisplayUtils.getDisplayMetrics(this.host.getContext()).widthPixels;
                    int screenHeight = this.metrics.getScreenHeight();
                    int x = (int) motionEvent.getX();
                    // y is measured up from the bottom of the host's bounds. With a 1080 px wide
                    // display and a screen height of 200, x must exceed 928.8 and y must lie
                    // between 200 and 256.
                    int y = this.host.getBounds().height() - ((int) motionEvent.getY());
                    if (x > widthPixels * 0.86f && y > screenHeight && y < screenHeight * 1.28f) {
                        shouldClear = this.editor.isComposing();
                    }
                }
                if (shouldClear) {
                    // Clearing the composing text ends the gesture here, back in Idle.
                    this.editor.clearComposing();
                    reset();
                    this.host.setState(DisplayState.Idle);
                    return;
                }
                return;
            case 1:
            case 3:
                // tapCount is kept, so a DOWN within 300 ms counts as the second tap.
                this.timeoutHandler.sendEmptyMessageDelayed(0, 300L);
                return;
            case 2:
                // Adds the straight distance from the last point: moves from (0,0) to (3,4) to
                // (6,8) add 5 + 5 = 10. The sum carries across taps until reset().
                this.movedDistance += (float) Math.sqrt(Math.pow(motionEvent.getX() - this.lastPoint.x, 2.0d) + Math.pow(motionEvent.getY() - this.lastPoint.y, 2.0d));
                this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                if (this.movedDistance > this.threshold) {
                    flushToHcr();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onReset() {
        reset();
    }

    final void reset() {
        // Leaves the host state alone; callers set it.
        this.timeoutHandler.removeMessages(0);
        InsideState.recycleEvents(this.pendingEvents);
        this.movedDistance = 0.0f;
        this.tapCount = 0;
    }
}
