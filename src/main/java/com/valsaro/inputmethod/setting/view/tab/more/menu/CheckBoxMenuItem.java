/*
 * Row with a trailing checkbox. The wanted state is kept in a field, so setChecked works before or
 * after createView. Once the box exists, toggles are forwarded to checkedListener, but changes
 * made through setChecked are not.
 */
package com.valsaro.inputmethod.setting.view.tab.more.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valsaro.inputx.R;

public final class CheckBoxMenuItem extends BaseMenuItem {
    private CheckBox checkBox;
    /**
     * Holds the state until createView makes the box, which then starts from it.
     */
    private boolean checked;
    public CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * With no checkedListener set, changes are simply dropped.
     */
    private void dispatchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.checkedListener != null) {
            this.checkedListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    /**
     * Needs bindView first. The box starts with the stored state and reports later changes to
     * checkedListener.
     */
    @Override
    public final View createView(Context context, ViewGroup parent) {
        View checkBoxView = LayoutInflater.from(context).inflate(R.layout.menu_right_cb,
                parent,
                false);
        this.checkBox = (CheckBox) checkBoxView.findViewById(R.id.vArrow);
        this.view.addView(checkBoxView);
        this.checkBox.setChecked(this.checked);
        this.checkBox.setOnCheckedChangeListener(this::dispatchCheckedChanged);
        return view;
    }

    public final CheckBoxMenuItem setChecked(boolean checked) {
        this.checked = checked;
        if (this.checkBox != null) {
            // The listener is detached around the programmatic change so that setChecked does not
            // report back to checkedListener.
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(this.checked);
            this.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                dispatchCheckedChanged(buttonView, isChecked);
            });
        }
        return this;
    }
}
