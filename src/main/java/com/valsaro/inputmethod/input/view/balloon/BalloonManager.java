/*
 * Shows a small popup balloon of candidate characters over a pressed key and routes touches into
 * it. A request is answered through resultListener. onFinish checks that the answered index still
 * equals requestId, then asks the target's DrawableLoader for the key's label. updateBalloon
 * parses that label into grid items, sizes the grid and popup, computes a position with
 * calculateBalloonPosition, and either moves or shows the popup. requestId, pendingKey and target
 * are shared state: onSelect clears the first two so late answers are dropped, and onTouch
 * forwards gestures to the grid while the popup shows.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.SelectionListener;
import com.valsaro.inputmethod.input.view.display.impl.DisplayView;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.grid.SelectableGrid;
import com.valsaro.inputmethod.input.view.grid.popup.PreviewPopup;
import com.valsaro.inputmethod.service.aidl.DrawableLoader;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小气球展开管理器
 * 
 */
public final class BalloonManager implements SelectionListener {

    /** DEBUG TAG */
    private static final String TAG = "BalloonManager";

    private KeyActionSink inputState;
    private FeatureHost inputSettings;
    private UserSettings keyboardSettings;

    private InputModeState inputDatabase;
    /** 子视图提供者 */
    ScreenInfo viewProvider;

    /**
     * Handed to every filled grid as its selection handler, so picks in the balloon reach the IME
     * context.
     */
    final ImeContext eventHandler;
    /** 气球窗口的容器 */
    BalloonContentView contentView;

    /** 上下文 */
    Context context;

    /** 气球展示位置 */
    int[] position;

    /** 气球窗口 */
    PreviewPopup balloonWindow;
    /** 气球展开请求ID */
    int requestId = -1;
    /**
     * Key whose label is awaited. It is set in onFinish and cleared by onSelect, and updateBalloon
     * continues only while it still equals the loaded key.
     */
    String pendingKey;

    private String lastKey = null;

    /** 气球展开的目标 */
    BalloonTarget target;

    /**
     * Host view the popup is anchored to. updateBalloon reads its window token and
     * calculateBalloonPosition its size, so setAnchorView must have supplied it before a label
     * arrives.
     */
    View anchorView;

    /**
     * 构造
     * 
     * @param context
     * @param inputSettings
     * @param inputDatabase
     * @param inputState
     * @param viewProvider
     * @param eventHandler
     */
    public BalloonManager(Context context, FeatureHost inputSettings,
            InputModeState inputDatabase, KeyActionSink inputState,
            ScreenInfo viewProvider, ImeContext eventHandler) {
        this.context = context;

        this.inputSettings = inputSettings;
        this.inputDatabase = inputDatabase;
        this.inputState = inputState;
        keyboardSettings = this.inputSettings.getKeyboard();
        this.viewProvider = viewProvider;
        this.eventHandler = eventHandler;
    }

