/*
 * Keeps a ledger of signed text lengths that this tracker commits or deletes through the editor's
 * InputConnection, and reconciles it against the selection updates later passed to setLayout.
 * commitText, isModeActive and start append entries to pendingLengths and adjust pendingTotal.
 * setLayout removes entries whose lengths, alone or as a leading run, equal the cursor movement it
 * sees, and reports 2 or 3 to the ModeListener in some unmatched or composing-region cases. Every
 * setLayout outside the first-update path re-arms a five-second handler message that discards
 * whatever is still unmatched. stop resets the ledger and initialCursor, so the next setLayout is
 * treated as a first update again.
 */
package com.valsaro.inputmethod.input.composing;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.control.ModeController;
import com.valsaro.inputmethod.input.mode.control.ModeListener;
import com.valsaro.inputmethod.input.selection.TextSelectionController;

import java.util.LinkedList;

/**
 * Tracks the lengths of text committed or deleted through the input connection,
 * so that later selection updates can be matched against them.
 */
public final class ComposingTracker implements ModeController {
    /**
     * Used only by the handler's message 2 path, which does nothing while this is null.
     */
    TextSelectionController selectionController;
    /**
     * Signed lengths in edit order: positive for text committed through commitText, negative
     * for removals recorded by isModeActive and start. Stays null until the first positive commit,
     * so removals before that are never recorded.
     */
    LinkedList<Integer> pendingLengths;
    /**
     * Values from the most recent setLayout, created lazily there; a fresh instance is all zeros,
     * so newLength - newEnd is 0 and it reads as having no composing region.
     */
    EditSnapshot snapshot;
    ImeContext imeContext;
    /**
     * Running total adjusted together with pendingLengths; the handler logs a nonzero leftover
     * value before resetting it to 0.
     */
    int pendingTotal;
    /**
     * -1 means unset. commitText sets it to the pre-commit cursor when enabled and no snapshot
     * exists yet, or the first setLayout sets it to newStart. While it is -1, setLayout takes its
     * first-update path, and only stop puts it back to -1.
     */
    private int initialCursor;
    private ModeListener listener;
    private boolean isGingerbreadOrLater;
    /**
     * Last text given to setComposingText; "" when nothing is being composed, which is what
     * isActive reports.
     */
    private String composingText;
    /**
     * When true, commitText captures initialCursor and compares the cursor before and after
     * committing.
     */
    private boolean enabled;
    /**
     * Created with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that builds this tracker.
     */
    private Handler handler;


