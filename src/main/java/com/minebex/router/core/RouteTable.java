package com.minebex.router.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valsaro.inputmethod.router.annotation.Router;
import com.valsaro.minebex.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes "scheme://host/path" links to the app's activities. The routes are the app's own
 * manifest: an activity takes the link "scheme://" + the path of its @Router.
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
        Context context = appContext != null ? appContext : AppContext.getApplication();
        return context == null ? null : getActivityClass(context, url);
    }

    public static Class<?> getActivityClass(String url) {
        return find(url);
    }

    /**
     * The links routed to the page's activity; empty when none is declared.
     */
    public static List<String> getRouters(Object page) {
        List<String> routers = new ArrayList<>();
        Router router = page.getClass().getAnnotation(Router.class);
        if (router != null) {
            routers.add(router.path());
        }
        return routers;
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
        if (url == null || !url.startsWith(scheme + "://")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        try {
            for (ActivityInfo activity : context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                // An alias names no class of its own; its target activity is listed too.
                Router router = activity.targetActivity != null ? null
                        : context.getClassLoader().loadClass(activity.name).getAnnotation(Router.class);
                if (router != null && router.path().equals(uri.getHost() + uri.getPath())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName(activity.packageName, activity.name);
                    return intent;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
