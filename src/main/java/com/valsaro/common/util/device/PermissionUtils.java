package com.valsaro.common.util.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Android系统权限相关工具类.
 * Given tag name PermissionUtils,define permission related tools here.
 * Here, the most important api is {@code filterDeniedPermissions}, which returns a list of the
 * permissions not granted yet, such as android.permission.RECORD_AUDIO.
 * If the returned list is not empty, those permissions still have to be requested.
 * @see android.content.pm.PackageManager#PERMISSION_DENIED
 */
public final class PermissionUtils {

  public static final String[] permissions = new String[]{
    "android.permission.READ_CONTACTS","android.permission.RECORD_AUDIO",
    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
    "android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION",
  };

  /**
   * To filter which permission app not obtained yet
   * @param context Context being used
   * @param permissions Permissions being tested.
   * @return Permissions which have not been obtained, or null below Android M
   */
  public static List<String> filterDeniedPermissions(Context context, List<String> permissions){
    // Returns null, not an empty list, below Android M. Callers must check for null before
    // iterating.
    if(Integer.parseInt(Build.VERSION.SDK)<Build.VERSION_CODES.M)return null;
    List<String>result=new ArrayList<>();
    // Order and duplicates from the input are kept. A null list throws.
    for(String permission:permissions){
      if(!hasPermission(context,permission)){
        result.add(permission);
      }
    }
    return result;
  }
/**
   * 判断应用是否被授予了相关权限
   * @param context Context being used.
   * @param permission Permission being test.
   * @return true when granted
   * @see android.content.pm.PackageManager#PERMISSION_GRANTED
   */
  public static boolean hasPermission(Context context,String permission){
    try {
      // Below API 23 every permission counts as granted. Any exception during the check counts as
      // not granted.
      if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)return true;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        int operation = context.checkSelfPermission(permission);
        return operation == PackageManager.PERMISSION_GRANTED;
      }
    } catch (Exception t) {}
    return false;
  }

}
