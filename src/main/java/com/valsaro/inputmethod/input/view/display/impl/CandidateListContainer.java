/*
 * Shows the entries of one SymbolConfig page as a row of tappable text items, and pages between
 * the configs returned by the host's ResultManager. The config list is loaded asynchronously on
 * the first setExtra call that carries flag 16. Once loaded, the page whose mode matches the
 * manager's result count is chosen and its entries go to the inner adapter, which builds and sizes
 * one OverlayView per entry. A pressed item stays disabled until release, and onDetached drops the
 * list so the next setExtra loads it again.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.ResultManager;
import com.valsaro.inputmethod.input.view.display.listener.Settable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.MultiExtendListPager;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;
import com.valsaro.inputmethod.input.view.grid.controller.StateListener;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.MultiLineTextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;
import java.util.List;

public final class CandidateListContainer extends MultiExtendListPager implements Settable {
    /**
     * Null until loadResults completes; elements may be null, and the page lookup skips them.
     */
    private ArrayList<SymbolConfig> items;
    
    /**
     * Index into items of the page whose entries are shown; reset to 0 on detach.
     */
    private int selectedIndex;
    
    /**
     * The OverlayView pressed by the current touch, kept so it can be re-enabled on release or
     * when it is added again.
     */
    private OverlayView activeItem;

    /**
     * Returns the first index whose non-null config has the given mode, or 0 when none matches.
     * With config modes [2, 5, 5], mode 5 gives 1 and mode 7 gives 0.
     */
    private int selectPage(int mode) {
        int count = this.items.size();
        for (int index = 0; index < count; index++) {
            SymbolConfig config = this.items.get(index);
            if (config != null) {
                if (config.mode == mode)
                    return index;
            }
        }
        return 0;
    }

    /**
     * Pushes the entries of the config at index into the adapter; a null config leaves the adapter
     * showing its previous entries.
     */
    private void showItemAt(int index) {
        SymbolConfig config = this.items.get(index);
        if (config != null)
            ((CandidateAdapter)this.helper.adapter).setEntries(config.getEntries());
    }

    public CandidateListContainer(Context context) {
        super(context);
        setGridCallback(new CandidateAdapter());
        setTagArray(new int[] { 16 });
    }

    @Override
    public final void bind(StateListener listener) {
        setListener(listener);
    }

    @Override
    public final void setExtra(int flags, Object data) {
        int mode;
        // Only extras with flag 16 are handled; any other flags are ignored.
        if (BitFlags.hasFlag(flags, 16)) {
            ResultManager resultManager = getLayout().host.getResults();
            if (resultManager == null)
                return;
            // The result count is the mode that selectPage matches against each config.
            mode = resultManager.getResultCount();
            // The first call only starts the load and returns, so nothing is shown until the
            // callback runs.
            if (this.items == null) {
                resultManager.loadResults(new FinishCallback(){
					@Override
					public void onFinish(boolean callvalue, Object callData,
							Object startData) {
						ArrayList<SymbolConfig> resultList = (ArrayList)callData;
						CandidateListContainer.this.items = resultList;
						// A null result leaves items null, so the next call loads again; an empty
						// list is kept but nothing is shown.
						if ((CandidateListContainer.this.items == null) || (CandidateListContainer.this.items.isEmpty()))
		                    return;
		                CandidateListContainer.this.selectedIndex = CandidateListContainer.this.selectPage(mode);
		                CandidateListContainer.this.showItemAt(CandidateListContainer.this.selectedIndex);
		                
					}
                });
                return;
            }
            // Later calls pick the page again and refresh the adapter only when the index changed,
            // so repeated extras with the same count do no work.
            int page = selectPage(mode);
            if (this.selectedIndex != page) {
                this.selectedIndex = page;
                showItemAt(this.selectedIndex);
            }
        }
    }

    @Override
    public final void onChildAdded(Grid child) {
        super.onChildAdded(child);
        // A view that is recycled while still disabled from a press is re-enabled and forgotten
        // once it is added again.
        if (this.activeItem == child) {
            this.activeItem.setDisabled(false);
            this.activeItem = null;
        }
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        // Clearing items makes the next flag-16 setExtra reload the list from the ResultManager.
        reset();
        this.items = null;
        this.selectedIndex = 0;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean flag = super.onTouchEvent(event);
        // 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Down on a OverlayView
        // disables it. Up or cancel enables it again.
        switch (event.getAction()) {
	        default:
	            return flag;
	        // Only an OverlayView touch target is tracked and disabled; other targets pass through
	        // unchanged.
	        case 0:
	        if (this.touchTarget == null)
	            return flag;
	        if (!(this.touchTarget instanceof OverlayView)) {
	            return flag;
	        }
	        else{
		        this.activeItem = ((OverlayView)this.touchTarget);
		        this.activeItem.setDisabled(true);
		        return flag;
	        }
	        case 1:	
	        case 3:
		        // activeItem is not cleared here; onChildAdded clears it when that view is added
		        // again.
		        if (this.activeItem == null)
		            return flag;
		        this.activeItem.setDisabled(false);
		        return flag;
        
        }
    }

    @Override
    public final void setMode(int mode) {
        // Mode 1 pages back and mode 3 pages forward; any other value is ignored.
        if (mode == 1)
            previousPage();
        else if (mode == 3)
            nextPage();
    }

    /**
     * Adapter that turns each SymbolEntry of the current page into an OverlayView sized to its
     * text.
     */
    final class CandidateAdapter extends MovableController {
        private List<SymbolConfig.SymbolEntry> entries;

        @Override
        public final Grid layoutItem(int position, Grid convertView, ViewContainer parent) {
            OverlayView view;
            if (convertView != null) {
                view = (OverlayView)convertView;
            } else {
                // A new view gets the shared alpha layer as background and one foreground pair at
                // item 0 holding one line of text ellipsized at its start. Reused views keep this
                // setup and only get new text and action values.
                view = new OverlayView(CandidateListContainer.this.context);
                view.setDrawable(CandidateListContainer.this.alphaLayer);
                MultiLineTextDrawable multiLineText = new MultiLineTextDrawable();
                KeyForegroundDrawable foreground = new KeyForegroundDrawable(multiLineText);
                foreground.bindScaleHelper(CandidateListContainer.this.scaleHelper, true);
                multiLineText.maxLines = 1;
                multiLineText.ellipsizeAtStart = true;
                view.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), foreground));
                view.addAction(0, new KeyAction());
            }
            // Relies on the foreground at item 0 being a TextDrawable, as built above.
            TextDrawable textDrawable = (TextDrawable)view.getItem(0).second;
            textDrawable.setTextSize(CandidateListContainer.this.scaleHelper.getTextSize());
            String text = entries.get(position).data;
            textDrawable.setText(text);
            // The action's label is the entry text, and its flags carry the entry's offset.
            KeyAction action = view.getAction(0);
            action.label = text;
            action.type = 6;
            action.flags = entries.get(position).offset;
            return view;
        }

        @Override
        public final Grid transform(Grid grid) {
            Grid result;
            if (grid != null) {
                result = grid;
            } else {
                result = new Grid(CandidateListContainer.this.context);
                result.setTouchHandler((TouchListener)null);
                result.setDrawable(CandidateListContainer.this.alphaLayer);
            }
            return result;
        }

        @Override
        public final void layout(int position, Grid convertView, int widthSpec, int heightSpec) {
            OverlayView grid = (OverlayView)convertView;
            TintableDrawable drawable = grid.getItem(0).second;
            int leftInset = CandidateListContainer.this.insets.left;
            int textWidth = drawable.getIntrinsicWidth();
            // The width is the text plus the horizontal insets; insets of 8 and 6 around text 40
            // wide give 54.
            int width = leftInset + textWidth + CandidateListContainer.this.insets.right;
            grid.setOffset(width, 0);
        }

        @Override
        public final void drawItem(int position, Grid convertView, int l, int t, int r, int b) {
            OverlayView grid = (OverlayView)convertView;
            grid.setBounds(l, t, r, b);
            MutablePair pair = grid.getItem(0);
            Rect textRect = (Rect)pair.first;
            // The text rect is the item bounds shrunk by the four insets.
            int textLeft = l + CandidateListContainer.this.insets.left;
            int textTop = t + CandidateListContainer.this.insets.top;
            int textRight = r - CandidateListContainer.this.insets.right;
            int textBottom = b - CandidateListContainer.this.insets.bottom;
            textRect.set(textLeft, textTop, textRight, textBottom);
        }

		@Override
		public final void moveItem(Grid grid, int offsetX, int offsetY) {
		    // Ignores the requested offset and resets it to 0,0.
		    grid.setOffset(0, 0);
		}
		
	    @Override
	    public final void resizeItem(Grid grid, int l, int t, int r, int b) {
	        grid.setBounds(l, t, r, b);
	    }

	    public final void setEntries(List<SymbolConfig.SymbolEntry> entries) {
	        this.entries = entries;
	        // Keeps the given list itself rather than a copy, then notifies the listener.
	        notifyListener();
	    }

        @Override
        public final int getCount() {
            List<SymbolConfig.SymbolEntry> ls = this.entries;
            int i;
            if (ls != null) {
                i = this.entries.size();
            } else {
                i = 0;
            }
            return i;
        }
    }
}
