/*
 * Queries the package manager and the activity manager for facts about installed apps: version
 * code and name, whether a package is installed, whether an intent or a URL resolves to an
 * activity, and which process or activity is in the foreground. Every method is static and stands
 * on its own, with no shared state between calls. Each method that calls a system service catches
 * its failures and returns a fixed fallback value instead of throwing.
 */
package com.valsaro.common.util.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 应用信息相关工具类
 *
 */
public final class AppInfoUtils {

    private static final String[] ignoredPackages = new String[]{"com.android.browser", "com.android.mms"};

	/**
	 * Reads versionCode for any installed package. A missing package or any other failure yields
	 * 0, so 0 cannot be told apart from a failed lookup.
	 */
	public static int getVersionCode(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
        } catch (Exception ps) {
            return 0;
        }
	}

	/**
	 * Reads this app's own versionName. On failure it returns the fixed string "1.1.0" rather than
	 * null.
	 */
	public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception ps) {
            return "1.1.0";
        }
	}

	/**
	 * 判断某个app是否安装了.
	 * @param packageName 包名
	 * @param context Context
	 * @return 安装返回true
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Starts as installed. It becomes false only when the name is null or empty, or when the
		// lookup below throws, which the package manager does for an unknown package. The flag
		// also lets the lookup find packages that were removed but kept their data.
		boolean isInstalled = true;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
		    }catch(Exception e) {
		    	isInstalled = false;
		    }
		} else {
			isInstalled = false;
		}
		return isInstalled;
	}

    /**
     * 根据Intent，判断系统是否有处理该Intent的Activity。
     *
     * @param intent
     * @return true为有，false为没有；查询出错时返回true。
     */
    public static boolean hasActivityFor(Intent intent, Context context) {
        try {
            // MATCH_DEFAULT_ONLY limits the results to activities that accept CATEGORY_DEFAULT,
            // which are the ones startActivity could launch for this intent.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfos != null && !resolveInfos.isEmpty();
        } catch (Exception e) {
        }
        // Reached only when the query threw.
        return true;
    }

	/**
	 * 是否是微信
	 * @param packageName
	 * @return
	 */
	public static final boolean isWeChat(String packageName) {
		// Does an exact, case-sensitive comparison against one fixed package name. Null or empty
		// input gives false without calling equals.
		return !TextUtils.isEmpty(packageName) && packageName.equals("com.tencent.mm");
	}

    /**
     * 获取本应用的VersionCode
     *
     * @return
     */
    public static int getOwnVersionCode(Context context) {
        // Does the same lookup as getVersionCode called with this app's own package name, also
        // falling back to 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (Exception ps) {
            return 0;
        }
    }

    /**
     * 选取用来打开url的浏览器.
     *
     * @param url
     * @return
     */
    public static ResolveInfo resolveBrowsableActivity(Context context, String url) {
        try {
            // Builds an ACTION_VIEW intent in the BROWSABLE category, so only activities that
            // accept links opened from a browser match the URL.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(url));
            List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(i,
                    PackageManager.GET_INTENT_FILTERS);
            if (ris != null && !ris.isEmpty()) {
                // Takes the first match in the order the package manager returns; no default-app
                // preference is applied. No match, or any exception, yields null.
                return ris.get(0);
            }
        } catch (Exception t) {
        }
        return null;
    }

    /**
     * 获取当前处于前台的进程名称（低版本系统上为栈顶Activity的类名）
     * @param context Application Context
     * @return 获取到的名称，为空表示未获取到.
     */
    public static String getForegroundProcessName(Context context) {
        String processname = null;
        if (context == null) {
            return null;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }
            // Above KITKAT_WATCH the running-process list is scanned. Older releases use the top
            // task from getRunningTasks instead, so the result is a process name in one branch and
            // an activity class name in the other.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                // 通过反射读取隐藏字段processState
                Field processStateField;
                // Looks the processState field up once, before the loop. If the field is absent,
                // getDeclaredField throws, and the outer catch turns that into a null result.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                        .getRunningAppProcesses();
                if (processList == null || processList.isEmpty()) {
                    return null;
                }
                ActivityManager.RunningAppProcessInfo foregroundAppProcessInfo = null;
                for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                    if (processInfo == null) {
                        continue;
                    }
                    // Only foreground-importance processes are checked, and the first of them
                    // whose processState equals 2 is taken. For example, two foreground processes
                    // with states 4 and 2 give the second one's name.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer processState;
                        try {
                            processState = processStateField.getInt(processInfo);
                        } catch (Exception e) {
                            // A failed read of processState ends the whole search with null; it
                            // does not skip to the next process.
                            return null;
                        }
                        if (processState != null && processState == 2) {
                            foregroundAppProcessInfo = processInfo;
                            break;
                        }
                    }
                }
                if (foregroundAppProcessInfo != null) {
                    processname = foregroundAppProcessInfo.processName;
                }
            } else {
                List<ActivityManager.RunningTaskInfo> processList = null;
                try {
                    // Asks for one task, the most recent. A SecurityException leaves the list
                    // null, so the method returns null.
                    processList = activityManager.getRunningTasks(1);
                } catch (SecurityException se) {
                }
                if (processList != null && !processList.isEmpty()) {
                    ComponentName componentName = processList.get(0).topActivity;
                    if (componentName != null) {
                        processname = componentName.getClassName();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Null when nothing matched or any step threw.
        return processname;
    }
}
