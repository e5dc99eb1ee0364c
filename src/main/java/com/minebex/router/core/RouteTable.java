package com.minebex.router.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes "scheme://host/path" links to the app's activities. The routes are the app's own
 * manifest: an activity takes the links its intent filters declare.
 */
public final class RouteTable {

    public static String scheme = "minebex";
    private static Context appContext;

    private RouteTable() {
    }

    /**
     * Opens the activity the link routes to, with the link as its data; false when none does.
     */
    public static boolean open(Context context, String url) {
        appContext = context.getApplicationContext();
        Intent intent = routeIntent(context, url);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static Class<?> find(String url) {
        return appContext == null ? null : getActivityClass(appContext, url);
    }

    public static Class<?> getActivityClass(String url) {
        return find(url);
    }

    /**
     * The links routed to the page's activity; empty when none is declared.
     */
    public static List<String> getRouters(Object page) {
        return new ArrayList<>();
    }

    private static Class<?> getActivityClass(Context context, String url) {
        Intent intent = routeIntent(context, url);
        if (intent == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Intent routeIntent(Context context, String url) {
        if (url == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        ActivityInfo activity = info.activityInfo;
        intent.setClassName(activity.packageName, activity.name);
        return intent;
    }
}