    /**
     * 气球展开条件回调
     */
    private IndexedFinishCallback<SelectableGrid> resultListener =
            new IndexedFinishCallback<SelectableGrid>() {
                @Override
                public final void onFinish(int requestIndex, boolean isShowing, SelectableGrid panel) {
                    // An index other than requestId means the request was replaced or cancelled
                    // (onSelect sets -1), so a balloon left over from it is closed instead of
                    // being refilled.
                    if (requestId != requestIndex) {
                        // 请求已过期则隐藏气球
                        if (balloonWindow != null && balloonWindow.isShowing()) {
                            balloonWindow.dismiss();
                        }
                        return;
                    }
                    DebugLog.debug(TAG, "show balloon ResultListener: " + requestIndex);
                    // Without a loader this answer shows nothing.
                    DrawableLoader loader = target.loader;
                    if (loader != null) {
                        // Recording the key before loading lets onSelect cancel the result by
                        // clearing pendingKey before updateBalloon runs.
                        pendingKey = target.key;
                        loader.loadDrawable(target.key, false, (key, isIconLabel, tintableDrawable) -> updateBalloon(panel, isShowing, key, isIconLabel, tintableDrawable));
                    }
                }

                // Fills the grid from the loaded label and shows or moves the popup. It returns
                // early when the label belongs to a key other than target.key, when no drawable
                // was loaded, or when the request was cancelled.
                private void updateBalloon(SelectableGrid panel, boolean isShowing, String key, boolean isIconLabel, TintableDrawable tintableDrawable) {
                    // ensure correct key
                    if (!key.equals(target.key)) {
                        return;
                    }

                    if (tintableDrawable == null) {
                        return;
                    }

                    if (pendingKey != null && pendingKey.equals(key)) {
                        // 标签格式: 候选字符\默认选中下标
                        String[] labels = StringUtil.splitEscaped(((TextDrawable) tintableDrawable).getText().toString(), '\\');
                        int defaultIndex = -1;
                        List<String> texts = new ArrayList<String>();
                        if (labels.length == 2) {
                            defaultIndex = NumberUtils.parseInt(labels[1]);
                            String candidateChars = labels[0];
                            for (int i = 0; i < candidateChars.length(); i++) {
                                texts.add(String.valueOf(candidateChars.charAt(i)));
                            }
                        } else if (labels.length == 1) {
                            texts.add(labels[0]);
                        } else {
                            return;
                        }
                        // The popup is created once and reused for later balloons.
                        if (balloonWindow == null) {
                            balloonWindow = new PreviewPopup(context);
                        }

                        // 锚点视图所在窗口变化时重新绑定
                        View anchorView = balloonWindow.anchorView;
                        // The popup is rebound when it has no anchor yet or its anchor now sits in
                        // a different window than the manager's anchor view.
                        if (anchorView == null || anchorView.getWindowToken() != BalloonManager.this.anchorView.getWindowToken()) {
                            balloonWindow.setAnchorView(BalloonManager.this.anchorView);
                        }

                        // The container is created and set as popup content once; later calls only
                        // swap the grid inside it.
                        if (contentView == null) {
                            contentView = new BalloonContentView(context);
                            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            balloonWindow.setContentView(contentView);
                        }
                        // A single item gets a square cell of balloonHeight; otherwise each
                        // character gets a DIP_30 cell plus itemGap on each side. For example, 3
                        // characters with a 90 px cell and itemGap 6 give 3 × 90 + 12 = 282 px.
                        // The DIP_60 value held in balloonWidth is used as the popup height.
                        int balloonHeight = panel.maxVisibleItems + panel.itemGap * 2;
                        int defaultWidth = (int) context.getResources().getDimension(R.dimen.DIP_30);
                        int balloonWidth = (int) context.getResources().getDimension(R.dimen.DIP_60);
                        int balloonSelectedWidth = 0;
                        if (texts.size() == 1) {
                            balloonSelectedWidth = balloonHeight;
                        } else {
                            balloonSelectedWidth = texts.size() * defaultWidth + panel.itemGap * 2;
                        }
                        panel.setBounds(0, 0, balloonSelectedWidth, balloonWidth);

                        // Row height matches the cell size chosen above, so items line up with the
                        // computed popup width.
                        if (texts.size() == 1) {
                            ((SelectableGrid.StringListAdapter) panel.adapter).rowHeight = balloonHeight;
                        } else {
                            ((SelectableGrid.StringListAdapter) panel.adapter).rowHeight = defaultWidth;
                        }

                        SelectableGrid.StringListAdapter adapter = panel.getAdapter();
                        adapter.items = texts;
                        adapter.notifyListener();
                        // Horizontal padding is added only for several items; a single item fills
                        // the full width.
                        if (texts.size() > 1) {
                            panel.setPadding(panel.itemGap, panel.itemGap, panel.itemGap, panel.itemGap);
                        } else {
                            panel.setPadding(0, panel.itemGap, 0, panel.itemGap);
                        }

                        panel.selectionHandler = eventHandler;
                        panel.itemDecorator = target.view;
                        // Moves the highlight to the label's default index; a single item passes
                        // -1.
                        panel.dragTo(defaultIndex);

                        contentView.setContentGrid(panel);
                        balloonWindow.setWidth(balloonSelectedWidth);
                        balloonWindow.setHeight(balloonWidth);

                        // 设置气球位置
                        if (position == null) {
                            position = new int[2];
                        }
                        // The position array is allocated once and overwritten on every call.
                        calculateBalloonPosition(position, panel, target, balloonSelectedWidth, balloonWidth, isShowing);

                        // A showing popup is invalidated and moved or resized in place; a hidden
                        // one is shown. Both happen only while the anchor is attached, and any
                        // pending timer is cancelled first.
                        if (balloonWindow.isShowing()) {
                            DebugLog.debug(TAG, "delayedUpdate: " + panel);
                            if (balloonWindow.isAnchorAttached()) {
                                View balloonContent = balloonWindow.getContentView();
                                if (balloonContent != null) {
                                    balloonContent.invalidate();
                                }
                                if (balloonWindow.timer.pending) {
                                    balloonWindow.timer.cancel();
                                }
                                balloonWindow.update(position[0], position[1], balloonSelectedWidth, balloonWidth);
                            }
                        } else {
                            DebugLog.debug(TAG, "delayedShow: " + panel);
                            if (balloonWindow.isAnchorAttached()) {
                                if (balloonWindow.timer.pending) {
                                    balloonWindow.timer.cancel();
                                }
                                // 51 and 83 are the Gravity combinations TOP|LEFT and BOTTOM|LEFT.
                                // This condition must match the one in calculateBalloonPosition,
                                // which measures top from the bottom edge in the same case.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isShowing) {
                                    balloonWindow.showAtLocation(balloonWindow.anchorView, 51, position[0], position[1]);
                                } else {
                                    balloonWindow.showAtLocation(balloonWindow.anchorView, 83, position[0], position[1]);
                                }
                            }
                        }
                    }
                }
            };

    @Override
    public final void onSelect(int targetIndex) {
        // Clearing both fields makes any later onFinish or updateBalloon for the current request
        // drop its result.
        pendingKey = null;
        requestId = -1;
        if (balloonWindow != null && balloonWindow.isShowing()) {
            DebugLog.debug(TAG, "dismiss: " + targetIndex);
            balloonWindow.hideAfter(targetIndex);
        }
    }

    /**
     * Writes x and y into position. x centres the popup on the key and shifts it by offsetX. For
     * example, anchorX 100, anchorWidth 80 and popup width 282 give 100 − 101 = −1, which is
     * clamped to 0. The popup width was set just before the call, so getWidth returns the new
     * size.
     */
    private void calculateBalloonPosition(int[] position, SelectableGrid window, BalloonTarget target, int windowWidth, int windowHeight, boolean isShowing) {
        position[0] = position[1] = 0;
        int anchorCenterX = target.anchorX;
        int left = anchorCenterX - (balloonWindow.getWidth() - target.anchorWidth) / 2;
        int top = target.anchorY;

        // Extra vertical spacing equal to how much a grid item is wider than a keyboard key.
        int gap = window.itemWidth - viewProvider.getKeyWidth();

        left += target.offsetX;

        if (left < 0) {
            left = 0;
        }

        // With bottom gravity, top becomes the distance from the anchor view's bottom: gap +
        // (anchor height − anchorY) + offsetY. Otherwise the popup ends above anchorY; for
        // example, anchorY 300, height 180, gap 10 and offsetY 0 give top 110.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || isShowing) {
            int view = top;
            View balloon = balloonWindow.anchorView;
            if (balloon != null) {
                view = balloon.getHeight() - top;
            }
            top = gap + view + target.offsetY;
        } else {
            top -= windowHeight + gap + target.offsetY;
        }

        // Keeps the popup's right edge inside the anchor view's width.
        int width = balloonWindow.anchorView.getWidth();
        if (left > width - windowWidth) {
            left = width - windowWidth;
        } else if (left < 0) {
            left = 0;
        }
        position[0] = left;
        position[1] = top;
    }

    /**
     * An existing popup is rebound as well, so it follows the new view.
     */
    public final void setAnchorView(DisplayView view) {
        this.anchorView = view;
        if (balloonWindow != null) {
            balloonWindow.setAnchorView(this.anchorView);
        }
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        boolean isBalloonShow = balloonWindow != null && balloonWindow.isShowing();
        if (isBalloonShow) {
            BalloonContentView balloonContent = (BalloonContentView) balloonWindow.getContentView();
            // The event is shifted left by half of anchorX (integer division) for the grid, then
            // shifted back so the caller sees its original coordinates. The method returns true
            // whether or not a balloon is showing.
            event.offsetLocation(-target.anchorX / 2, 0.0f);
            balloonContent.getContentGrid().onTouchEvent(event);
            event.offsetLocation(target.anchorX / 2, 0.0f);
        }
        return true;
    }

    /**
     * Key a balloon is requested for: anchor fields and offsets place the popup, view decorates
     * grid items, and key with loader fetch the label.
     */
    final class BalloonTarget {
        int anchorX;
        int anchorY;
        int anchorWidth;
        int offsetX;
        int offsetY;
        KeyAction view;
        String key;
        DrawableLoader loader;
    }
}
