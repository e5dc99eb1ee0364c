/*
 * Describes one display area of a keyboard layout and turns it into a Grid view. Setters fill the
 * fields, and bindTo themes the five drawing elements and each child panel. createView picks a
 * view class from type and runs applyToView, which scales paddings, margins and insets by the
 * ratios, adds offsets looked up from the InputViewProvider, attaches backgrounds and recursively
 * builds child views. applyIconsTo then adds side drawables for the classes that use them, and
 * release clears the views held by the drawing elements.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.display.impl.CandidateAreaView;
import com.valsaro.inputmethod.input.view.display.impl.CandidateListContainer;
import com.valsaro.inputmethod.input.view.display.impl.CloudDisplay;
import com.valsaro.inputmethod.input.view.display.impl.PagedDisplayView;
import com.valsaro.inputmethod.input.view.display.impl.SelectionDisplay;
import com.valsaro.inputmethod.input.view.display.impl.SuggestionDisplay;
import com.valsaro.inputmethod.input.view.display.impl.SuggestionListContainer;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.AdapterGrid;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.element.BaseElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describes a display area and builds its view.
 */
public class KeyDisplayFactory extends KeyStyle {
	/**
	 * These are position indices, not pixel values. applyToView passes each one to
	 * creator.getPositions with id -1: leftMargin and rightMargin select the horizontal and
	 * vertical margin offsets, while topMargin and bottomMargin select the horizontal and vertical
	 * inset offsets. Each stays -1 unless its setter is called.
	 */
	protected int leftMargin = -1;
	protected int rightMargin = -1;
	protected int topMargin = -1;
	protected int bottomMargin = -1;
	
	/**
	 * The kind of display that is created.
	 */
	protected int type;
	
	/**
	 * These are the keys for the suggestion adapter of SuggestionDisplay; they are wrapped with
	 * Arrays.asList, so the list is backed by this array.
	 */
	protected String[] labels;
	protected Rect labelPadding;
	/**
	 * Passed to the view as its row spans.
	 */
	protected int[] corners;

	/**
	 * Drawing resources
	 */
	protected BaseElement normalBackground;
	protected Rect backgroundPadding;
	protected BaseElement pressedBackground;
	protected BaseElement labelDrawable;
	protected BaseElement iconOverlay;
	protected BaseElement foreground;
	/**
	 * Passed to the view as its column spans.
	 */
	public int[] drawOffsets;
	protected Rect iconPadding;
	protected Rect shadowPadding;
	/**
	 * createView uses this as the row count of a SuggestionDisplay.
	 */
	protected int gravity;
	/**
	 * Given in layout units and multiplied by ratioY alone.
	 */
	protected int iconSize;

	protected boolean sticky;
	
	/**
	 * Child panels of this display
	 */
	protected ArrayList<PanelData> children;

