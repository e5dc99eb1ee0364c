/*
 * Declares getters for the text, image, container and root views of one skin item, so other code
 * can reach those views through a single typed interface.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public interface SkinItemViews {

    TextView getTitleView();

    TextView getDescView();

    ImageView getThumbView();

    FrameLayout getContainerView();

    View getRootView();

    ImageView getCheckView();

}
