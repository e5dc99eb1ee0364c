/*
 * Derives input mode state from the focused field, the skin's supported layouts and saved
 * settings, and reports each change to a ModeChangeListener as a bit mask. computeModeWithFlags
 * rebuilds the state for a new field, while switchToMode and popState move between panels, saving
 * [panel, key 128, key 64] snapshots on a stack. Values are either written at once through
 * setStateIfChanged or staged with setPendingState and applied later by flushPendingStates, as
 * commitPending does. The constructor does not set layoutSwitcher, settings or skinModes, and the
 * methods that read them dereference them, so they must be assigned first. syncKeyboard writes the
 * chosen method pair and layouts back to layoutSwitcher for the next field.
 */
package com.valsaro.inputmethod.input.mode;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.inputmethod.EditorInfo;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;

import java.util.Arrays;
import java.util.Stack;

/**
 * Keeps input mode state in a SparseIntArray keyed by single-bit flags (1/2 the field's mode and
 * action, 4 method, 16 layout, 512/1024 secondary method/layout, 8 panel, 256 dictionary state)
 * and reports changes as the OR of the keys that changed.
 */
public final class DefaultInputModeManager implements InputModeController {
    /**
     * Package-name prefixes that inputTypeToMode checks for visible-password fields.
     */
    private static final String[] supercellPackages;
    /**
     * Only bit 0 is read in this class, through isPendingFlag.
     */
    public int flags;
    public boolean landscape;
    public boolean enabled;
    public boolean skinChanged;
    /**
     * Read only on the hard-keyboard path of computeModeWithFlags: any non-zero value selects
     * layout 1, and zero selects layout 0.
     */
    public int mode;
    /**
     * Packed codes from ModeCodec.packMode. They are searched with Arrays.binarySearch, so the
     * array must be sorted ascending. resolveSkinMode throws if the array holds no entry with a
     * zero panel nibble.
     */
    public int[] skinModes;
    public ModeChangeListener listener;
    public UserSettings settings;
    public InnerPreferences layoutSwitcher;
    public boolean waiting;
    /**
     * Current value per key. getState reads a missing key as 0, but setStateIfChanged compares a
     * missing key as -1, so the first write of 0 still counts as a change.
     */
    public SparseIntArray states;
    /**
     * Values staged by setPendingState. They reach states only through flushPendingStates, and
     * staging the same key again replaces the earlier value.
     */
    public SparseIntArray pendingStates;
    /**
     * Start of the five-minute window that computeModeWithFlags checks. resetPending sets it to 0,
     * which puts the elapsed time far past the limit.
     */
    public long lastChangeTime;
    public String pendingText;
    /**
     * Snapshots [panel, key 128, key 64] with the oldest at index 0. switchToMode pushes onto it
     * and can also cut it from the middle.
     */
    private Stack<int[]> modeStack;
    public Configuration configuration;
    /** An editor arrived before the skin's layouts; they apply it when they come. */
    public boolean pendingEditorInfo;
    public boolean configChanged;
    public boolean inputViewShown;
    public int keyboardType;
    public int hardKeyboardHidden;

    static {
        supercellPackages = new String[]{"com.supercell.clashofclans", "com.supercell.hayday", "com.supercell.boombeach"};
    }

    public DefaultInputModeManager(Context context) {
        super();
        this.mode = 0;
        this.states = new SparseIntArray();
        this.pendingStates = new SparseIntArray();
        this.modeStack = new Stack<int[]>();
        this.configuration = new Configuration(context.getResources().getConfiguration());
        this.updateLandscape(context);
    }