	/**
	 * Configures a newly created view in this order: bounds, style, tag, index and spans, then
	 * padding, margins and insets, then the pressed and normal backgrounds, then the child views.
	 * With a null creator no provider offsets are looked up, and only the configured Rect values
	 * shape the spacing.
	 */
	private void applyToView(Context context, ViewContainer view, final float ratioX, final float ratioY,
					   final float ratioP, final float scaleFactor, final float alpha,
					   final boolean rtl, InputViewProvider creator) {
		
		// layout2D is looked up by index and layout3D by columnIndex. Both stay null without a
		// creator and go to fillGridBounds as they are.
		int[] layout2D = null, layout3D = null;
		if (creator != null) {
			layout2D = creator.getPositions(themeId, id, index, rtl);
			layout3D = creator.getPositions(themeId, id, columnIndex, rtl);
		}

		fillGridBounds(view, ratioX, ratioY, 1.0f, alpha, layout2D, layout3D);

		drawStyle(view, 1.0f, alpha, ratioP, rtl);		
		view.setTag(type);
		view.setIndex(id);
		view.setRowSpans(corners);
		view.setColSpans(drawOffsets);
		// Each side is scaled on its own axis and truncated by the int cast, so a left of 5 at
		// ratioX 1.5 gives 7. Without backgroundPadding the view's padding is left untouched.
		if (backgroundPadding != null) {
			int leftPadding = (int) (backgroundPadding.left * ratioX);
			int rightPadding = (int) (backgroundPadding.right * ratioX);
			int topPadding = (int) (backgroundPadding.top * ratioY);
			int bottomPadding = (int) (backgroundPadding.bottom * ratioY);
			view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		}

		int[] hMargin = null, vMargin = null;
		if (creator != null) {
			hMargin = creator.getPositions(themeId, -1, leftMargin, rtl);
			vMargin = creator.getPositions(themeId, -1, rightMargin, rtl);
		}

		// Margins start from iconPadding scaled per axis. Each provider pair then adds its first
		// value to the left or top and subtracts its second from the right or bottom. Example:
		// iconPadding.left 10 at ratioX 1.5 with hMargin {4, 2} gives marginLeft 19, and
		// marginRight becomes iconPadding.right times 1.5, truncated, minus 2.
		int marginLeft = 0;
		int marginRight = 0;
		int marginTop = 0;
		int marginBottom = 0;
		if (iconPadding != null) {
			marginLeft = (int) (iconPadding.left * ratioX);
			marginRight = (int) (iconPadding.right * ratioX);
			marginTop = (int) (iconPadding.top * ratioY);
			marginBottom = (int) (iconPadding.bottom * ratioY);
		}
		if (hMargin != null) {
			marginLeft += hMargin[0];
			marginRight -= hMargin[1];
		}
		if (vMargin != null) {
			marginTop += vMargin[0];
			marginBottom -= vMargin[1];
		}
		view.setMargin(marginLeft, marginTop, marginRight, marginBottom);

		
		// Insets follow the same pattern, starting from shadowPadding, with the topMargin and
		// bottomMargin lookups supplying the horizontal and vertical offsets.
		int oleft = 0, oright = 0, otop = 0, obottom = 0;
		if (shadowPadding != null) {
			oleft = (int) (shadowPadding.left * ratioX);
			otop = (int) (shadowPadding.top * ratioY);
			oright = (int) (shadowPadding.right * ratioX);
			obottom = (int) (shadowPadding.bottom * ratioY);
		}
		
		int[] horizontalPadding = null, verticalPadding = null;
		if (creator != null) {
			horizontalPadding = creator.getPositions(themeId, -1, topMargin, rtl);
			verticalPadding = creator.getPositions(themeId, -1, bottomMargin, rtl);	
		}
		
		if (horizontalPadding != null) {
			oleft += horizontalPadding[0];
			oright -= horizontalPadding[1];
		}
		
		if (verticalPadding != null) {
			otop += verticalPadding[0];
			obottom -= verticalPadding[1];
		}
		
		view.setInsets(oleft, otop, oright, obottom);
		
		// Only a pressed background that scales to a KeyForegroundDrawable becomes scaleHelper;
		// any other result leaves scaleHelper as the view had it. createView checks this
		// afterwards for SelectionDisplay.
		TintableDrawable bg = scaledView(pressedBackground, ratioP, 1.0f, alpha, rtl);
		if (bg instanceof KeyForegroundDrawable && bg != null) {
			view.scaleHelper = (KeyForegroundDrawable) bg;
		}

		// bg is reused here because the pressed result has already been stored or dropped.
		bg = scaledView(normalBackground, ratioP, 1.0f, alpha, rtl);
		if (bg != null) {
			view.alphaLayer = bg;
		}

		// Each child panel builds its view with the same ratios, alpha and creator, and the views
		// are added in list order.
		if (this.children != null) {
			for (int i = 0; i < this.children.size(); i++) {
				PanelData data = this.children.get(i);
				view.addChild(data.createView(context, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator));
			}
		}
	}

	/**
	 * add key icon style to grid element. 
	 * @param grid	an AdapterGrid instance.
	 */
	private void applyIconsTo(AdapterGrid<?> grid, final float ratioP, final float scaleFactor, final float alpha, boolean rtl) {
		// iconOverlay goes to the left side and foreground to the right. An element that yields no
		// drawable leaves that side of the grid unchanged.
		TintableDrawable bg = scaledView(iconOverlay, ratioP, 1.0f, alpha, rtl);
		if (bg != null) {
			grid.setLeftDrawable(bg);
		}
		bg = scaledView(foreground, ratioP, 1.0f, alpha, rtl);
		if (bg != null) {
			grid.setRightDrawable((Drawable) bg);
		}
	}
	
