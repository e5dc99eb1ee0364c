/*
 * Maps numeric download result codes and task type codes to localized strings from the app's
 * resources. getErrorMessage picks one message per code, applying a range check before its switch.
 * getTypeDescription fills a caller-chosen template with the text for a task type.
 * getDownloadDirectory builds the path of the download folder on external storage. Every method is
 * static and keeps no state, so any class with a Context can call them.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.content.Context;
import android.os.Environment;

import com.valsaro.inputx.R;

public final class DownloadMessages {

    /**
     * The path ends with a slash so callers can append a file name directly, and it is rebuilt
     * from external storage on every call.
     */
    public static String getDownloadDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
    }

    public static String getErrorMessage(Context context, int code) {
        // Any code from 1 to 699 returns the general HTTP message before the switch runs, so 404
        // and 200 give the same text. Zero, negative values and codes of 700 or more fall through
        // to the switch.
        if (code > 0 && code < 700) {
            return context.getString(R.string.http_error_general);
        }
        int resourceId;
        // Codes that reach the switch are matched exactly; any code without a case, such as 0 or
        // 902, gives the unknown-error string.
        switch (code) {
            case 200:
                resourceId = R.string.http_error_ok;
                break;
            case 501:
                resourceId = R.string.http_error_bad_request;
                break;
            case 900:
                resourceId = R.string.http_error_network_exception;
                break;
            case 801703:
                resourceId = R.string.http_error_data;
                break;
            case 801702:
                resourceId = R.string.http_error_network_exception_retry;
                break;
            case 801816:
                resourceId = R.string.http_error_file_create_failed;
                break;
            case 801815:
                resourceId = R.string.http_error_file_write_exception;
                break;
            case 801814:
                resourceId = R.string.http_error_file_read_exception;
                break;
            case 801813:
                resourceId = R.string.http_error_file_is_empty;
                break;
            case 801812:
                resourceId = R.string.http_error_file_not_found;
                break;
            case 801811:
                resourceId = R.string.http_error_file_name_invalid;
                break;
            case 801802:
                resourceId = R.string.http_error_space_not_enough;
                break;
            case 801801:
                resourceId = R.string.error_sdcard_invalid;
                break;
            case 801803:
                resourceId = R.string.error_sdcard_read_only;
                break;
            case 901:
                resourceId = R.string.http_error_exist_running_task;
                break;
            case 907:
                resourceId = R.string.download_finished;
                break;
            default:
                resourceId = R.string.http_error_unknown;
        }
        return context.getString(resourceId);
    }

    /**
     * 获取下载任务的描述字符串
     *
     * @param context    上下文，用于获取字符串资源
     * @param messageRes 消息模板资源Id
     * @param type       下载类型
     * @return 填入类型描述后的字符串，未知类型时返回未格式化的模板
     */
    public static String getTypeDescription(Context context, int messageRes, int type) {
        int resourceId;

        // The template is loaded before the switch because the default branch returns it as is.
        String message = context.getString(messageRes);
        // Only the listed types pick a description; type 10, for example, reaches default and the
        // template comes back with nothing filled in.
        switch (type) {
            case 1:
                resourceId = R.string.theme_desc;
                break;
            case 2:
                resourceId = R.string.classdict_desc;
                break;
            case 3:
                resourceId = R.string.downloadType_application;
                break;
            case 4:
                resourceId = R.string.downloadType_user_dictionary;
                break;
            case 5:
                resourceId = R.string.downloadType_stroke_package;
                break;
            case 6:
                resourceId = R.string.downloadType_hotword_dictionary;
                break;
            case 7:
                resourceId = R.string.skin_theme_desc;
                break;
            case 8:
                resourceId = R.string.downloadType_mmp_application;
                break;
            case 9:
                resourceId = R.string.layout_desc;
                break;
            case 14:
                resourceId = R.string.plugin_desc_notify;
                break;
            case 15:
                resourceId = R.string.downloadType_expression_package;
                break;
            case 13:
                resourceId = R.string.offline_speech;
                break;
            case 22:
                resourceId = R.string.downloadType_application_beidian;
                break;
            default:
                return message;
        }

        // String.format fills the template's first placeholder with the description; a template
        // with no placeholder comes back unchanged, since extra arguments are ignored.
        return String.format(message, context.getString(resourceId));
    }
}
