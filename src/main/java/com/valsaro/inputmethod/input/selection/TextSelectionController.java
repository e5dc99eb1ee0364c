/*
 * Base controller for the editing keyboard. performAction maps negative function key codes to
 * actions on the current InputConnection: cursor moves, line-home and line-end jumps, forward
 * delete, select-all, cut, copy, paste and clear-all. Each action reads fresh ExtractedText from
 * the editor rather than caching it, and most editing actions end with stopSelection. Selection
 * mode is held in InputModeController state 8192, and the value 0 makes isShiftPressed true, so
 * arrows and home/end extend the selection. Subclasses supply startSelection and stopSelection and
 * may change how arrow keys are sent.
 */
package com.valsaro.inputmethod.input.selection;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;

public abstract class TextSelectionController {

    protected ImeContext controller;

    /**
     * Holds mode state 8192, which isShiftPressed reads and enterSelectionMode and
     * exitSelectionMode write.
     */
    protected InputModeController modifierState;

    protected ClipboardManager clipboard = null;

    public TextSelectionController(ImeContext controller, InputModeController modifierStateManager) {
        this.controller = controller;
        this.modifierState = modifierStateManager;

        // Fetched once here; the paste key checks it for text before pasting.
        clipboard = (ClipboardManager) this.controller.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void selectAll() {
        InputConnection connection = controller.getInputConnection();
        if (null != connection) {
            connection.performContextMenuAction(android.R.id.selectAll);
        }
    }

    /**
     * Returns true only when a copy was requested, which needs a copyable selection and a live
     * connection; a successful copy also calls stopSelection.
     */
    private boolean copySelection() {
        if (canCopy()) {
            InputConnection connection = controller.getInputConnection();
            if (null != connection) {
                connection.performContextMenuAction(android.R.id.copy);
                stopSelection();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the input class, except for text fields, where the text variation is returned so
     * callers can compare it with TYPE_TEXT_VARIATION_PASSWORD. Example: TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_PASSWORD yields the password variation, TYPE_CLASS_NUMBER yields the
     * number class, and with no EditorInfo the result is 0.
     */
    private int getInputTypeClass() {
        EditorInfo info = controller.getEditorInfo();
        if (info != null) {
            int cls = info.inputType & InputType.TYPE_MASK_CLASS;
            if (cls == InputType.TYPE_CLASS_TEXT) {
                cls = info.inputType & InputType.TYPE_MASK_VARIATION;
            }
            return cls;
        }
        return 0;
    }

    /**
     * False for password text fields; otherwise true only when extracted text exists, is non-empty
     * and the selection spans at least one character.
     */
    private boolean canCopy() {
        int cls = getInputTypeClass();
        if ((cls == InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            return false;
        }
        ExtractedText extractedText = getExtractedText();
        return ((null != extractedText)
                && (extractedText.text.length() > 0)
                && (extractedText.selectionEnd != extractedText.selectionStart)
        );
    }

    /**
     * Clears state 8192 and commits it, which makes isShiftPressed return true.
     */
    protected final void exitSelectionMode() {
        modifierState.setPendingState(8192, 0);
        modifierState.commitPending();
    }

    // 处理编辑键盘上的功能键（键码为负数）
    public final boolean performAction(int keyCode) {
        // Returns true for every recognised code, even when there is no editor and nothing
        // happened; any other code returns false so the caller can handle it.
        switch (keyCode) {
            // Codes -1041 to -1044 send left, up, right and down through sendArrowKey.
            case -1041:
                sendArrowKey(0);
                return true;
            case -1042:
                sendArrowKey(1);
                return true;
            case -1043:
                sendArrowKey(2);
                return true;
            case -1044:
                sendArrowKey(3);
                return true;
            // Tab is sent as a key event, and stopSelection runs afterwards.
            case -1040:
                controller.sendKeyCode(KeyEvent.KEYCODE_TAB);
                stopSelection();
                return true;
            // Forward delete. With a collapsed cursor before the end of the text, it removes the
            // one character after the cursor. With a selection, a DEL key erases the selection. At
            // the end of the text nothing happens.
            case -1039:
                ExtractedText text = getExtractedText();
                if (null != text) {
                    int end = text.selectionStart;
                    int old = text.selectionEnd;
                    if (old == end) {
                        if (text.selectionEnd < text.text.length()) {
                            InputConnection connection = controller.getInputConnection();
                            if (null != connection) {
                                connection.deleteSurroundingText(0, 1);
                            }
                        }
                    } else {
                        controller.sendKeyCode(KeyEvent.KEYCODE_DEL);
                    }
                }
                return true;
            // Line end jumps to the next newline at or after the later selection edge, or to the
            // end of the text if there is none. Example: with five characters, a newline at index
            // 2 and the cursor at 1, indexOf returns 2, so the cursor moves to 2. With shift
            // pressed, the selection instead runs from selectionStart to 2.
            case -1038:
                boolean shiftPressed = isShiftPressed();
                ExtractedText extractedText = getExtractedText();
                if (null != extractedText) {
                    String allText = extractedText.text.toString();
                    int length = allText.length();
                    int cursor = Math.max(extractedText.selectionStart, extractedText.selectionEnd);//当前选中光标的位置
                    InputConnection connection = controller.getInputConnection();
                    if (null != connection) {
                        int lineEndIndex = allText.indexOf('\n', cursor);
                        if (shiftPressed) {
                            // indexOf returns -1 when there is no newline.
                            if (lineEndIndex >= 0) {
                                connection.setSelection(extractedText.selectionStart, lineEndIndex);
                            } else {
                                connection.setSelection(extractedText.selectionStart, length);
                            }
                        } else {
                            if (lineEndIndex >= 0) {
                                connection.setSelection(lineEndIndex, lineEndIndex);
                            } else {
                                connection.setSelection(length, length);
                            }
                        }
                    }
                }
                return true;
            // Line home moves to just after the last newline before the earlier selection edge.
            // Example: with a newline at index 2 and the cursor at 4, lastIndexOf returns 2, so
            // the target is 3. With no newline, lastIndexOf returns -1 and the target is 0. With
            // shift pressed, selectionStart stays as the anchor.
            case -1037:
                boolean isShiftPress = isShiftPressed();
                ExtractedText lineHomeText = getExtractedText();
                if (null != lineHomeText) {
                    String allText = lineHomeText.text.toString();
                    int cursor = Math.min(lineHomeText.selectionStart, lineHomeText.selectionEnd);//当前选中光标的位置
                    InputConnection connection = controller.getInputConnection();
                    if (null != connection) {
                        String lineText = allText.substring(0, cursor);
                        int lineBeginIndex = lineText.lastIndexOf('\n');
                        if (isShiftPress) {
                            connection.setSelection(lineHomeText.selectionStart, lineBeginIndex + 1);
                        } else {
                            connection.setSelection(lineBeginIndex + 1, lineBeginIndex + 1);
                        }
                    }
                }
                return true;
            // Codes -1036, -1035 and -1034 delegate to selectAll, stopSelection and
            // startSelection.
            case -1036:
                selectAll();
                return true;
            case -1035:
                stopSelection();
                return true;
            case -1034:
                startSelection();
                return true;
            // Cut runs only when canCopy allows it, so password fields and empty selections are
            // left untouched; stopSelection runs after the cut.
            case -1033:
                if (canCopy()) {
                    InputConnection connection = controller.getInputConnection();
                    if (null != connection) {
                        connection.performContextMenuAction(android.R.id.cut);
                        stopSelection();
                    }
                }
                return true;
            // Performs the same cut as -1033.
            case -1032:
                if (canCopy()) {
                    InputConnection connection = controller.getInputConnection();
                    if (null != connection) {
                        connection.performContextMenuAction(android.R.id.cut);
                        stopSelection();
                    }
                }
                return true;
            // Falls through into -1029, so the copy runs on the text just selected.
            case -1030:
                // 全选后继续执行复制
                selectAll();
            case -1029:
                copySelection();
                return true;
            // Paste needs both selection offsets to be non-negative and the clipboard to hold
            // text; stopSelection runs only after an actual paste.
            case -1031:
                boolean canPaste = false;
                ExtractedText pasteTargetText = getExtractedText();
                if ((null != pasteTargetText) && (pasteTargetText.selectionEnd >= 0) && (pasteTargetText.selectionStart >= 0)) {
                    if (clipboard.hasText()) {
                        canPaste = true;
                    }
                }
                if (canPaste) {
                    InputConnection connection = controller.getInputConnection();
                    if (null != connection) {
                        connection.performContextMenuAction(android.R.id.paste);
                        stopSelection();
                    }
                }
                return true;
            // Clear all selects the whole text and then sends DEL to erase it. DEL is sent even
            // when the text is empty, as long as extracted text was obtained.
            case -1028:
                ExtractedText clearAllText = getExtractedText();
                if (null != clearAllText) {
                    CharSequence str = clearAllText.text;
                    if (!TextUtils.isEmpty(str)) {
                        InputConnection connection = controller.getInputConnection();
                        if (null != connection) {
                            connection.setSelection(0, str.length());
                        }
                    }
                    controller.sendKeyCode(KeyEvent.KEYCODE_DEL);
                    stopSelection();
                }
                return true;
        }
        return false;
    }

    protected final void enterSelectionMode() {
        modifierState.setPendingState(8192, 1);
        modifierState.commitPending();
    }

    /**
     * Maps directions 0 to 3 to the left, up, right and down D-pad keys; any other value sends the
     * D-pad centre key.
     */
    public void sendArrowKey(int direction) {
        ImeContext controller;
        int keyEvent;
        switch (direction) {
            case 0:
                controller = this.controller;
                keyEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case 1:
                controller = this.controller;
                keyEvent = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case 2:
                controller = this.controller;
                keyEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 3:
                controller = this.controller;
                keyEvent = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            default:
                controller = this.controller;
                keyEvent = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
        }
        controller.sendKeyCode(keyEvent);
    }

    protected abstract void startSelection();

    public abstract void stopSelection();

    /**
     * Asks the editor for its current text and selection with a default request. Returns null when
     * there is no context or no connection.
     */
    public final ExtractedText getExtractedText() {
        if (null == controller) {
            return null;
        }
        InputConnection connection = controller.getInputConnection();
        if (connection != null) {
            ExtractedTextRequest request = new ExtractedTextRequest();
            return connection.getExtractedText(request, 0);
        }
        return null;
    }

    /**
     * True when state 8192 is 0, the value exitSelectionMode sets; enterSelectionMode sets 1,
     * which makes this false.
     */
    public final boolean isShiftPressed() {
        return modifierState.getState(8192) == 0;
    }
}
