/*
 * Gives access to the email suffix list kept in the app's string-array resources, and serves
 * itself as the value of its ValueHolder.
 */
package com.valsaro.inputmethod.service.email;

import android.content.Context;

import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputx.R;

public final class EmailSuffixLoader implements ValueHolder<Object> {
    private Context context;

    public EmailSuffixLoader(Context context) {
        this.context = context;
    }

    /**
     * 返回所有邮箱后缀
     */
    public final String[] getEmailSuffixes() {
        // Reads the resource on every call rather than keeping a copy in a field.
        String[] res = context.getResources().getStringArray(R.array.email_suffix);

        return res;
    }

    @Override
    public final Object getItem() {
        return this;
    }

    @Override
    public final void release() {
    }
}
