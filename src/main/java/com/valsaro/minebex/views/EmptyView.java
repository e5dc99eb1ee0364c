/*
 * Inflates the empty-state layout, which holds a loading view, the previous content, an image, two
 * text lines and an action button, and keeps references to each child. When XML attributes or a
 * default style are given, it sizes the image, sets text sizes and reads a set of image resource
 * ids. Every one of those ids stays 0 when its attribute is absent.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputx.R;

public class EmptyView extends LinearLayout
{
  /**
   * Shared by every EmptyView, and read only once inside the constructor. It must therefore be
   * assigned before the view is inflated, because changing it later leaves existing views with the
   * earlier setter.
   */
  public static SettableImageView.ImageResourceSetter imageSetter;
  private View loadingView;
  private View oldContentView;
  private CustomImageView imageView;
  private TextView descView;
  private TextView descSubView;
  private Button actionButton;
  private int errorImageRes;
  private int emptyImageRes;
  private int orderImageRes;
  private int cartImageRes;
  private int messageImageRes;
  private int cashImageRes;
  private int shellImageRes;
  private int askImageRes;
  private int identityImageRes;
  private int searchImageRes;
  private int collectionImageRes;
  private int footprintImageRes;
  private int contentImageRes;
  private int fansImageRes;
  private int billImageRes;

  public EmptyView(Context context)
  {
    this(context, null);
  }

  public EmptyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this);

    this.loadingView = findViewById(R.id.empty_loading);
    this.oldContentView = findViewById(R.id.empty_old_content);
    this.imageView = ((CustomImageView)findViewById(R.id.img_empty));
    // Installing a setter makes the image view ignore plain setImageResource calls.
    this.imageView.setImageResourceSetter(imageSetter);
    this.descView = ((TextView)findViewById(R.id.tv_empty));
    this.descSubView = ((TextView)findViewById(R.id.tv_empty_sub));
    this.actionButton = ((Button)findViewById(R.id.btn_empty));

    // Without attrs and without a positive defStyle, the view keeps the inflated layout's sizes,
    // and all image resource ids stay 0.
    if ((attrs != null) || (defStyle > 0)) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, defStyle, 0);
      int imgWidth = ta.getDimensionPixelOffset(R.styleable.EmptyView_empty_img_width, 0);
      int imgHeight = ta.getDimensionPixelOffset(R.styleable.EmptyView_empty_img_height, 0);
      // The image is resized only when at least one dimension is given. For example, a width of
      // 120px with no height becomes LayoutParams(120, -2), so the height wraps its content.
      if ((imgWidth != 0) || (imgHeight != 0)) {
        // An unset dimension falls back to wrap_content.
        imgWidth = imgWidth == 0 ? -2 : imgWidth;
        imgHeight = imgHeight == 0 ? -2 : imgHeight;
        this.imageView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
      }

      // getDimensionPixelOffset already converts to whole pixels, so text size is set with unit 0,
      // which is TypedValue.COMPLEX_UNIT_PX. A size of 0, or a missing attribute, keeps the size
      // from the layout.
      int descSize = ta.getDimensionPixelOffset(R.styleable.EmptyView_empty_desc_size, 0);
      if (descSize > 0) {
        this.descView.setTextSize(0, descSize);
      }
      // The descSize variable is reused for the sub-description and button sizes, under the same
      // rule that only positive values apply.
      descSize = ta.getDimensionPixelOffset(R.styleable.EmptyView_empty_desc_sub_size, 0);
      if (descSize > 0) {
        this.descSubView.setTextSize(0, descSize);
      }
      descSize = ta.getDimensionPixelOffset(R.styleable.EmptyView_empty_btn_size, 0);
      if (descSize > 0) {
        this.actionButton.setTextSize(0, descSize);
      }

      // getResourceId returns the given default of 0 when the attribute is missing.
      this.errorImageRes = ta.getResourceId(R.styleable.EmptyView_empty_error_img, 0);
      this.emptyImageRes = ta.getResourceId(R.styleable.EmptyView_empty_emp_img, 0);
      this.orderImageRes = ta.getResourceId(R.styleable.EmptyView_empty_order, 0);
      this.cartImageRes = ta.getResourceId(R.styleable.EmptyView_empty_cart, 0);
      this.messageImageRes = ta.getResourceId(R.styleable.EmptyView_empty_message, 0);
      this.cashImageRes = ta.getResourceId(R.styleable.EmptyView_empty_cash, 0);
      this.shellImageRes = ta.getResourceId(R.styleable.EmptyView_empty_shell, 0);
      this.askImageRes = ta.getResourceId(R.styleable.EmptyView_empty_ask, 0);
      this.identityImageRes = ta.getResourceId(R.styleable.EmptyView_empty_identity, 0);
      this.searchImageRes = ta.getResourceId(R.styleable.EmptyView_empty_search, 0);
      this.collectionImageRes = ta.getResourceId(R.styleable.EmptyView_empty_collection, 0);
      this.footprintImageRes = ta.getResourceId(R.styleable.EmptyView_empty_footprint, 0);
      this.contentImageRes = ta.getResourceId(R.styleable.EmptyView_empty_content, 0);
      this.fansImageRes = ta.getResourceId(R.styleable.EmptyView_empty_fans, 0);
      this.billImageRes = ta.getResourceId(R.styleable.EmptyView_empty_bill, 0);

      ta.recycle();
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);
  }
}
