/*
 * Routes keyboard input to handlers. Key actions go through dispatchKeyAction, which switches on
 * the action type and sends text, symbol, tap, candidate and cycle actions to InputKeyHandler, and
 * other keys, expressions and display events to KeyActionHandler. Pointer, layout and tracking
 * calls go straight to the engine proxies, while key down and up add vibration, delete requests
 * and a panel event.
 */
package com.valsaro.inputmethod.input.key;

import android.content.Context;

import com.valsaro.common.util.device.VibratorUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.alert.InputController;
import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.session.InputState;

/**
 * Dispatcher for input events, key actions and pointer interactions.
 */
public final class InputDispatcher implements InputActionMarker, PointerInputSink, KeyActionSink, SelectListener {
    private static final String TAG = "b";
    public InputController engine;
    public ActionCallback suggestions;
    public InputState listener;
    public ImeContext inputState;
    public DialogHost keyState;
    public PanelHost displayView;
    public AssistClient configManager;
    public InputEngineProxy inputService;
    /**
     * 处理 key 事件
     */
    public InputKeyHandler keyHandler;
    public InputModeController inputSession;
    public KeyActionHandler suggestionHandler;
    private Context appContext;

    /**
     * Builds only the two handlers and keeps the application context; the other public
     * collaborators, and the key handler's own fields such as imeEngine, must be assigned before
     * events arrive.
     */
    public InputDispatcher(Context context, InputState listener) {
        this.listener = listener;
        keyHandler = new InputKeyHandler();
        suggestionHandler = new KeyActionHandler(context);
        appContext = context.getApplicationContext();
    }

    /**
     * Switches to the skin's next layout of the current method and returns it, or -1 when there is
     * none; the handwrite area tip may show after the switch.
     */
    @Override
    public final int getPendingCount() {
        int count = suggestionHandler.keyState.cycleSkin();
        suggestionHandler.showHandwriteAreaTip();
        return count;
    }

    @Override
    public final void onPointerMove(int cursorPos, int s, int size) {
        // Passes a fixed 0 as the second argument, then reports mode 8193 while the session is in
        // hidden mode and the keyboard settings' inputType otherwise.
        inputService.onLayoutChanged(cursorPos, 0, s, size);
        int mode;
        if (inputSession.isHiddenMode()) {
            mode = 8193;
        } else {
            mode = suggestions.getKeyboard().inputType;
        }
        inputService.onModeChanged(mode);
    }

    @Override
    public final void initLayout(int totalWidth, int totalHeight, int width, int height, int capacity, int column, int mainLevel, int subLevel) {
        keyHandler.imeEngine.initKeyboardLayout(totalWidth, totalHeight, width, height, capacity, column, mainLevel, subLevel);
    }

    @Override
    public final boolean onTrackAction(int action, int x, int y) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onTrackAction: " + action + x);
        }
        keyHandler.imeEngine.inputPoint(action, x, y);
        // Returns true whatever the engine does with the point.
        return true;
    }

    @Override
    public final void onKeyDown(int index) {
        // Every key down vibrates for the keyboard's configured duration; key -1007 also asks for
        // delete(1) here and delete(2) on key up.
        int duration = suggestions.getKeyboard().vibrateDuration;
        VibratorUtils.vibrateFor(inputState.getContext(), duration);

        if (index == -1007) {
            inputService.delete(1);
        }
    }

    @Override
    public final void onKeyUp(int keyCode) {
        DebugLog.debug(TAG, "onKeyUp: " + keyCode);
        switch (keyCode) {
            // Key -1360 posts panel event 1 << 20 with no payload; codes other than it and -1007
            // are ignored.
            case -1360:
                displayView.onEvent(1 << 20, null);//00000000000100000000000000000000
                break;
            case -1007:
                inputService.delete(2);
                break;
        }
    }

    @Override
    public final boolean onKeyAction(KeyAction event) {
        DebugLog.debug(TAG, "onKeyAction: " + event);
        return dispatchKeyAction(event);
    }

    @Override
    public final void onSelect(Grid grid, int index) {
        if (grid != null) {
            // Only grid tag 12 focuses a candidate word; a null grid or any other tag does
            // nothing.
            switch (grid.getTag()) {
                case 12:
                    inputService.focusCandidateWord(index);
                    break;
            }
        }
    }

    /**
     * Dispatches a key action to the handler for its type.
     *
     * @param event action fired by button etc.
     * @return whether the action has been handled or not
     */
    public final boolean dispatchKeyAction(KeyAction event) {
        if (event == null) {
            return false;
        }
        // Types 0 and 6 share text input and 3 and 14 share the compose path; 13 and 15 leave the
        // switch and return true, 15 after running the compose check with its result ignored;
        // unlisted types such as 9 return false.
        switch (event.type) {
            case 0:
            case 6:
                return keyHandler.handleTextInput(event.label, event.flags, event.labels);
            case 1:
                return keyHandler.handleSymbolInput(event.label, event.labels);
            case 2:
                return keyHandler.handleKeyTap(event.keyCode, event.x, event.y, event.labels);
            case 3:
            case 14:
                // The compose check runs first; only when it declines does KeyActionHandler
                // process the key.
                if (handleComposeKey(event)) {
                    return true;
                } else {
                    return suggestionHandler.processKey(event.keyCode, event.flags, event.data, event.code);
                }
            case 4:
                return keyHandler.chooseCandidate(event.flags);
            case 5:
                return keyHandler.chooseCombination(event.flags);
            case 7:
                return keyHandler.handleCandidateSelect((Expression) event.data, event.flags);
            case 8:
                return suggestionHandler.handleExpressionEvent((EmojiPack) event.data);
            case 10:
                return keyHandler.chooseWordAt(event.flags);
            case 11:
                return keyHandler.dispatchInputAction(event);
            case 12:
                return suggestionHandler.handleDisplayEvent(event);
            case 13:
                break;
            case 15:
                handleComposeKey(event);
                break;
            case 16:
                return keyHandler.handleCandidateCycle(event.labels);
            default:
                return false;
        }
        return true;
    }

    /**
     * Handles the key through the mention controller only when state 1 is 2 and state 8 is 7;
     * otherwise returns false so the caller can fall back.
     */
    private boolean handleComposeKey(KeyAction action) {
        int state = inputSession.getState(8);
        int coreMode = inputSession.getState(1);
        if (coreMode == 2 && state == 7) {
            return keyHandler.decodeHelper.handleKeyCode(action.keyCode);
        }
        return false;
    }
}
