/*
 * Base AlertDialog that builds a shared shell. onCreate sets a common root layout, inflates the
 * subclass's base layout into its rounded white content area, and disables cancel on outside
 * touch. Settings kept in DialogParams let setters be called before the dialog is created, and
 * onCreate applies them later. show stretches the window to fill the screen, centred, and
 * bindClickListener routes view clicks to DialogInterface listeners.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputx.R;

public abstract class BaseDialog extends AlertDialog {
    /**
     * Holds values that setters record before the views exist; subclasses read them in onCreate.
     */
    protected DialogParams params = new DialogParams();
    protected RelativeLayout contentLayout;
    protected Context context;

    public BaseDialog(Context context) {
        super(context, R.style.GoldDialog);
        this.context = context;
    }

    /**
     * Lets setters run before onCreate, when the views are still null; the stored value is applied
     * from params later.
     */
    protected static void setTextSafely(TextView textView, String text) {
        if (textView != null)
            textView.setText(text);
    }

    protected abstract int getContentLayoutRes();

    protected abstract int getBaseLayoutRes();

    /**
     * The lambda checks the listener at click time, so binding null installs a handler that does
     * nothing and replaces any earlier one. The which values match DialogInterface.BUTTON_POSITIVE
     * and BUTTON_NEGATIVE.
     */
    protected final void bindClickListener(final View view, final OnClickListener listener) {
        if (view != null)
            view.setOnClickListener((clicked) -> {
                // -1 reports the positive button, -2 any other view
                int which = view.getId() == R.id.tvPositive ? -1 : -2;
                if (listener != null)
                    listener.onClick(this, which);

            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_base_layout);
        this.contentLayout = (RelativeLayout) this.findViewById(R.id.rlContent);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(this.getBaseLayoutRes(), this.contentLayout, true);
        this.setCanceledOnTouchOutside(false);
        // Applies the radius stored in params, so a setCornerRadius call made before creation
        // takes effect here.
        this.setCornerBg(this.contentLayout, this.params.cornerRadius);
    }

    /**
     * Before onCreate, contentLayout is null, so only the stored value changes.
     */
    public final void setCornerRadius(int cornerRadius) {
        this.params.cornerRadius = cornerRadius;
        this.setCornerBg(this.contentLayout, this.params.cornerRadius);
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        // They are set after super.show(), copying the shown window's attributes.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void setCornerBg(View view, int radius) {
        if (view != null) {
            GradientDrawable drawable = new GradientDrawable();
            // -1 as an ARGB int is opaque white.
            drawable.setColor(-1);
            drawable.setCornerRadius(NumberUtils.dpToPx(this.context, radius));
            view.setBackground(drawable);
        }
    }

    public static final class DialogParams {
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener positiveListener;
        String positiveText;
        String negativeText;
        String title;
        String message;
        View customView;
        /**
         * Default corner radius, passed through NumberUtils.dpToPx when applied.
         */
        int cornerRadius = 13;
    }
}
