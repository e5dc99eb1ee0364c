/*
 * Builds a container with an expandable list and a bar holding one add button, all created in code
 * in the constructor rather than from the XML attributes. onMeasure splits the height: the list
 * may take at most the full height minus a 71dp reserve, and the bar gets exactly the height the
 * list leaves. getListView hands the list to outside code. The container's own orientation is not
 * set here, so it comes from the attributes or the LinearLayout default.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputx.R;

public class CustomUserPhraseListView extends LinearLayout{

    /** ExpandableListView*/
    private ExpandableListView listView;
    
    private LinearLayout buttonBar;
    
    private Context context;
    
    public CustomUserPhraseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        // The field has no initializer, so it is still null here and the list is always created by
        // this constructor.
        if(listView == null) {
            listView = new ExpandableListView(context);
        }
        listView.setId(100);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutParams);
        addView(listView);
        
        if(buttonBar == null) {
            buttonBar = new LinearLayout(context);
        }
        // These MATCH_PARENT params only matter to LinearLayout's own pass, because onMeasure
        // remeasures the bar with an exact height.
        buttonBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        addView(buttonBar);
        
        // The button and its layout params are built and then attached to the bar
        Button addBTN = new Button(context);
        addBTN.setId(101);
        addBTN.setGravity(Gravity.CENTER);
        addBTN.setText(R.string.user_phrase_add_btn_text);
        addBTN.setTextColor(Color.parseColor("#FFFEFF"));
        addBTN.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addBTN.setBackgroundResource(R.drawable.phrase_add_btn_bg_selector);
        
        // 38dp tall plus 15dp top and 18dp bottom margins gives 71dp, the same reserve onMeasure
        // keeps free below the list.
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, NumberUtils.dpToPx(context, 38));
        layoutParams.setMargins(NumberUtils.dpToPx(context, 15), NumberUtils.dpToPx(context, 15), 
                NumberUtils.dpToPx(context, 15), NumberUtils.dpToPx(context, 18));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        buttonBar.addView(addBTN, layoutParams);
    }
    
    public ExpandableListView getListView() {
        return listView;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST lets a short list stay short; the 71dp held back is the button's height plus its
        // vertical margins, so the button stays visible when the list is long.
        int listViewSpec = MeasureSpec.makeMeasureSpec(height - NumberUtils.dpToPx(context, 71), MeasureSpec.AT_MOST);
        
        listView.measure(widthMeasureSpec, listViewSpec);
        // The bar takes whatever the list leaves, e.g. a 1000px height with the list measuring
        // 400px gives the bar exactly 600px.
        int heightSpec = MeasureSpec.makeMeasureSpec(height-listView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        buttonBar.measure(widthMeasureSpec, heightSpec);
        int buttonBarHeight = buttonBar.getMeasuredHeight();
        // The view always reports the full spec sizes, whatever the spec modes, after
        // super.onMeasure and the two child measures above.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
