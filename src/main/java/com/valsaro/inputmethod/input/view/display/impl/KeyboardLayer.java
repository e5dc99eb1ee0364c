/*
 * Holds one keyboard layout and, as each child is added, indexes the child for later state
 * changes. Grids whose span values carry mode bits go into keyboardEntries, tagged containers go
 * into gridEntries, Settable children are stored by index, and OverlayView keys with tags 3 to 6
 * go into keyCodeMap. updateKeyStates uses keyboardEntries and an InputModeState to show or hide
 * grids and to re-case labels. setExtra and setTagAt push values to tagged containers and refresh
 * two superscript drawables, and onStateChanged toggles mapped keys active. Removing children
 * throws, so none of these indexes is ever pruned.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.SuperscriptController;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.display.listener.HitArea;
import com.valsaro.inputmethod.input.view.display.listener.Settable;
import com.valsaro.inputmethod.input.view.display.listener.Stateful;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;
import com.valsaro.inputmethod.input.view.grid.controller.StateListener;
import com.valsaro.inputmethod.input.view.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLayer extends ViewContainer implements StateListener {

    private static final String TAG3 = "m";

	/**
	 * Set to the last added Stateful child; forwardGesture binds listeners to it.
	 */
	public Stateful primaryGrid;

    public TouchTarget secondaryGrid;
    public List<HitArea> extraGrids;

    /**
     * Keyed by the slot (0 to 3) chosen in onChildAdded. The pair holds the flags of the key's
     * matching action and the key itself; onStateChanged compares those flags with the notifying
     * container's index.
     */
    private SparseArray<MutablePair<Integer, OverlayView>> keyCodeMap;
    /**
     * Filled lazily by getCachedGrid and never invalidated; children cannot be removed.
     */
    private SparseArray<Grid> keyCache;

    /**
     * Each entry pairs the OR of a grid's span values shifted right by 8 with the grid;
     * updateKeyStates scans it.
     */
    private List<MutablePair<Integer, Grid>> keyboardEntries = new ArrayList<MutablePair<Integer, Grid>>();
    private List<MutablePair<Integer, ViewContainer>> gridEntries = new ArrayList<MutablePair<Integer, ViewContainer>>(
            2);

    public KeyboardLayer(Context context) {
        super(context);
    }

	/**
	 * Recurses through containers. Candidate areas are left untouched. On a key, it re-cases the
	 * text of each TextDrawable item and the label of each action, including its labels array.
	 */
	private static void applyCase(Grid grid, boolean upperCase) {
		if (grid instanceof CandidateAreaView) {
			return;
		}

		if (grid instanceof OverlayView) {
            final OverlayView keyView = (OverlayView) grid;
            final int count = keyView.getItemCount();
            for (int i = 0; i < count; i++) {
                final MutablePair<Rect, TintableDrawable> pair = keyView.getItem(i);
                if (pair.second instanceof TextDrawable) {
                    final TextDrawable drawable = (TextDrawable) pair.second;
                    final String raw = (String) drawable.getText();
                    if (raw != null) {
                        drawable.setText(upperCase ? raw.toUpperCase() : raw.toLowerCase());
                    }
                    // Called only for text items, right after their text changes.
                    keyView.applyRect(pair.first);
                }
            }

            SparseArray<KeyAction> actionMap = keyView.actionMap;
            if (actionMap != null) {
                for (int i = 0; i < actionMap.size(); i++) {
                    final KeyAction action = actionMap.valueAt(i);
                    final String raw = action.label;
                    // An action with an empty label is skipped whole, so its labels array keeps
                    // its case too.
                    if (TextUtils.isEmpty(raw)) {
                        continue;
                    }
					action.label = upperCase ? raw.toUpperCase() : raw.toLowerCase();
					if (action.labels != null) {
						for (int j = 0; j < action.labels.length; j++) {
							action.labels[j] = upperCase ? action.labels[j].toUpperCase() : action.labels[j].toLowerCase();
						}
					}
                }
            }
        } else if (grid instanceof ViewContainer) {
            final ViewContainer fr = (ViewContainer) grid;
			final int childCount = fr.childCount;
			for (int i = 0; i < childCount; i++) {
                applyCase(fr.getChildAt(i), upperCase);
            }
        }
    }

    /**
     * Each value packs a state index above bit 8 and a mask of allowed state values in the low 8
     * bits. Every entry must match, and a null or empty array never matches. For example, 0x0806
     * means index 8 and mask 0b110, so state 1 or 2 passes and state 0 fails. State values of 8 or
     * more can never match.
     */
    private static boolean matchesModifiers(InputModeState state, int[] value) {
        if (value != null && value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                final int index = value[i] >> 8;
                final int mask = value[i] & 0xff;
                final int mState = 1 << state.getState(index);
                if ((mState & mask) == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * For each of the two flag bits present in state, it sets or clears the primary drawable of a
     * fixed key index from the superscript controller. A missing key is skipped.
     */
    private void updateMetaState(int state) {
        final SuperscriptController superscriptController = getLayout().
                        host.getSuperscript();

        if (BitFlags.hasFlag(state, 512)) {
            final OverlayView drawable = (OverlayView) findByIndex(1229);
            if (drawable != null) {
                if (superscriptController.isFeatureEnabled(512)) {
                    drawable.setPrimaryDrawable(superscriptController.getView(512));
                    drawable.layoutPrimaryItem();
                } else {
                    drawable.setPrimaryDrawable((TintableDrawable) null);
                }
            }
        }

        if (BitFlags.hasFlag(state, 131072)) {
            final OverlayView drawable = (OverlayView) findByIndex(1190);
            if (drawable != null) {
                if (superscriptController.isFeatureEnabled(131072)) {
                    drawable.setPrimaryDrawable(superscriptController
                            .getView(131072));
                    drawable.layoutPrimaryItem();
                } else {
                    drawable.setPrimaryDrawable((TintableDrawable) null);
                }
            }
        }
    }

    /**
     * Collects the state indices used by the spans; for example, spans {0x0806, 0x8001} give 0x08
     * | 0x80 = 0x88, which updateKeyStates tests against its change flags. Container tags are ORed
     * separately, and the recursion registers nested grids as well.
     */
    private void attachChild(Grid child) {
		int modeFlags = 0;
		final int[] rowspan = child.getRowSpans();
		final int[] colspan = child.getColSpans();
		if (rowspan != null) {
			for (int j = 0; j < rowspan.length; j++) {
				modeFlags |= (rowspan[j] >> 8);
			}
		}
		if (colspan != null) {
			for (int j = 0; j < colspan.length; j++) {
				modeFlags |= (colspan[j] >> 8);
			}
		}
		if (modeFlags != 0) {
            keyboardEntries.add(new MutablePair<Integer, Grid>(modeFlags, child));
        }
        if (child instanceof ViewContainer) {
            final ViewContainer newChild = (ViewContainer) child;
            final int[] tags = newChild.getTagArray();
            modeFlags = 0;
            if (tags != null) {
                for (int j = 0; j < tags.length; j++) {
                    modeFlags |= tags[j];
                }
            }
            if (modeFlags != 0) {
                gridEntries.add(new MutablePair<Integer, ViewContainer>(modeFlags, newChild));
            }

            final int childCount = newChild.childCount;
            for (int i = 0; i < childCount; i++) {
                attachChild(newChild.getChildAt(i));
            }
        }
    }

    private SparseArray<Settable> gridsById;

    /**
     * Only entries whose mode bits overlap changeTypeFlags are re-checked. A grid is shown when
     * its row spans or its column spans match, and is set INVISIBLE otherwise.
     */
    public final void updateKeyStates(int changeTypeFlags, InputModeState state) {
		final int entryCount = keyboardEntries.size();
        for (int pairIndex = 0; pairIndex < entryCount; pairIndex++) {
            final MutablePair<Integer, Grid> pair = keyboardEntries.get(pairIndex);
            if ((pair.first & changeTypeFlags) == 0) {
                continue; // mode not relative
            }
			if (matchesModifiers(state, pair.second.getRowSpans())
					|| matchesModifiers(state, pair.second.getColSpans())) {
                pair.second.setVisibility(View.VISIBLE);
            } else {
                pair.second.setVisibility(View.INVISIBLE);
            }
        }

        // Re-casing needs bit 0x80 in the change flags and no pending flag, plus either state 8
        // equal to 7, or state 4 equal to 1 with state 8 equal to 0; a nonzero state 128 then
        // selects upper case.
        final boolean upperCase = (changeTypeFlags & 0x80) != 0
                && !state.isPendingFlag()
                && (state.getState(8) == 7
                || state.getState(4) == 1 && state.getState(8) == 0);
        if (upperCase) {
            final boolean shift = state.getState(128) != 0;
            for (int i = 0, sz = childCount; i < sz; i++) {
                applyCase(getChildAt(i), shift);
            }
        }
    }

    /**
     * Forwards to each tagged container whose tag bits overlap value, then reuses value as the
     * flag set for updateMetaState.
     */
    @Override
    public final void setExtra(int value, Object list) {
		for (int i = 0, size = gridEntries.size(); i < size; i++) {
			final MutablePair<Integer, ViewContainer> pair = gridEntries.get(i);
            if ((pair.first & value) == 0) {
                continue; // not tag
            }
            pair.second.setExtra(value, list);
        }
		updateMetaState(value);
	}

    @Override
    public final void onChildRemoved(Grid child) {
        // The lists and maps filled in onChildAdded are never pruned, so removal is refused
        // instead.
        throw new UnsupportedOperationException(
                "if remove grid here, something can be wrong.");
    }

    /**
     * changeType selects the mapped slot. The key is made inactive while pressed and active again
     * on release, but only when the notifying container's index equals the stored flags.
     */
    @Override
    public final void onStateChanged(ViewContainer who, int changeType,
            boolean isPressed) {
        if (keyCodeMap == null) {
            return;
        }
        final MutablePair<Integer, OverlayView> pair = keyCodeMap.get(changeType);
        if (pair == null) {
            return; // not mapped key.
        }
        if (pair.first != who.getIndex()) {
            return;
        }
        final OverlayView key = pair.second;
        if (isPressed) {
            key.setActive(false);
        } else {
            key.setActive(true);
        }
    }

    /**
     * Passes the listener to the primary grid.
     *
     * @param xClickListener listener to bind
     * @return whether a primary grid was present.
     */
    public final boolean forwardGesture(SelectListener xClickListener) {
        if (primaryGrid != null) {
			primaryGrid.bind(xClickListener);
            return true;
		}

        return false;
    }

    @Override
    public final void setTagAt(int group, Object state) {
        super.setTagAt(group, state);

        updateMetaState(group);
    }

    /**
     * attachChild runs first for every child. A Settable is then stored under its index and bound
     * to this layer. A key tagged 3 to 6 is registered under its slot with the first action whose
     * keyCode equals that slot's code, and a later key for the same slot replaces it.
     */
    @Override
    public final void onChildAdded(Grid child) {
        final Grid newChild = child;

        attachChild(newChild);

		if (newChild instanceof Settable) {
			final Settable settable = (Settable) newChild;
            if (gridsById == null) {
				gridsById = new SparseArray<Settable>();
			}
            gridsById.put(child.getIndex(), settable);
            settable.bind(this);
		} else if (newChild instanceof OverlayView) {
            final OverlayView key = (OverlayView) newChild;
            final int tag = key.getTag();
            int keyCode;
            int num;

            // map the key tag to a state slot and the action code it reacts to
            switch (tag) {
                case 3:
                    keyCode = 1;
                    num = -1014;
                    break;
                case 4:
                    keyCode = 3;
                    num = -1015;
                    break;
                case 5:
                    keyCode = 0;
                    num = -1012;
                    break;
                case 6:
                    keyCode = 2;
                    num = -1013;
                    break;

                default:
                    keyCode = -1;
                    num = 0;
            }
            if (keyCode != -1) {
                for (int j = 0; j < key.actionMap.size(); j++) {
                    final KeyAction action = key.actionMap.valueAt(j);
                    if (action.keyCode == num) {
                        Integer flag = action.flags;
                        final MutablePair<Integer, OverlayView> pair =
                                new MutablePair<Integer, OverlayView>(flag, key);
                        if (keyCodeMap == null) {
                            keyCodeMap = new SparseArray<MutablePair<Integer, OverlayView>>();
                        }
                        keyCodeMap.put(keyCode, pair);
                        break;
                    }
                }
            }

        }
		// These checks are independent of the branch above. A later child replaces primaryGrid or
		// secondaryGrid, while HitArea children accumulate.
		if (newChild instanceof Stateful) {
			primaryGrid = (Stateful) newChild;
		}
		if (newChild instanceof TouchTarget) {
			secondaryGrid = (TouchTarget) newChild;
		}
        if (newChild instanceof HitArea) {
			if (extraGrids == null) {
				extraGrids = new ArrayList<HitArea>(2);
			}
			extraGrids.add((HitArea) newChild);
		}
    }

    /**
     * Does nothing when no Settable was added or none has that index.
     */
    public final void setGridValue(int who, int value) {
        if (gridsById == null) {
            return;
        }
        final Settable grid = gridsById.get(who);
        if (grid != null) {
            grid.setMode(value);
        }
    }

    /**
     * Only hits are cached, so an index that does not exist is searched again on every call.
     */
    public final Grid getCachedGrid(int keyIndex) {
        // find cached grid.
        if (keyCache != null) {
            Grid grid = keyCache.get(keyIndex);
            if (grid != null) {
                return grid;
            }
        }

        Grid grid = findByIndex(keyIndex);
        if (grid == null) {
            return null;
        }

        if (keyCache == null) {
            keyCache = new SparseArray<Grid>(5);
        }
        keyCache.put(keyIndex, grid);
        return grid;
    }
}