	/**
	 * build a display instance for the configured type.
	 * @param context	the context used for creating display.
	 * @param ratioX		ratio to the view width.
	 * @param ratioY		ratio to the view height.
	 * @return the created display, or null.
	 */
	public final Grid createView(Context context, final float ratioX, final float ratioY,
							 final float ratioP, final float alpha, final boolean rtl, InputViewProvider creator) {
		// just ignore invalid descriptor. 
		if (padding == null) {
			// padding is inherited from KeyStyle and set through setPadding; until it is set,
			// every type returns null.
			return null;
		}

		// type picks the view class: 0 and 14 give SuggestionDisplay, 1 PagedDisplayView, 2
		// ViewContainer, 3 CandidateAreaView, 4 CloudDisplay, 5 SelectionDisplay, 10
		// SuggestionListContainer and 11 CandidateListContainer. Any other value falls through to
		// the final return of null.
		switch (type) {
		case 0:
		case 14: {
			SuggestionDisplay result = new SuggestionDisplay(context);

			applyToView(context, result, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);

			// The adapter is filled and attached only when labels exist; otherwise the display
			// keeps the adapter it was constructed with.
			if (labels != null) {
				List<String> keys = Arrays.asList(labels);
				SuggestionDisplay.SuggestionAdapter adapter = result.suggestionAdapter;
				adapter.keys = keys;
				adapter.reloadItems();
				result.setAdapter(result.suggestionAdapter);
			}

			result.setRowCount(gravity);

			// Icon size and label padding are applied only when labelDrawable yields a drawable.
			// The size scales by ratioY alone, so an iconSize of 40 at ratioY 0.5 gives 20.
			TintableDrawable bg = scaledView(labelDrawable, ratioP, 1.0f, alpha, rtl);
			if (bg != null) {
				int size = (int) (iconSize * ratioY);
				result.setIcon(bg, size);

				if (labelPadding != null) {
					int left = (int) (labelPadding.left * ratioX);
					int top = (int) (labelPadding.top * ratioY);
					int right = (int) (labelPadding.right * ratioX);
					int bottom = (int) (labelPadding.bottom * ratioY);
					result.setLabelPadding(left, top, right, bottom);
				}
			}

			applyIconsTo(result, ratioP, 1f, alpha, rtl);

			return result;
		}
		// PagedDisplayView and the plain ViewContainer of case 2 get no side icons.
		case 1: {
			PagedDisplayView view = new PagedDisplayView(context);
			applyToView(context, view, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			return view;
        }
		case 3: {
			CandidateAreaView view = new CandidateAreaView(context);
            applyToView(context, view, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			applyIconsTo(view, ratioP, 1f, alpha, rtl);
			return view;
		}
		case 5: {
			SelectionDisplay view = new SelectionDisplay(context);
			applyToView(context, view, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			applyIconsTo(view, ratioP, 1f, alpha, rtl);
			// A SelectionDisplay needs the KeyForegroundDrawable taken from the pressed
			// background; without one, creation fails with an IllegalAccessError naming id and
			// themeId.
			if (view.scaleHelper == null) {
				throw new IllegalAccessError("this area is not set key foreground. ID = " + id + ", LayoutID = " + themeId);
			}
			return view;
		}
		case 4: {
			CloudDisplay view = new CloudDisplay(context);
			applyToView(context, view, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			applyIconsTo(view, ratioP, 1f, alpha, rtl);
			// The mode depends only on rtl: 5 for right-to-left, 4 otherwise.
			if (view.getIndex() == 1023) {
				if (rtl) {
					view.setMode(5);
				} else {
					view.setMode(4);
				}
				// Index 1023 is the only case that gets scroll state 5; every other index gets 4.
				view.setScrollState(5);
			} else {
				if (rtl) {
					view.setMode(5);
				} else {
					view.setMode(4);
				}
				view.setScrollState(4);
			}
			// the candidate bar is one row; the index decides its columns (5 or 4)
			view.selectPage(1);
			return view;
		}
		case 2: {
            ViewContainer result = new ViewContainer(context);
            applyToView(context, result, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			return result;
		}
		case 10: {
			SuggestionListContainer result = new SuggestionListContainer(context);
			applyToView(context, result, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			applyIconsTo(result, ratioP, 1f, alpha, rtl);
			return result;
		}
		case 11: {
			CandidateListContainer result = new CandidateListContainer(context);
			// The mode is set and refresh is called before applyToView here, unlike case 4, which
			// sets the mode afterwards.
			if (rtl) {
				result.setMode(5);
			} else {
				result.setMode(4);
			}
			result.refresh();
			applyToView(context, result, ratioX, ratioY, ratioP, 1.0f, alpha, rtl, creator);
			applyIconsTo(result, ratioP, 1f, alpha, rtl);
			return result;
		}
		}
		return null;
	}
	
	/**
	 * Applies the styles of this display, its drawing resources and its children.
	 * @param context the context used for doing this task.
	 */
	public final void bindTo(Context context, ExtendedViewCreator creator, boolean rtl, InputViewProvider provider, float scaleFactor) {
		
		// The base style is applied first, then each drawing element is themed. Only the pressed
		// background gets the true flag and the caller's scaleFactor; the others get false and 1.
		applyStyle(context, creator, rtl, provider);
		applyStyleWithTheme(context, normalBackground, creator, rtl, provider, false, false, 1F);
		applyStyleWithTheme(context, pressedBackground, creator, rtl, provider, true, false, scaleFactor);
		applyStyleWithTheme(context, labelDrawable, creator, rtl, provider, false, false, 1F);
		applyStyleWithTheme(context, iconOverlay, creator, rtl, provider, false, false, 1F);
		applyStyleWithTheme(context, foreground, creator, rtl, provider, false, false, 1F);
		
		// Each child is given this display's themeId before it lays itself out.
		if (this.children != null) {
			for (int i = 0; i < this.children.size(); i++) {
				PanelData data = this.children.get(i);
				data.setThemeId(themeId);
				data.applyLayout(context, creator, rtl, provider, false, scaleFactor);
			}
		}
	}

	@Override
	public final void setPadding(Rect padding) {
		this.padding = padding;
	}

	/**
	 * The list is created on first use, and duplicates are stored as given.
	 */
	public final void addChild(PanelData data) {
		if (this.children == null) {
			this.children = new ArrayList<PanelData>();
		}
		
		this.children.add(data);
	}
	public final void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public final void setCorners(int[] corners) {
		this.corners = corners;
	}

	public final void setLabels(String[] labels) {
		this.labels = labels;
	}

	public final void setLabelPadding(Rect labelPadding) {
		this.labelPadding = labelPadding;
	}

	public final void setNormalBackground(BaseElement normalBackground) {
		this.normalBackground = normalBackground;
	}

	public final void setBackgroundPadding(Rect backgroundPadding) {
		this.backgroundPadding = backgroundPadding;
	}

	public final void setPressedBackground(BaseElement pressedBackground) {
		this.pressedBackground = pressedBackground;
	}
	
	@Override
	public final void release() {
		// The parent state is released first, then clearViews is called on each drawing element
		// that is not null.
		super.release();
		
		if (normalBackground != null) {
			normalBackground.clearViews();
		}
		
		if (pressedBackground != null) {
			pressedBackground.clearViews();
		}
		
		if (labelDrawable != null) {
			labelDrawable.clearViews();
		}
		
		if (iconOverlay != null) {
			iconOverlay.clearViews();
		}
		
		if (foreground != null) {
			foreground.clearViews();
		}
	}

	public final void setIconPadding(Rect iconPadding) {
		this.iconPadding = iconPadding;
	}

	public final void setLabelDrawable(BaseElement labelDrawable) {
		this.labelDrawable = labelDrawable;
	}

	public final void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public final void setShadowPadding(Rect shadowPadding) {
		this.shadowPadding = shadowPadding;
	}

	public final void setIconOverlay(BaseElement iconOverlay) {
		this.iconOverlay = iconOverlay;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setForeground(BaseElement foreground) {
		this.foreground = foreground;
	}

	public final void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public final void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public final void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public final void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public final void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}
}
