/*
 * Reads screen size and density through getDisplayMetrics, which every size-related method here
 * calls. From those metrics it derives width and height, shortest and longest side, orientation,
 * the physical diagonal, and a fixed-resolution check. The class also tests brand and model
 * strings, checks whether this app's activity is on top of the current task, and lists the
 * packages that act as home screens. getDisplayMetrics fills one shared static DisplayMetrics
 * object, so each call overwrites what earlier callers got back. getScreenInfo also keeps its
 * first result in a static field.
 */
package com.valsaro.common.util.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 屏幕相关工具类
 *
 */
public final class DisplayUtils {

    private static DisplayMetrics displayMetrics;

    /**
     * 获取屏幕大小(像素为单位)
     *
     * @param context
     * @param size 输出数组，分别为屏幕的宽、高，其中：size[0] - 宽；size[1] - 高
     */
    public static void getScreenSize(Context context, int[] size) {
        // Needs an array of at least two slots. A null or shorter array throws
        // InvalidParameterException before any display query.
        if (size == null || size.length < 2) {
            throw new InvalidParameterException("the size is invalid");
        }
        DisplayMetrics dm;
        dm = getDisplayMetrics(context);
        // The values follow the current orientation, so width and height swap when the device
        // rotates.
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
    }

    /**
     * 判断是否是华为手机
     *
     * @return
     */
    public static boolean isHuawei() {
        // Matches the model string, not the manufacturer, case-insensitively in the default
        // locale.
        String brandName = Build.MODEL;
        return brandName != null && brandName.toLowerCase(Locale.getDefault()).contains("huawei");
    }

    /**
     * 判断是否为M9,分辨率为640*960
     *
     * @return
     */
    public static boolean isResolution640x960(Context context) {
        String brandName = Build.MODEL;
        // The screen size is read only when the upper-cased model contains the fixed substring.
        if (brandName != null && brandName.toUpperCase(Locale.getDefault()).contains("M9")) {
            int[] size = new int[2];
            int longSide;
            int shortSide;
            getScreenSize(context, size);
            // Orders the two sides so the check holds in either orientation. For example, 960x640
            // in landscape becomes short side 640 and long side 960, which matches.
            if (size[0] < size[1]) {
                shortSide = size[0];
                longSide = size[1];
            } else {
                shortSide = size[1];
                longSide = size[0];
            }
            if (shortSide == 640 && longSide == 960) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前任务栈顶的Activity是否为本应用中指定的Activity.
     *
     * @param context
     * @param activityName 待判定的Activity类名.
     * @return true当当前的Activity为指定的那个.
     */
    public static boolean isTopActivityOf(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for the single most recent task. Its base activity must belong to this app's
            // package, and the check then uses the top activity's short class name.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                String topActivityPackage = runningTaskInfo.baseActivity.getPackageName();
                String topActivityClass = runningTaskInfo.topActivity.getShortClassName();
                String pkg = context.getPackageName();
                if (pkg.equals(topActivityPackage)) {
                    if (topActivityClass != null
                            && topActivityClass.contains(activityName)) {
                            return true;
                    }
                }
            }
        } catch (Exception t) {
        }
        // Any exception, such as from a null ActivityManager, baseActivity or topActivity, gives
        // false.
        return false;
    }

    /**
     * 用于检测小米设备
     *
     * @return
     */
    public static boolean isXiaomi() {
        // Does an exact, case-sensitive comparison of the manufacturer field with a fixed string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 获取屏幕尺寸，分辨率等信息
     *
     * @param context
     * @return 返回两个值{size,dp}
     */
    public static double[] getScreenInfo(Context context) {
        // After the first call, the same cached array instance is returned whatever context is
        // passed. A caller that writes into the array changes what later calls return.
        if (cachedScreenInfo != null) {
            return cachedScreenInfo;
        }
        DisplayMetrics dm = getDisplayMetrics(context);
        // Computes physical size in inches as pixels over dots per inch on each axis. For example,
        // 1080 px at 480 xdpi is 2.25 in and 1920 px at 480 ydpi is 4 in, so the diagonal is
        // sqrt(2.25²+4²) ≈ 4.59.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double s = Math.sqrt(y + x);
        double px = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        // The second value is the pixel diagonal divided by 160 times density. For example,
        // 1080x1920 has a diagonal of about 2202.9 px, which at density 3.0 gives 2202.9/480 ≈
        // 4.59.
        double dp = px / (160 * dm.density);
        cachedScreenInfo = new double[]{s, dp};
        return cachedScreenInfo;
    }

    private static double[] cachedScreenInfo;

    /**
     * 手机屏幕最短边
     *
     * @param context Context.
     * @return
     */
    public static int getShortestSide(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 手机屏幕最长边
     *
     * @param context Context.
     * @return
     */
    public static int getLongestSide(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Prefers the default Display from the window service and writes its metrics into the shared
     * static object, creating that object on first use. If the window service or display is
     * unavailable, it returns the resources' DisplayMetrics and keeps that object as the shared
     * one. Callers that need values to stay fixed must copy them, since the next call overwrites
     * the same instance.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display d = null;
        try {
            d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        } catch (Exception e) {
            d = null;
        }
        if (d == null) {
            return displayMetrics = context.getResources().getDisplayMetrics();
        }
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
        d.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 判断当前是否横屏
     *
     * @param context
     * @return
     */
    public static boolean isLandscape(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // A square screen counts as not landscape.
        return dm.widthPixels > dm.heightPixels;
    }

    /**
     * 获得支持的桌面
     *
     * @param context
     * @return
     */
    public static List<String> getLauncherPackages(Context context) {
        try {
            List<String> result = new ArrayList<String>();
            PackageManager packageManager = context.getPackageManager();
            // Collects the package name of every activity that handles the home intent, one entry
            // per activity, so a package can appear more than once. Any failure returns null
            // rather than an empty list.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> launchers = packageManager.queryIntentActivities(i,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : launchers) {
                result.add(info.activityInfo.packageName);
            }
            return result;
        } catch (Exception t) {
            return null;
        }
    }
}
