/*
 * Shows the decoder's candidate list as a horizontally scrolling strip and keeps track of one
 * selected candidate. setExtra with flag bit 1 pulls a fresh DecoderResult from the host into the
 * inner adapter, notifies it, and requests icons that onFinish later stores. The adapter builds or
 * reuses one OverlayView per position, binds its text, tag icon and two key actions, then measures
 * and places it. onTouch, fillEdge and trackMotionScroll all route through selectItem, which keeps
 * selectedItem and selectedIndex in step and tells the bound SelectListener. getState and
 * isSelected read that shared selection back out.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.controller.api.SymbolProvider;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.display.listener.Stateful;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.MultiLineTextDrawable;
import com.valsaro.inputmethod.input.view.drawable.ResourceDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.HorizontalGridView;
import com.valsaro.inputmethod.input.view.grid.ImageScaler;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.engine.config.InputFlags;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputx.R;

public final class CandidateAreaView extends HorizontalGridView<CandidateAreaView.CandidateAdapter> implements TouchListener, TouchTarget, Stateful, IndexedFinishCallback {
	private OverlayView selectedItem;
	private SelectListener selectionListener;
	private TintableDrawable tagIcon;
	private TintableDrawable pinyinIcon;
	private TintableDrawable cloudIcon;
	/**
	 * -1 means nothing is selected, and getState reports -1 in that case.
	 */
	private int selectedIndex = -1;
	/**
	 * Eighty percent of the screen text size; it becomes the maxTextSize cap of each newly built
	 * candidate text drawable.
	 */
	private float candidateTextSize;

	public CandidateAreaView(Context context) {
		super(context);
		setAdapter(new CandidateAdapter());
		setTagArray(new int[] { 1 });
		this.candidateTextSize = ScreenUtils.getTextSize(context) * 0.8f;
	}

	/**
	 * Does nothing when index is already selected, so repeated touches on the same item do not
	 * notify again. Otherwise it unpresses the old view before pressing the new one, so at most
	 * one overlay appears pressed. A null view stores the index but notifies nobody, which is how
	 * callers clear the selection with -1.
	 */
	private void selectItem(int index, OverlayView overlayView) {
		if (selectedIndex != index) {
			if (selectedItem != null) {
				selectedItem.setPressed(false);
				selectedItem = null;
			}
			selectedIndex = index;
			if (overlayView != null) {
				selectedItem = overlayView;
				selectedItem.setPressed(true);
				if (selectionListener != null) {
					selectionListener.onSelect(selectedItem, selectedIndex);
				}
			}
		}
	}

	/**
	 * candidates stays null until setExtra assigns it, so getCount reports 0 before the first
	 * update.
	 */
	protected final class CandidateAdapter extends BaseItemController {
		DecoderResult candidates;

		@Override
		public final Grid layoutItem(int position, Grid view, ViewContainer container) {
			OverlayView overlay;
			Integer data = Integer.valueOf(position);
			// When the last cached position is bound, the decoder is asked whether more candidates
			// exist; e.g. itemCount 20, isEnd(20) true and getCount 30 gives setItemCount(30), so
			// scrolling can reach the new items.
			if (position == itemCount - 1) {
				boolean componentAdded = candidates.isEnd(itemCount);
				int count = candidates.getCount();
				if (componentAdded && count > itemCount) {
					setItemCount(count);
				}
			}

			// getLength returns 0 for every existing candidate and throws otherwise, so bound
			// items take this text branch.
			int styleId = getLength(position);
			if (styleId == 0) {
				KeyForegroundDrawable foreground;
				UserSettings keyboard = getLayout().host.getKeyboard();
				// A recycled view keeps its foreground at item 0 and its two actions; only a new
				// view gets the text drawable and actions created here.
				if (view != null) {
					foreground = (KeyForegroundDrawable) ((OverlayView) view).getItem(0).second;
					overlay = (OverlayView) view;
				} else {
					overlay = new OverlayView(context);
					overlay.setTag(12);
					overlay.setKeyboardVisible(false);
					overlay.setDrawable(alphaLayer);
					MultiLineTextDrawable text = new MultiLineTextDrawable();
					// Two density-independent pixels rounded to the nearest pixel, e.g. density
					// 3.0 gives (6.0 + 0.5) cast to 6.
					text.tolerance = (int) (context.getResources().getDisplayMetrics().density * 2.0f + 0.5f);
					text.maxTextSize = candidateTextSize;
					// Long candidates are cut at the start, so their end stays visible.
					text.ellipsizeAtStart = true;
					text.ellipsis = "...";
					text.lineSpacing = (int) context.getResources().getDimension(R.dimen.DIP_2);
					foreground = new KeyForegroundDrawable(text);
					foreground.setScaler(scaleHelper, true);
					foreground.setStyle(1);
					overlay.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), foreground));
					overlay.addAction(0, new KeyAction());
					overlay.addAction(1, new KeyAction());
				}
				
				// Recomputed on every bind, recycled views included, so a new scale or
				// candidateTextSizeRatio (a percentage) applies at once; e.g. scale 40 and ratio
				// 100 give 40.
				foreground.setTextSize((scaleHelper.getScale() * keyboard.candidateTextSizeRatio) / 100.0f);
				MultiLineTextDrawable mLineTextDrawable = (MultiLineTextDrawable) foreground.getContent();
				// Set on every bind because a view that showed the two-line first candidate may be
				// reused for a later position.
				if (position == 0) {
					mLineTextDrawable.maxLines = 2;
				} else {
					mLineTextDrawable.maxLines = 1;
				}

				// The position stored here is what onTouch reads back to select this item.
				overlay.setData(data);
				overlay.setTouchHandler(CandidateAreaView.this);

				Candidate candidateWord = candidates.getCandidate(position);
				foreground.setText(android.support.text.emoji.EmojiCompat.get().process(candidateWord.getText()));

				boolean readable = AssetExtractor.isReadableFlag(candidateWord.getScore());
				// The tag icon stays null until onFinish delivers id 2001, so until then no
				// candidate shows it.
				overlay.setPrimaryDrawable(readable ? tagIcon : null);

				// Punctuation candidates get a type-3 action with a fixed key code and a cleared
				// second action and return early; all others get actions of type 4 and 10 carrying
				// the position in flags.
				if (InputFlags.isPunctuation(candidateWord.getScore())) {
					KeyAction action = overlay.getAction(0);
					action.type = 3;
					action.keyCode = -1110;
					overlay.getAction(1).reset();
					return overlay;
				}
				KeyAction firstAction = overlay.getAction(0);
				firstAction.type = 4;
				firstAction.flags = position;
				KeyAction secondAction = overlay.getAction(1);
				secondAction.type = 10;
				secondAction.flags = position;
				return overlay;
			}
			// Non-text items show a cloud icon; one ResourceDrawable is created lazily and shared
			// by every such view.
			if (view != null) {
				overlay = (OverlayView) view;
			} else {
				overlay = new OverlayView(context);
				overlay.setDrawable(alphaLayer);
				if (cloudIcon == null) {
					cloudIcon = new ResourceDrawable(context, R.drawable.cloud);
				}
				overlay.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), cloudIcon));
			}
			return overlay;
		}

		@Override
		public final void layout(int position, Grid view, int widthSpec, int heightSpec) {
			OverlayView overlayView = (OverlayView) view;
			TintableDrawable icon = overlayView.getItem(0).second;
			TintableDrawable primaryIcon = overlayView.getPrimaryDrawable();
			int width = icon.getIntrinsicWidth();
			// The first candidate gets wider side padding.
			if (position == 0) {
				width = (int) (((float) width) + (((float) insets.left) * 1.3f));
			} else {
				width += insets.left;
			}
			float rightPadding = position == 0 ? ((float) insets.right) * 1.3f : (float) insets.right;
			width += Math.max(primaryIcon != null ? primaryIcon.getIntrinsicWidth() : 0, (int) rightPadding);
			overlayView.setOffset(Math.min(width, getContentWidth()), 0);
		}

		@Override
		public final int getLength(int position) {
			DecoderResult decoderResult = candidates;
			Candidate candidateWord = decoderResult.getCandidate(position);
			if (candidateWord == null) {
				throw new IllegalAccessError("the candidate word is null, position = " + position + ", cacheCount = " + itemCount + ", currentCount = " + decoderResult.getCount());
			}
			return 0;
		}

		@Override
		public final int getMode() {
			return 2;
		}

		@Override
		public final void drawItem(int position, Grid view, int itemLeft, int itemTop, int itemRight, int itemBottom) {
			OverlayView overlayView = (OverlayView) view;
			overlayView.setBounds(itemLeft, itemTop, itemRight, itemBottom);
			int left = (int) (((float) itemLeft) + ((position == 0 ? ((float) insets.left) * 1.3f : (float) insets.left)));
			int top = itemTop + insets.top;
			int bottom = itemBottom - insets.bottom;
			int right = (int) (position == 0 ? ((float) insets.right) * 1.3f : (float) insets.right);
			TintableDrawable primaryIcon = overlayView.getPrimaryDrawable();
			int primaryIconWidth;
			if (primaryIcon != null) {
				primaryIconWidth = primaryIcon.getIntrinsicWidth();
			} else {
				primaryIconWidth = 0;
			}
			// The primary icon sits at the right edge of the item.
			int contentRight = itemRight - Math.max(primaryIconWidth, right);
			if (primaryIcon != null) {
				// The icon is top-aligned at its intrinsic size, not stretched to the item height.
				overlayView.setPrimaryBounds(contentRight, top, primaryIconWidth + contentRight, primaryIcon.getIntrinsicHeight() + top);
			}
			int length = getLength(position);
			// Length 0 stretches the content rectangle over the whole inner area; length 1 places
			// the drawable with ScaleType.CENTER inside it, using the shared Grid.tmpRect as
			// scratch.
			if (length == 0) {
				overlayView.getItem(0).first.set(left, top, contentRight, bottom);
				return;
			}
			if (length == 1) {
				MutablePair pair = overlayView.getItem(0);
				Grid.tmpRect.set(left, top, contentRight, bottom);
				ImageScaler.scaleDrawableRect((Rect) pair.first, (Drawable) pair.second, ImageView.ScaleType.CENTER, Grid.tmpRect);
			}
		}

		@Override
		public final int getCount() {
			return candidates != null ? candidates.getCount() : 0;
		}
	}

	@Override
	public final void bind(SelectListener selectListener) {
		selectionListener = selectListener;
	}

	@Override
	public final void onItemRecycled(Grid view) {
		if (selectedItem == view) {
			selectItem(-1, null);
		}
	}

	@Override
	public final void fillEdge(boolean rightToLeft) {
		super.fillEdge(rightToLeft);
		if (childCount > 0) {
			selectItem(itemStart, (OverlayView) getChildAt(0));
		}
	}

	@Override
	public final int getVisibleItemCount() {
		return childCount;
	}

	@Override
	public final int getState() {
		// Visibility 0 is View.VISIBLE; a detached or hidden strip reports no selection even if
		// selectedIndex is set.
		if (!isAttached() || visibility != 0 || selectedIndex < 0) {
			return -1;
		}
		return selectedIndex;
	}

	@Override
	public final int getItemStart() {
		return itemStart;
	}

	@Override
	public final boolean isActive() {
		return visibility == 0 && childCount > 0;
	}

	@Override
	public final boolean isSelected() {
		if (selectedItem == null || host == null || visibility != 0) {
			return false;
		}
		KeyActionSink keySender = getLayout().inputHandler;
		if (keySender == null) {
			return false;
		}
		KeyAction action = selectedItem.getAction(0);
		if (action == null) {
			return false;
		}
		return keySender.onKeyAction(action);
	}

	@Override
	public final boolean onTouch(Grid view, MotionEvent motionEvent) {
		OverlayView overlayView = (OverlayView) view;
		// Action 0 is ACTION_DOWN, so the selection moves as the finger lands, before the overlay
		// handles the event itself.
		if (motionEvent.getAction() == 0) {
			selectItem(((Integer) overlayView.getData()).intValue(), overlayView);
		}
		return overlayView.onTouch(overlayView, motionEvent);
	}

	@Override
	public final void onBoundsChanged(int left, int top, int right, int bottom) {
		super.onBoundsChanged(left, top, right, bottom);
		// One scroll step is capped at the visible content width, recomputed whenever the bounds
		// change.
		maxScrollDistance = getContentWidth();
		maxFlingVelocity = DisplayDimens.getInstance(context).maxSizeFifth;
	}

	@Override
	public final void onFinish(int id, boolean success, Object data) {
		TintableDrawable icon = (TintableDrawable) data;
		switch (id) {
		case 2002:
			pinyinIcon = icon;
			break;
		case 2001:
			tagIcon = icon;
			break;
		}
	}

	@Override
	public final void reset() {
		super.reset();
		selectItem(-1, null);
	}

	@Override
	public final void setExtra(int flags, Object data) {
		// Only flag bit 1 reloads the data; icons are requested only while still null, so later
		// updates do not request them again.
		if (BitFlags.hasFlag(flags, 1)) {
			DebugLog.debug("CandidateArea", "CandidateArea: notifyInputDataChanged: " + flags);
			FeatureHost host = getLayout().host;
			DecoderResult decoderResult = host.getInputService();
			CandidateAdapter adapter = (CandidateAdapter) getAdapter();
			adapter.candidates = decoderResult;
			adapter.notifyListener();
			SymbolProvider symbols = host.getSymbols();
			if (pinyinIcon == null) {
				symbols.loadSymbolViews(2002, this);
			}
			if (tagIcon == null) {
				symbols.loadSymbolViews(2001, this);
			}
		}
	}

	@Override
	public final boolean trackMotionScroll(int deltaX, int increment) {
		boolean trackMotionScroll = super.trackMotionScroll(deltaX, increment);
		if (this.childCount <= 0) {
			return trackMotionScroll;
		}
		if (!trackMotionScroll) {
			// Move the selection to the first item fully inside the visible area in the scroll direction.
			boolean goLeft = increment < 0;
			int leftBound;
			int index;
			Grid child;
			if (goLeft) {
				leftBound = left + padding.left;
				// The scan starts at the selected item's child offset, e.g. itemStart 5 and
				// selectedIndex 7 give child 2, or child 0 when nothing is selected.
				index = selectedIndex == -1 ? 0 : selectedIndex - itemStart;
				while (true) {
					if (index >= this.childCount) {
						return trackMotionScroll;
					}
					if (((OverlayView) getChildAt(index)).getLeft() - scrollX >= leftBound) {
						// increment is reused here to hold the absolute index.
						increment = itemStart + index;
						child = getChildAt(index);
						break;
					}
					index++;
				}
			} else {
				// Despite its name, leftBound here holds the right edge of the visible area, and
				// the scan runs backward from the selection or the last child.
				leftBound = (left + width) - padding.right;
				index = selectedIndex == -1 ? childCount - 1 : selectedIndex - itemStart;
				while (true) {
					if (index < 0) {
						return trackMotionScroll;
					}
					if (((OverlayView) getChildAt(index)).getRight() - scrollX <= leftBound) {
						increment = itemStart + index;
						child = getChildAt(index);
						break;
					}
					index--;
				}
			}
			selectItem(increment, (OverlayView) child);
		}
		return trackMotionScroll;
	}
}
