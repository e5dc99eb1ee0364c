/*
 * Gates routes behind login. Whether the user is logged in is read once, at construction, from the
 * "minebex_pref_session" preference. When login is required, isEnabled reports that state;
 * otherwise it is always true. The target is the class registered for the login route.
 */
package com.minebex.router.interceptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minebex.router.core.RouteTable;

public final class LoginInterceptor extends Interceptor {

    private boolean requireLogin;
    private boolean loggedIn;

    public LoginInterceptor(Context context, boolean requireLogin) {
        super(context);
        this.requireLogin = requireLogin;
        SharedPreferences sp = context.getSharedPreferences("PreferenceUtils", Context.MODE_PRIVATE);
        // A snapshot. A login or logout after construction is not seen by this instance.
        this.loggedIn = !TextUtils.isEmpty(sp.getString("minebex_pref_session", null));
    }

    @Override
    public final boolean isEnabled() {
        // For example, requireLogin true with no stored session gives false.
        return requireLogin ? loggedIn : true;
    }

    @Override
    public final Class<?> getTargetClass() {
        return RouteTable.find("minebex://bb/user/login");
    }
}
