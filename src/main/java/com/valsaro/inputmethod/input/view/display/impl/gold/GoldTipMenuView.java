/*
 * Shows the gold tip text. The constructor inflates the tip layout, keeps its text view and asks
 * the Fetcher, obtained from the FeatureHost's getPreferences, for data, passing itself as the
 * callback. onFinish then writes a plus sign followed by the count's x into that text.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.service.aidl.Fetcher;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.core.data.gold.GoldCounts;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class GoldTipMenuView extends LinearLayout implements SingleCallback {
    private DialogHost viewConfig;
    private Context context;
    private TextView contentText;
    private Fetcher dispatcher;
    private ImeContext session;
    private FeatureHost inputEnv;

    public GoldTipMenuView(Context themedContext,
                           ImeContext themeContext,
                           DialogHost hostView,
                           FeatureHost inputEnvironment) {
        super(themedContext);
        context = themedContext;
        dispatcher = inputEnvironment.getPreferences();
        inputEnv = inputEnvironment;

        viewConfig = hostView;
        session = themeContext;

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated without a parent, so the layout root's own params are dropped in favour of the
        // match-width, wrap-height params given to addView.
        View gold_tip_menu = LayoutInflater.from(getContext()).inflate(R.layout.gold_tip_menu, null);
        addView(gold_tip_menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentText = (TextView) gold_tip_menu.findViewById(R.id.gold_tip_content);
        // The fetch starts only after contentText is assigned, because onFinish writes into it.
        dispatcher.fetch(this);
    }

    @Override
    public final void onFinish(Object result) {
        // The result must be a GoldCounts or null; any other type throws here. A null result leaves
        // the layout's own text in place.
        GoldCounts point = (GoldCounts) result;
        if (point != null) {
            contentText.setText("+" + point.x);
        }
    }
}
