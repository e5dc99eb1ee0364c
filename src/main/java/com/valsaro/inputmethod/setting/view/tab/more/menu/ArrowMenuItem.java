/*
 * Menu row whose trailing view is the right-arrow layout, added into the row built by bindView,
 * which must run first because view is null before it.
 */
package com.valsaro.inputmethod.setting.view.tab.more.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.inputx.R;

public final class ArrowMenuItem extends BaseMenuItem {
    @Override
    public final View createView(Context context, ViewGroup parent) {
        this.view.addView(LayoutInflater.from(context).inflate(R.layout.menu_right_arrow,
                parent,
                false));
        return this.view;
    }
}
