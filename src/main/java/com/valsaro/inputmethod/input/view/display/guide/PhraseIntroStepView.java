/*
 * Phrase guide step view that inflates a layout with a step image and a confirm button and sizes
 * itself from ScreenInfo and the display width. A confirm tap sets the dialog host's alpha to 21
 * and, 500 ms later, asks it to show popup 10. clearImage lets the owning popup drop the image
 * drawable.
 */
package com.valsaro.inputmethod.input.view.display.guide;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

/**
 * 常用语使用指导提示视图
 */
public final class PhraseIntroStepView extends LinearLayout {
    private DialogHost callback;
    private FeatureHost config;
    private ImeContext imeContext;
    private TextView confirmButton;
    private ImageView stepImage;

    public PhraseIntroStepView(Context context, ImeContext settings, DialogHost callback, ScreenInfo screenInfo, FeatureHost config) {
        super(context);
        // new Handler() binds to the constructing thread's Looper, so the delayed call in
        // onConfirmClick runs on that thread; that thread must have a Looper.
        Handler handler = new Handler();
        this.config = config;
        this.imeContext = settings;
        this.callback = callback;
        setLayoutParams(new FrameLayout.LayoutParams(screenInfo.getBarHeight(), screenInfo.getScreenHeight()));

        // Inflating with a null root discards the layout root's own params, so explicit
        // FrameLayout params are set below: full display width and -1 (MATCH_PARENT) height.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.menu_phrase_introduce_step, null);
        int widthPixels = DisplayUtils.getDisplayMetrics(context).widthPixels;
        screenInfo.getScreenHeight();
        inflate.setLayoutParams(new FrameLayout.LayoutParams(widthPixels, -1));
        addView(inflate);
        this.confirmButton = (TextView) findViewById(R.id.tvConfirm);
        this.stepImage = (ImageView) findViewById(R.id.vImg);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) this.stepImage.getLayoutParams();
        // 12 dp converted to pixels for the current density.
        imgParams.topMargin = NumberUtils.dpToPx(getContext(), 12);
        this.stepImage.setImageResource(R.drawable.phrase_introduce_step1);
        this.confirmButton.setText("去看看");
        this.stepImage.setLayoutParams(imgParams);
        confirmButton.setOnClickListener(v -> onConfirmClick(handler, v));
    }

    private void onConfirmClick(Handler handler, View view) {
        // Two steps: the alpha change happens now, and the popup request follows after 500 ms on
        // the handler captured in the constructor.
        this.callback.setDialogAlpha(21);
        handler.postDelayed(this::dismissAfterDelay, 500L);
    }

    private void dismissAfterDelay() {
        this.callback.showPopup(10);
    }


    public final void clearImage() {
        this.stepImage.setImageDrawable(null);
    }
}