    public ComposingTracker(ImeContext imeContext) {
        this.composingText = "";
        this.imeContext = imeContext;
        this.pendingTotal = 0;
        this.initialCursor = -1;
        this.isGingerbreadOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        // Message 1 discards an unreconciled ledger; message 2 moves the cursor according to a
        // stored snapshot.
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1:
                        // Runs 5 s after the last setLayout update; entries still queued at that
                        // point are no longer expected to match, so they are logged when their sum
                        // is nonzero and then discarded.
                        if (ComposingTracker.this.pendingLengths != null && (!ComposingTracker.this.pendingLengths.isEmpty() || ComposingTracker.this.pendingTotal != 0)) {
                            if (!ComposingTracker.this.pendingLengths.isEmpty()) {
                                int sum = 0;
                                for (int index = 0; index < ComposingTracker.this.pendingLengths.size(); index++) {
                                    sum += ComposingTracker.this.pendingLengths.get(index).intValue();
                                }
                                // Additions and removals that cancel out, e.g. [3, -3], sum to 0
                                // and are dropped without a log.
                                boolean unbalanced = sum != 0;
                                if (unbalanced && DebugLog.isEnabled()) {
                                    DebugLog.debug("Composing", "something error!");
                                    for (int index = 0; index < ComposingTracker.this.pendingLengths.size(); index++) {
                                        DebugLog.debug("Composing", String.format("array %d", ComposingTracker.this.pendingLengths.get(index)));
                                    }
                                }
                            }
                            if (ComposingTracker.this.pendingTotal != 0) {
                                DebugLog.debug("Composing", String.format("index %d", ComposingTracker.this.pendingTotal));
                            }
                            ComposingTracker.this.pendingLengths.clear();
                            ComposingTracker.this.pendingTotal = 0;
                            return;
                        }
                        return;

                    case 2:
                        // Values captured when the message was created; if setLayout has since
                        // moved the stored snapshot's cursor, the request is stale and ignored.
                        EditSnapshot editSnapshot = (EditSnapshot) message.obj;
                        final int cursor = editSnapshot.cursor;
                        final int newStart = editSnapshot.newStart;
                        if (ComposingTracker.this.imeContext == null || ComposingTracker.this.selectionController == null || ComposingTracker.this.imeContext.getInputConnection() == null || ComposingTracker.this.snapshot.cursor != cursor) {
                            return;
                        }
                        ComposingTracker.this.selectionController.performAction(-1034);
                        // Sends one arrow key per position between cursor and newStart; when
                        // newStart is not past cursor the loop does nothing. Example: cursor 4 and
                        // newStart 7 send three keys.
                        for (int i = 0; i < newStart - cursor; i++) {
                            ComposingTracker.this.selectionController.sendArrowKey(2);
                        }
                        return;

                    default:
                        return;
                }
            }
        };
    }

    /**
     * Returns the selection end from extracted text, or -1 when there is no connection or no
     * extracted text. A negative selection end falls back to the length of the text before the
     * cursor, requested up to the whole extracted length; if that also returns null, the negative
     * selection end is returned as is.
     */
    private static int getCursorPosition(InputConnection inputConnection) {
        int position;
        if (inputConnection != null) {
            ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText == null || extractedText.text == null) {
                position = -1;
            } else {
                position = extractedText.selectionEnd;
                if (position < 0) {
                    CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(extractedText.text.toString().length(), 0);
                    if (textBeforeCursor != null) {
                        position = textBeforeCursor.toString().length();
                    }
                }
            }
            return position;
        }
        position = -1;
        return position;
    }

    @Override
    public final void clear() {
        // Ends the composing region in place, keeping its text in the editor, unlike commit, which
        // first replaces it with an empty string. composingText is only reset when imeContext
        // exists.
        if (this.imeContext != null && this.composingText != null && this.composingText.length() != 0) {
            InputConnection connection = this.imeContext.getInputConnection();
            if (connection != null) {
                connection.finishComposingText();
            }
            this.composingText = "";
        }
    }

    @Override
    public final void setLayout(int oldStart, int oldEnd, int cursor, int newStart, int newEnd, int newLength) {
        if (this.imeContext == null) {
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("Composing", String.format("%d-%d-%d-%d-%d-%d", oldStart, oldEnd, cursor, newStart, newEnd, newLength));
        }
        if (this.snapshot == null) {
            this.snapshot = new EditSnapshot();
        }
        // First update after construction or stop: queued entries are matched against the distance
        // from newStart to cursor. This path stores the snapshot but neither re-arms the discard
        // message nor notifies the listener.
        if (this.initialCursor == -1) {
            this.initialCursor = newStart;
            this.snapshot.set(oldStart, oldEnd, cursor, newStart, newEnd, newLength);
            if (this.pendingTotal > 0 && this.pendingLengths != null && !this.pendingLengths.isEmpty()) {
                // initialCursor was just set to newStart, so target is cursor - newStart.
                int target = cursor - this.initialCursor;
                int sum = 0;
                int index = 0;
                boolean matched = false;
                // Finds the leading run of entries whose sum equals target and removes it.
                // Example: entries [3, 2], cursor 10 and newStart 5 give target 5; the sums are 3,
                // then 5, so both entries go and pendingTotal drops by 5. A running sum above
                // target ends the search with nothing removed.
                while (true) {
                    if (index >= this.pendingLengths.size()) {
                        break;
                    }
                    sum += this.pendingLengths.get(index).intValue();
                    if (sum == target) {
                        for (int size = index; size >= 0; size--) {
                            this.pendingLengths.remove(size);
                        }
                        matched = true;
                        break;
                    } else {
                        if (sum > target) {
                            break;
                        }
                        index++;
                    }
                }
                if (matched) {
                    this.pendingTotal -= sum;
                } else {
                    return;
                }
            }
        } else {
            if (this.snapshot.newLength - this.snapshot.newEnd <= 0) {
                // No composing region before this update
                if (oldEnd - oldStart != 0) {
                    if (newStart == cursor && newLength - newEnd <= 0) {
                        int committed = cursor - oldStart;
                        if (committed > 0) {
                            // Fast path: the oldest entry alone explains the growth. Example:
                            // oldStart 4, cursor 7 and entries [3] leave the list empty.
                            if (this.pendingLengths != null && !this.pendingLengths.isEmpty() && this.pendingLengths.get(0).intValue() == committed) {
                                if (this.pendingTotal > 0) {
                                    this.pendingTotal -= committed;
                                }
                                this.pendingLengths.remove(0);
                                // After popping, an empty list should come with a zero total and a
                                // non-empty one with a nonzero total; a mismatch is only logged.
                                if ((this.pendingLengths.isEmpty() && this.pendingTotal != 0 || !this.pendingLengths.isEmpty() && this.pendingTotal == 0)
                                        && DebugLog.isEnabled()) {
                                    DebugLog.debug("Composing", "something error whit commit");
                                }
                            } else if (this.pendingTotal >= committed && this.pendingLengths != null) {
                                int sum = 0;
                                for (int index = 0; index < this.pendingLengths.size(); index++) {
                                    sum += this.pendingLengths.get(index).intValue();
                                    if (sum == committed) {
                                        for (int size = index; size >= 0; size--) {
                                            this.pendingLengths.remove(size);
                                        }
                                        this.pendingTotal -= sum;
                                        break;
                                    }
                                    if (sum > committed) {
                                        break;
                                    }
                                }
                            } else if (this.listener != null) {
                                this.listener.onCandidateSelected(2);
                            }
                        } else {
                            boolean matched = false;
                            if (this.pendingLengths != null && !this.pendingLengths.isEmpty()) {
                                // With no growth from oldStart, the distance from oldEnd is
                                // matched instead; it may be negative and match removal entries,
                                // e.g. cursor 5 and oldEnd 6 match a leading [-1].
                                int target = cursor - oldEnd;
                                int sum = 0;
                                for (int index = 0; index < this.pendingLengths.size(); index++) {
                                    sum += this.pendingLengths.get(index).intValue();
                                    if (sum == target) {
                                        for (int size = index; size >= 0; size--) {
                                            this.pendingLengths.remove(size);
                                        }
                                        this.pendingTotal -= sum;
                                        matched = true;
                                        break;
                                    }
                                    if (sum > target) {
                                        break;
                                    }
                                }
                            }
                            if (!matched && this.listener != null) {
                                this.listener.onCandidateSelected(2);
                            }
                        }
                    }
                } else if (newLength - newEnd > 0) {
                    if (cursor == newStart && (cursor < newEnd || cursor > newLength)) {
                        if (this.composingText != null && this.composingText.length() != 0) {
                            clear();
                        }
                        if (this.listener != null) {
                            this.listener.onCandidateSelected(3);
                        }
                    }
                } else if (newStart - cursor <= 0) {
                    int committed = cursor - oldEnd;
                    if (committed > 0) {
                        if (this.pendingLengths != null && !this.pendingLengths.isEmpty() && this.pendingLengths.get(0).intValue() == committed) {
                            if (this.pendingTotal > 0) {
                                this.pendingTotal -= committed;
                            }
                            this.pendingLengths.remove(0);
                            if ((this.pendingLengths.isEmpty() && this.pendingTotal != 0 || !this.pendingLengths.isEmpty() && this.pendingTotal == 0)
                                    && DebugLog.isEnabled()) {
                                DebugLog.debug("Composing", "something error whit commit");
                            }
                        } else if (this.pendingTotal >= committed && this.pendingLengths != null) {
                            int sum = 0;
                            for (int index = 0; index < this.pendingLengths.size(); index++) {
                                sum += this.pendingLengths.get(index).intValue();
                                if (sum == committed) {
                                    for (int size = index; size >= 0; size--) {
                                        this.pendingLengths.remove(size);
                                    }
                                    this.pendingTotal -= sum;
                                    break;
                                }
                                if (sum > committed) {
                                    break;
                                }
                            }
                        } else if (this.listener != null) {
                            this.listener.onCandidateSelected(2);
                        }
                    } else {
                        // committed is zero or negative here, so only a run summing to that value,
                        // such as removal entries, can match; otherwise the listener gets 2.
                        boolean matched = false;
                        if (this.pendingLengths != null && !this.pendingLengths.isEmpty()) {
                            int sum = 0;
                            for (int index = 0; index < this.pendingLengths.size(); index++) {
                                sum += this.pendingLengths.get(index).intValue();
                                if (sum == committed) {
                                    for (int size = index; size >= 0; size--) {
                                        this.pendingLengths.remove(size);
                                    }
                                    this.pendingTotal -= sum;
                                    matched = true;
                                    break;
                                }
                                if (sum > committed) {
                                    break;
                                }
                            }
                        }
                        if (!matched && this.listener != null) {
                            this.listener.onCandidateSelected(2);
                        }
                    }
                }
            } else if (newLength - newEnd == 0) {
                // The composing region has just been closed
                if (this.composingText != null && this.composingText.length() != 0 && DebugLog.isEnabled()) {
                    DebugLog.debug("Composing", "may has new composing");
                }
                // Measures growth from the previous update's cursor. Unlike the branches above,
                // pendingTotal is lowered without checking that it is positive.
                if (cursor == newStart && cursor > this.snapshot.cursor) {
                    int committed = cursor - this.snapshot.cursor;
                    if (this.pendingLengths != null && !this.pendingLengths.isEmpty() && this.pendingLengths.get(0).intValue() == committed) {
                        this.pendingTotal -= committed;
                        this.pendingLengths.remove(0);
                        if ((this.pendingLengths.isEmpty() && this.pendingTotal != 0 || !this.pendingLengths.isEmpty() && this.pendingTotal == 0)
                                && DebugLog.isEnabled()) {
                            DebugLog.debug("Composing", "something error whit commit");
                        }
                    } else if (this.pendingTotal >= cursor - oldStart && this.pendingLengths != null) {
                        int sum = 0;
                        for (int index = 0; index < this.pendingLengths.size(); index++) {
                            sum += this.pendingLengths.get(index).intValue();
                            if (sum == committed) {
                                for (int size = index; size >= 0; size--) {
                                    this.pendingLengths.remove(size);
                                }
                                this.pendingTotal -= sum;
                                break;
                            }
                            if (sum > committed) {
                                break;
                            }
                        }
                    } else if (DebugLog.isEnabled()) {
                        DebugLog.debug("Composing", "something error whit commit");
                    }
                }
            } else if (cursor != newLength) {
                if (cursor >= newEnd && newStart <= newLength) {
                    // In this sub-case, having no local composing text is only logged, and the
                    // listener is not told.
                    if (this.composingText == null || this.composingText.length() == 0) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("Composing", "something error");
                        }
                    } else {
                        clear();
                        if (this.listener != null) {
                            this.listener.onCandidateSelected(3);
                        }
                    }
                } else {
                    if (this.composingText != null && this.composingText.length() != 0) {
                        clear();
                    }
                    if (this.listener != null) {
                        this.listener.onCandidateSelected(3);
                    }
                }
            }
            // Stored before re-arming the discard message so that a later message 2 compares
            // against this cursor.
            this.snapshot.set(oldStart, oldEnd, cursor, newStart, newEnd, newLength);
            if (this.handler != null) {
                // Removing first makes this a debounce: the ledger is discarded only after 5 s
                // without further updates.
                this.handler.removeMessages(1);
                this.handler.sendEmptyMessageDelayed(1, 5000L);
            }
            if (this.listener != null) {
                // Sent after any 2 or 3 report above, for every update that reaches this point.
                this.listener.onCandidateSelected(1);
            }
        }
    }

    @Override // com.valsaro.inputmethod.input.mode.control.ModeController
    public final void setListener(ModeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isModeActive(int count) {
        if (this.imeContext == null) {
            return false;
        }
        InputConnection connection = this.imeContext.getInputConnection();
        if (connection == null) {
            return false;
        }
        if (count > 0) {
            int cursorPosition = getCursorPosition(connection);
            if (count > cursorPosition && cursorPosition >= 0) {
                count = cursorPosition;
            }
            if (this.pendingLengths != null) {
                this.pendingTotal -= count;
                this.pendingLengths.add(Integer.valueOf(-count));
            }
        }
        return connection.deleteSurroundingText(count, 0);
    }

    @Override
    public final boolean commitText(String text) {
        if (this.imeContext == null) {
            return false;
        }
        InputConnection connection = this.imeContext.getInputConnection();
        if (connection == null || text == null || text.length() == 0) {
            return false;
        }
        // Captured before the commit so the first setLayout compares against the pre-commit
        // cursor.
        if (this.snapshot == null && this.initialCursor == -1 && this.enabled) {
            this.initialCursor = getCursorPosition(connection);
        }
        // Records only the net growth, since committing replaces the composing region: composing
        // "ab" followed by committing "abc" records 1, while a length of 0 or less records
        // nothing.
        int length = text.length();
        if (!TextUtils.isEmpty(this.composingText)) {
            length -= this.composingText.length();
        }
        if (length > 0) {
            this.pendingTotal += length;
            if (this.pendingLengths == null) {
                this.pendingLengths = new LinkedList<>();
            }
            this.pendingLengths.add(Integer.valueOf(length));
        }
        boolean commitText;
        if (this.enabled) {
            // The check below needs a known cursor before the commit. Example: before 5 and after
            // 5 turn the result into false, while before -1 keeps the connection's result.
            int before = getCursorPosition(connection);
            commitText = connection.commitText(text, 1);
            int after = getCursorPosition(connection);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("Composing", String.format("before :%d, after: %d", before, after));
            }
            // An unchanged cursor means the commit did not take effect
            if (before == after && before >= 0) {
                commitText = false;
            }
        } else {
            commitText = connection.commitText(text, 1);
        }
        if (commitText || length <= 0) {
            return commitText;
        }
        // A failed commit takes back the entry appended above, so the ledger holds only text that
        // reached the editor; when length is 0 or less nothing was appended and the method has
        // already returned.
        this.pendingTotal -= length;
        if (this.pendingLengths != null && !this.pendingLengths.isEmpty()) {
            this.pendingLengths.removeLast();
        }
        return commitText;
    }

    @Override
    public final void commit() {
        // Replaces the composing region with empty text before finishing it, so the composing text
        // is removed rather than kept; composingText is reset even when there is no context.
        if (this.imeContext != null && !TextUtils.isEmpty(this.composingText)) {
            InputConnection connection = this.imeContext.getInputConnection();
            if (connection != null) {
                connection.setComposingText("", 1);
                connection.finishComposingText();
            }
        }
        this.composingText = "";
    }

    @Override
    public final boolean setComposingText(String text) {
        if (this.imeContext == null) {
            return false;
        }
        InputConnection connection = this.imeContext.getInputConnection();
        if (connection == null || text == null || text.length() == 0) {
            return false;
        }
        this.composingText = text;
        connection.setComposingText(this.composingText, 1);
        return true;
    }

    @Override
    public final boolean isActive() {
        return !TextUtils.isEmpty(this.composingText);
    }

    @Override
    public final void start() {
        if (this.pendingLengths != null) {
            this.pendingTotal--;
            this.pendingLengths.add(-1);
        }
    }

    @Override
    public final void stop() {
        this.initialCursor = -1;
        if (this.pendingLengths != null) {
            this.pendingLengths.clear();
        }
        this.pendingTotal = 0;
        this.composingText = "";
        if (DebugLog.isEnabled()) {
            DebugLog.debug("Composing", "reset");
        }
    }

    /**
     * Holds the six values of one setLayout call, compared field by field.
     */
    final class EditSnapshot {
        public int oldStart;
        public int oldEnd;
        public int cursor;
        public int newStart;
        public int newEnd;
        public int newLength;

        public final void set(int oldStart, int oldEnd, int cursor, int newStart, int newEnd, int newLength) {
            this.oldStart = oldStart;
            this.oldEnd = oldEnd;
            this.cursor = cursor;
            this.newStart = newStart;
            this.newEnd = newEnd;
            this.newLength = newLength;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || this.getClass() != object.getClass()) {
                return false;
            }
            EditSnapshot other = (EditSnapshot) object;
            return other.oldStart == this.oldStart && other.oldEnd == this.oldEnd && other.cursor == this.cursor
            		&& other.newStart == this.newStart && other.newEnd == this.newEnd && other.newLength == this.newLength;
        }

        @Override
        public final int hashCode() {
            // Uses a multiplier of 31 over the same six fields that equals compares, so equal
            // snapshots hash alike.
            return ((((((((((this.newLength + 31) * 31) + this.newEnd) * 31) + this.newStart) * 31) + this.cursor) * 31) + this.oldEnd) * 31) + this.oldStart;
        }
    }
}
