package com.valsaro.inputmethod.input.view.display.mode;

/**
 * Drawable state sets of the keyboard's grids. A state set holds one key, the grid's display
 * mode (OverlayView: 0 normal, 1 selected or disabled, 2 pressed, 3 locked, 4 inactive); the
 * stateful key drawables pick their child or colour by that first entry.
 */
public final class DrawableStates {

    private static final int COUNT = 5;

    private static final int[][] STATE_SETS = new int[COUNT][];

    static {
        for (int i = 0; i < COUNT; i++) {
            STATE_SETS[i] = new int[]{i};
        }
    }

    /** An unset state: no entry, so a drawable keeps what it shows. */
    public static final int[] EMPTY_STATE = new int[0];

    public static final int[] NORMAL = STATE_SETS[0];
    public static final int[] PRESSED = STATE_SETS[2];
    public static final int[] SELECTED = STATE_SETS[3];

    public static final int[] DEFAULT_STATE = NORMAL;
    public static final int[] DEFAULT_STATE_SET = NORMAL;

    /** The skin's colour or drawable slots, in display-mode order. */
    public static final int[] STATE_PRESSED = STATE_SETS[0];
    public static final int[] STATE_DISABLED = STATE_SETS[1];
    public static final int[] STATE_ICONTINT = STATE_SETS[2];
    public static final int[] STATE_LABEL = STATE_SETS[3];
    public static final int[] STATE_TEXTCOLOR = STATE_SETS[4];

    private DrawableStates() {
    }

    /** The state set of a display mode; an unknown mode draws as normal. */
    public static int[] getStateSet(int mode) {
        return mode >= 0 && mode < COUNT ? STATE_SETS[mode] : NORMAL;
    }

    public static int stateCount() {
        return COUNT;
    }

    public static int getDefaultCapacity() {
        return COUNT;
    }
}