    /**
     * Maps EditorInfo.inputType to a field code. The low four bits are the Android input class and
     * bits 4-11 the text variation. Null and text classes give 5 for password variations (128,
     * 144, 224), 2 for email address (32), 1 for URI (16) and 0 otherwise. Number and datetime
     * give 3, and phone gives 4. Example: 0x91, text with a visible password, gives 5 unless the
     * package matches a listed prefix.
     */
    public static int inputTypeToMode(EditorInfo editorInfo) {
        switch (editorInfo.inputType & 0xF) {
            case 0:
            case 1: {
                final int variation = editorInfo.inputType & 0xFF0;
                if (variation == 144) {
                    // Visible-password fields of the listed packages are treated as plain text
                    final String packageName = editorInfo.packageName;
                    if (!TextUtils.isEmpty(packageName)) {
                        for (final String prefix : supercellPackages) {
                            if (packageName.startsWith(prefix)) {
                                return 0;
                            }
                        }
                    }
                    return 5;
                }
                if (variation == 128 || variation == 224) {
                    return 5;
                }
                if (variation == 32) {
                    return 2;
                }
                if (variation == 16) {
                    return 1;
                }
                return 0;
            }
            case 2:
            case 4: {
                return 3;
            }
            case 3: {
                return 4;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Restores keys 8, 128 and 64 in the order switchToMode builds a snapshot. All three are
     * marked as changed even when a value is equal, so listeners always hear about a restore.
     */
    private int applySnapshot(int[] snapshot, int changes) {
        this.states.put(8, snapshot[0]);
        this.states.put(128, snapshot[1]);
        this.states.put(64, snapshot[2]);
        return changes | 8 | 0x80 | 0x40;
    }

    /**
     * Returns a layout the skin has for method. It tries, in order: the requested layout, then its
     * partner (layouts 0 and 2 stand in for each other), then a scan of zero-panel entries in
     * array order. The scan returns the first entry with the same method, else the first with the
     * same isBasicMode result, else the first entry. Example: method 1 with layout 2 looks for 18
     * (1<<4|2), then 16; if both are missing and 0x13 is the only method 1 entry, the scan returns
     * 3.
     */
    private int resolveSkinMode(final int method, final int layout) {
        if (Arrays.binarySearch(this.skinModes, ModeCodec.packMode(method, layout, 0)) >= 0) {
            return layout;
        }
        int alt = -1;
        switch (layout) {
            case 0: {
                alt = 2;
                break;
            }
            case 2: {
                alt = 0;
                break;
            }
        }
        if (alt != -1 && Arrays.binarySearch(this.skinModes, ModeCodec.packMode(method, alt, 0)) >= 0) {
            return alt;
        }
        int sameType = -1;
        int first = -1;
        for (final int packed : this.skinModes) {
            // Entries with a panel nibble stand for panels, not layouts, so the scan skips them.
            if ((packed >> 8 & 0xF) != 0x0) {
                continue;
            }
            final int skin = packed >> 4 & 0xF;
            final int sub = packed >> 0 & 0xF;
            if (skin == method) {
                return sub;
            }
            if (sameType == -1 && ModeUtil.isBasicMode(skin) == ModeUtil.isBasicMode(method)) {
                sameType = sub;
            }
            if (first != -1) {
                continue;
            }
            first = sub;
        }
        if (sameType != -1) {
            return sameType;
        }
        if (first != -1) {
            return first;
        }
        // Reached only when skinModes has no zero-panel entry.
        throw new RuntimeException("the current skin is damaged ?");
    }

    /**
     * Writes value under key when it differs and ORs key into changes. Keys are single bits, so
     * chained calls build up the change mask. Keys of zero or less are ignored.
     */
    private int setStateIfChanged(final int key, final int value, final int changes) {
        if (key <= 0) {
            return changes;
        }
        if (this.states.get(key, -1) != value) {
            this.states.put(key, value);
            return changes | key;
        }
        return changes;
    }

    /**
     * Masks the action bits (0xFF) together with EditorInfo.IME_FLAG_NO_ENTER_ACTION (0x40000000).
     * A field with that flag therefore matches no case and gets 0. The actions go, search, send,
     * next and done (2 to 6) map to 1 to 5.
     */
    public static int imeOptionsToAction(EditorInfo editorInfo) {
        switch (editorInfo.imeOptions & 0x400000FF) {
            default: {
                return 0;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 5: {
                return 4;
            }
            case 6: {
                return 5;
            }
        }
    }

    /**
     * Default layout for a method when layoutSwitcher stores none: 0 gives 0, 1 gives 1, 2 gives
     * 3, 3 gives 5, and anything else gives 1.
     */
    private static int modeToKeyType(final int method) {
        switch (method) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 5;
            }
            default: {
                return 1;
            }
        }
    }

    /**
     * The timer and text are cleared now, but key 32768 is only staged and takes effect at the
     * next flush, as in popState or commitPending.
     */
    private void clearPendingState() {
        this.setPendingState(32768, 1);
        this.resetPending();
    }

    private void resetPending() {
        this.lastChangeTime = 0L;
        this.pendingText = null;
    }

    /**
     * Applies staged values in ascending key order and returns the mask of keys whose value really
     * changed. An empty stage returns 0 without touching states.
     */
    private int flushPendingStates() {
        final int size = this.pendingStates.size();
        if (size == 0) {
            return 0;
        }
        int states = 0;
        for (int i = 0; i < size; ++i) {
            states = this.setStateIfChanged(this.pendingStates.keyAt(i), this.pendingStates.valueAt(i), states);
        }
        this.pendingStates.clear();
        return states;
    }


    /**
     * Picks primary and secondary layouts from layoutSwitcher; the primary uses the URL layout
     * when key 1 is 1. A negative stored value falls back to modeToKeyType. Both layouts are then
     * fitted to the skin through resolveSkinMode and written to keys 16 and 1024.
     */
    public final int computeMode(final int method, final int secondaryMethod, int changes) {
        final boolean landscape = this.landscape;
        int layout = this.layoutSwitcher.getInputModeLayout(method, landscape);
        if (this.states.get(1) == 1) {
            layout = this.layoutSwitcher.getUrlInputModeLayout(method, landscape);
        }
        // This fallback also catches a negative value from the URL lookup.
        if (layout < 0) {
            layout = modeToKeyType(method);
        }
        int secondaryLayout;
        if ((secondaryLayout = this.layoutSwitcher.getInputModeLayout(secondaryMethod, landscape)) < 0) {
            secondaryLayout = modeToKeyType(secondaryMethod);
        }
        final int skinLayout = this.resolveSkinMode(method, layout);
        final int secondarySkinLayout = this.resolveSkinMode(secondaryMethod, secondaryLayout);
        changes = this.setStateIfChanged(16, skinLayout, changes);
        return this.setStateIfChanged(1024, secondarySkinLayout, changes);
    }

    /**
     * Rebuilds the whole state for a field code, compared against the values inputTypeToMode
     * returns. It returns the change mask without notifying. Panel switches made at the end notify
     * on their own and are not part of the result.
     */
    public final int computeModeWithFlags(final int changes, final int inputType, final boolean hardKeyboard) {
        // Hard keyboard: field code 0 gets method 0 with secondary 1, and any other code gets
        // method 1 with secondary 0. All panel keys are zeroed, and key 256 becomes 2 only for
        // code 0 with hardKeyboardEnglish on.
        if (hardKeyboard) {
            final int layout = (this.mode != 0) ? 1 : 0;
            int secondaryMethod;
            boolean hardKeyboardEnglish;
            if (inputType == 0) {
                hardKeyboardEnglish = this.settings.hardKeyboardEnglish;
                secondaryMethod = 1;
            } else {
                hardKeyboardEnglish = false;
                secondaryMethod = 0;
            }
            int result = this.setStateIfChanged(4, secondaryMethod ^ 0x1, changes);
            result = this.setStateIfChanged(16, layout, result);
            result = this.setStateIfChanged(8, 0, result);
            result = this.setStateIfChanged(1024, layout, result);
            result = this.setStateIfChanged(512, secondaryMethod, result);
            result = this.setStateIfChanged(1, 0, result);
            result = this.setStateIfChanged(2, 0, result);
            result = this.setStateIfChanged(32, 0, result);
            result = this.setStateIfChanged(256, hardKeyboardEnglish ? 2 : 3, result);
            return this.setStateIfChanged(128, 0, result);
        }
        // 1792 is packMode with panel 7 (7<<8). This tests whether the skin has a panel 7 entry,
        // the same panel later opened for codes 2, 3, 4 and 5.
        final boolean hasSkinMode = Arrays.binarySearch(this.skinModes, 1792) >= 0;
        boolean chineseMode;
        final int[] modesToSwitch;
        if (inputType == 0) {
            chineseMode = this.layoutSwitcher.chineseMethodMode;
            modesToSwitch = null;
        } else if (inputType == 2 || inputType == 5) {
            if (!hasSkinMode) {
                chineseMode = false;
                modesToSwitch = null;
            } else {
                chineseMode = true;
                modesToSwitch = new int[] { 7 };
            }
        } else if (inputType == 3 || inputType == 4) {
            if (!hasSkinMode) {
                chineseMode = false;
                modesToSwitch = new int[] { 3 };
            } else {
                chineseMode = true;
                modesToSwitch = new int[] { 7, 3 };
            }
        } else {
            chineseMode = false;
            modesToSwitch = null;
        }
        int method;
        int secondaryMethod;
        final int[] inputModeMethod = this.layoutSwitcher.inputModeMethod;
        // With no usable saved pair (missing, or either slot holding 4), the default is method 0
        // with secondary 1 when chineseMode holds, else 1 with 0. Otherwise slot 0 is primary when
        // chineseMode holds and slot 1 when not; syncKeyboard stores the basic method in slot 0.
        if (inputModeMethod == null || inputModeMethod[0] == 4 || inputModeMethod[1] == 4) {
            if (chineseMode) {
                method = 0;
                secondaryMethod = 1;
            }
            else {
                method = 1;
                secondaryMethod = 0;
            }
        }
        else if (chineseMode) {
            method = inputModeMethod[0];
            secondaryMethod = inputModeMethod[1];
        }
        else {
            method = inputModeMethod[1];
            secondaryMethod = inputModeMethod[0];
        }
        // Method keys 4 and 512 go in first, then computeMode adds layout keys 16 and 1024 to the
        // same mask.
        final int computed = this.computeMode(method, secondaryMethod, this.setStateIfChanged(512, secondaryMethod, this.setStateIfChanged(4, method, changes)));
        int withDictState;
        // Dictionary state is 0 when chineseMode holds. Otherwise it is 2 for field code 0 with a
        // panel 7 entry or enDictOn, and 3 in all other cases.
        if (chineseMode) {
            withDictState = this.setStateIfChanged(256, 0, computed);
        }
        else {
            int dictState;
            if (inputType == 0 && (hasSkinMode || this.settings.enDictOn)) {
                dictState = 2;
            }
            else {
                dictState = 3;
            }
            withDictState = this.setStateIfChanged(256, dictState, computed);
        }
        final int withAssociationReset = this.setStateIfChanged(2048, 0, withDictState);
        int withAssociation;
        if (this.settings.associativeWordOpenUp) {
            withAssociation = this.setStateIfChanged(2048, 1, withAssociationReset);
        }
        else {
            withAssociation = withAssociationReset;
        }
        final int afterKey8 = this.setStateIfChanged(8, 0, withAssociation);
        final int afterKey32 = this.setStateIfChanged(32, 0, afterKey8);
        final int afterKey64 = this.setStateIfChanged(64, 0, afterKey32);
        final int afterKey128 = this.setStateIfChanged(128, 0, afterKey64);
        final int afterKey8192 = this.setStateIfChanged(8192, 1, afterKey128);
        final int withPending;
        // Pending text is dropped after five minutes
        if (System.currentTimeMillis() - this.lastChangeTime > 300000L) {
            // A lastChangeTime of 0, as resetPending leaves it, always lands in this branch.
            withPending = this.setStateIfChanged(32768, 1, afterKey8192);
            this.pendingText = null;
        }
        else {
            // Inside the window, key 32768 is 0 only while pendingText is non-empty.
            final int noPendingText = (TextUtils.isEmpty((CharSequence)this.pendingText) ? 1 : 0);
            withPending = this.setStateIfChanged(32768, noPendingText, afterKey8192);
        }
        final int result = this.setStateIfChanged(40960, !this.settings.keyGoldSwitch ? 1 : 0, withPending);
        // Switches start from the panel 0 just written. On an empty stack, codes 3 and 4 with a
        // panel 7 entry push [0,…] and then [7,…], ending on panel 3.
        if (modesToSwitch != null) {
            for (int length = modesToSwitch.length, i = 0; i < length; ++i) {
                this.switchToMode(modesToSwitch[i]);
            }
        }
        return result;
    }

    /**
     * Returns to the panel on top of the stack. It first sets key 8192 to 1 (from panel 5) or
     * clears key 32 (from any panel except 1, 5 and 8). It then restores the snapshot and applies
     * staged values in one notification. With an empty stack it does nothing, and staged values
     * stay staged.
     */
    @Override
    public final void popState() {
        if (this.modeStack.isEmpty()) {
            return;
        }
        final int panelMode = this.getState(8);
        int changes = 0;
        switch (panelMode) {
            case 5: {
                changes = this.setStateIfChanged(8192, 1, 0);
                break;
            }
            case 1:
            case 8: {
                changes = 0;
                break;
            }
            default: {
                changes = this.setStateIfChanged(32, 0, 0);
                break;
            }
        }
        this.notifyModeChange(this.applySnapshot(this.modeStack.pop(), changes) | this.flushPendingStates());
    }


    /**
     * Opens panelMode, or returns to it if it is already saved on the stack. Passing the current
     * panel does nothing. Any other call stages the pending-text reset for the next flush.
     */
    @Override
    public final void switchToMode(final int panelMode) {
        if (panelMode == this.getState(8)) {
            return;
        }
        this.clearPendingState();
        // Panel 0 is restored only when the oldest snapshot is a panel 0 one, and then the whole
        // stack is dropped. Otherwise only the staged reset remains.
        if (panelMode == 0) {
            final int[] modeSnapshot = this.modeStack.isEmpty() ? null : this.modeStack.get(0);
            if (modeSnapshot != null && modeSnapshot[0] == 0) {
                final int changes = this.applySnapshot(modeSnapshot, 0);
                this.modeStack.clear();
                this.notifyModeChange(changes);
            }
            return;
        }
        final int size = this.modeStack.size();
        int i;
        for (i = 0; i < size; ++i) {
            if (this.modeStack.get(i)[0] == panelMode) {
                break;
            }
        }
        final int changes;
        // Found at index i: restore that snapshot and drop it along with everything above it.
        // Example: with stack [0, 7] while on panel 3, switchToMode(7) restores panel 7 and leaves
        // [0].
        if (i < size) {
            changes = this.applySnapshot(this.modeStack.get(i), 0);
            this.modeStack.subList(i, size).clear();
        } else {
            // New panel: save the current one first. Key 32 is cleared only when leaving panel 0
            // for a panel other than 1 or 8.
            final int[] snapshot = new int[3];
            snapshot[0] = this.getState(8);
            final int currentMode = this.getState(8);
            int initialChanges = (currentMode == 0 && panelMode != 1 && panelMode != 8) ? this.setStateIfChanged(32, 0, 0) : 0;
            snapshot[0] = currentMode;
            snapshot[1] = this.getState(128);
            snapshot[2] = this.getState(64);
            this.modeStack.push(snapshot);
            changes = this.setStateIfChanged(64, 0, this.setStateIfChanged(128, 0, this.setStateIfChanged(8, panelMode, initialChanges)));
        }
        this.notifyModeChange(changes);
    }

    @Override
    public final void setPendingState(final int key, final int value) {
        this.pendingStates.put(key, value);
    }

    public final void updateLandscape(final Context context) {
        this.landscape = DisplayUtils.isLandscape(context);
    }

    @Override
    public final int getState(final int key) {
        return this.states.get(key);
    }

    /**
     * Applies staged values and notifies. When key 32768 changed to 1, the pending text and its
     * timer are cleared as well. Returns false when nothing changed or no listener is set.
     */
    @Override
    public final boolean commitPending() {
        final int changes = this.flushPendingStates();
        if ((changes & 0x8000) != 0x0 && this.getState(32768) == 1) {
            this.resetPending();
        }
        return this.notifyModeChange(changes);
    }

    /**
     * Saves the current method pair and layouts to layoutSwitcher, where computeModeWithFlags
     * reads them for the next field. Nothing is saved while disabled, when isPendingFlag is set,
     * or when key 1 is neither 0 nor 1. When key 1 is 1, only the primary method's URL layout is
     * stored.
     */
    public final void syncKeyboard() {
        if (!this.enabled) {
            return;
        }
        final int urlState = this.getState(1);
        if (urlState == 1) {
            this.layoutSwitcher.setInputModeUrlLayout(this.getState(4), this.getState(16), this.landscape);
            return;
        }
        if (urlState != 0) {
            return;
        }
        if (this.isPendingFlag()) {
            return;
        }
        final int layout = this.getState(16);
        final int secondaryLayout = this.getState(1024);
        final int method = this.getState(4);
        final int secondaryMethod = this.getState(512);
        final boolean basicMode = ModeUtil.isBasicMode(method);
        // Saved only when exactly one of the two methods is basic. The basic one goes to slot 0,
        // and chineseMethodMode records whether the primary is basic, matching how
        // computeModeWithFlags reads them back.
        if (basicMode != ModeUtil.isBasicMode(secondaryMethod)) {
            this.layoutSwitcher.setChineseMethodMode(basicMode);
            if (basicMode) {
                this.layoutSwitcher.setInputModeMethod(method, secondaryMethod);
            }
            else {
                this.layoutSwitcher.setInputModeMethod(secondaryMethod, method);
            }
            // Starts the five-minute window when key 32768 is 0.
            if (this.getState(32768) == 0) {
                this.lastChangeTime = System.currentTimeMillis();
            }
            final boolean landscape = this.landscape;
            this.layoutSwitcher.setInputModeLayout(method, layout, landscape);
            this.layoutSwitcher.setInputModeLayout(secondaryMethod, secondaryLayout, landscape);
            this.layoutSwitcher.setCurrentLayoutType(ModeCodec.packMode(method, layout, 0));
        }
    }

    /**
     * Sends the mask to onModeChanged. It also sends it to onStateUpdated when the method (4) or
     * layout (16) changed, or when key 128 changed while on panel 0. Returns false for an empty
     * mask or a missing listener; the debug log is written even then.
     */
    public final boolean notifyModeChange(final int changes) {
        if (DebugLog.isEnabled()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(changes);
            DebugLog.debug("DefaultInputModeManager", "notifyInputModeChange changeType: ".concat(String.valueOf(sb.toString())));
        }
        if (this.listener == null) {
            return false;
        }
        if (changes == 0) {
            return false;
        }
        if (changes != 0) {
            this.listener.onModeChanged(changes);
            final int panelMode = this.getState(8);
            if ((changes & 0x4) != 0x0 || (changes & 0x10) != 0x0 || ((changes & 0x80) != 0x0 && panelMode == 0)) {
                this.listener.onStateUpdated(changes);
            }
        }
        return true;
    }

    /**
     * Example: method 1 with layout 2 on panel 0 gives 18; on panel 3 it gives 768, and method and
     * layout are lost.
     */
    @Override
    public final int getModeCode() {
        return ModeCodec.packMode(this.getState(4), this.getState(16), this.getState(8));
    }

    /**
     * Applies the method (bits 4-7) and layout (bits 0-3) of a packed code and ignores its panel
     * bits. Any open panel is popped one level first. Always returns true.
     */
    @Override
    public final boolean setModeCode(final int modeCode) {
        if (this.getState(8) != 0) {
            this.popState();
        }
        final int method = this.getState(4);
        final int layout = this.getState(16);
        final int newMethod = modeCode >> 4 & 0xF;
        final int newLayout = modeCode >> 0 & 0xF;
        if (method == newMethod && layout == newLayout) {
            return true;
        }
        int changes;
        // Within the same isBasicMode group, only the primary changes. Otherwise the old primary
        // becomes the secondary, key 128 is cleared and the dictionary state is recomputed.
        if (ModeUtil.isBasicMode(method) == ModeUtil.isBasicMode(newMethod)) {
            changes = this.setStateIfChanged(16, newLayout, this.setStateIfChanged(4, newMethod, 0));
        }
        else {
            final int swapChanges = this.setStateIfChanged(128, 0, this.setStateIfChanged(1024, layout, this.setStateIfChanged(512, method, this.setStateIfChanged(16, newLayout, this.setStateIfChanged(4, newMethod, 0)))));
            if (newMethod == 1) {
                final boolean hasSkinMode = Arrays.binarySearch(this.skinModes, 1792) >= 0;
                final int urlState = this.getState(1);
                // For method 1: key 1 equal to 1 gives 3. Key 1 equal to 0 gives 2 with a panel 7
                // entry or enDictOn. Any other key 1 value gives 2 only with a panel 7 entry.
                changes = this.setStateIfChanged(256, (urlState != 1 && (urlState == 0 || hasSkinMode) && (hasSkinMode || urlState != 0 || this.settings.enDictOn)) ? 2 : 3, swapChanges);
            }
            else {
                changes = this.setStateIfChanged(256, 0, swapChanges);
            }
        }
        this.notifyModeChange(changes);
        return true;
    }

    /**
     * On panel 0 with key 32 at 0, moves to the first zero-panel skin entry for the current method
     * whose layout differs, and returns that layout. Returns -1 when there is none or a panel is
     * open. It calls only onStateUpdated(16), not onModeChanged. Because the scan restarts at the
     * array start, with layouts 0, 1 and 2 it goes 0 to 1, 1 to 0, and 2 to 0.
     */
    @Override
    public final int cycleSkin() {
        final int panelMode = this.getState(8);
        final int state32 = this.getState(32);
        if (panelMode == 0 && state32 == 0) {
            final int layout = this.getState(16);
            final int method = this.getState(4);
            for (final int packed : this.skinModes) {
                if ((packed >> 8 & 0xF) != 0x0) {
                    continue;
                }
                if ((packed >> 4 & 0xF) != method) {
                    continue;
                }
                final int skinLayout = packed >> 0 & 0xF;
                if (skinLayout == layout) {
                    continue;
                }
                this.setStateIfChanged(16, skinLayout, 0);
                if (this.listener != null) {
                    this.listener.onStateUpdated(16);
                }
                return skinLayout;
            }
        }
        return -1;
    }

    /**
     * Key 64 pops an open panel whose key 64 is non-zero. Key 128 with value 1 is staged to 0 and
     * committed. Other keys are ignored.
     */
    @Override
    public final void onModeReset(final int key) {
        if (key == 64) {
            final int panelMode = this.getState(8);
            final int state64 = this.getState(64);
            if (panelMode != 0 && state64 != 0) {
                this.popState();
            }
            return;
        }
        if (key == 128 && this.getState(128) == 1) {
            this.setPendingState(128, 0);
            this.commitPending();
        }
    }

    @Override
    public final boolean isLandscape() {
        return this.landscape;
    }

    @Override
    public final boolean isHiddenMode() {
        return this.getState(8) == 2;
    }

    @Override
    public final boolean isUnshifted() {
        return this.getState(4) == 0;
    }

    @Override
    public final boolean isPendingFlag() {
        return (this.flags & 0x1) > 0;
    }

    /**
     * Swaps the primary and secondary method and layout through the stage, then commits once. If
     * both methods share an isBasicMode group, the new primary is 1 when the current one is basic
     * and 0 when not, and the current one becomes the secondary.
     */
    @Override
    public final void resetMode() {
        this.clearPendingState();
        final int method = this.getState(4);
        final int layout = this.getState(16);
        final int secondaryMethod = this.getState(512);
        final int secondaryLayout = this.getState(1024);
        final boolean basicMode = ModeUtil.isBasicMode(method);
        final boolean secondaryBasicMode = ModeUtil.isBasicMode(secondaryMethod);
        int dictState = 0;
        int newMethod;
        int newSecondaryMethod;
        if (basicMode == secondaryBasicMode) {
            if (basicMode) {
                newMethod = 1;
            }
            else {
                newMethod = 0;
            }
            newSecondaryMethod = method;
        }
        else {
            newMethod = secondaryMethod;
            newSecondaryMethod = method;
        }
        this.setPendingState(512, newSecondaryMethod);
        this.setPendingState(1024, layout);
        this.setPendingState(4, newMethod);
        this.setPendingState(16, secondaryLayout);
        this.setPendingState(128, 0);
        // Method 1 follows the same key 1 and panel 7 rule as setModeCode, except that with
        // isPendingFlag set, hardKeyboardEnglish decides instead. Other methods get 0.
        if (newMethod == 1) {
            final boolean hasSkinMode = Arrays.binarySearch(this.skinModes, 1792) >= 0;
            final int urlState = this.getState(1);
            boolean dictOn;
            if (urlState == 1 || (urlState != 0 && !hasSkinMode) || (!hasSkinMode && urlState == 0 && !this.settings.enDictOn)) {
                dictOn = false;
            }
            else {
                dictOn = true;
            }
            boolean englishOn;
            if (this.isPendingFlag()) {
                englishOn = this.settings.hardKeyboardEnglish;
            }
            else {
                englishOn = dictOn;
            }
            if (englishOn) {
                dictState = 2;
            }
            else {
                dictState = 3;
            }
        }
        this.setPendingState(256, dictState);
        this.commitPending();
    }

    @Override
    public final boolean isNumericMode() {
        return this.getState(8) == 0 && this.getState(16) == 4;
    }

    @Override
    public final int getFlags() {
        return this.flags;
    }

    /**
     * Flips the dictionary state: 2 becomes 3, and any other value, including 0, becomes 2. The
     * new on/off value is saved to enDictOn and returned.
     */
    @Override
    public final boolean toggleMode() {
        final int dictState = this.getState(256);
        final boolean dictOn = dictState == 2;
        int newDictState;
        if (dictOn) {
            newDictState = 3;
        }
        else {
            newDictState = 2;
        }
        this.setPendingState(256, newDictState);
        this.settings.setEnDictOn(dictOn ^ true);
        this.commitPending();
        return !dictOn;
    }
}
