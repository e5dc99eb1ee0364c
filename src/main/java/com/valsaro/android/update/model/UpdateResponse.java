package com.valsaro.android.update.model;

import java.io.Serializable;

/**
 * 检查更新结果。update 为 1 表示有新版本，-1 表示不更新；低于 minVersionCode 的版本必须更新
 */
public class UpdateResponse implements Serializable {
    public int update;
    public int force;
    public int autodownload;
    public int is_gray;
    public int version_code;
    public int minVersionCode;
    public String version;
    public String update_title;
    public String update_sub_title;
    public String update_log;
    public String confirm_desc;
    public String cancel_desc;
    public String star;
    public String path;
    public String source_path;
    public String md5;
    public String md5_4k;
    public long size;
    public boolean delta;
    public String patch_path;
    public String patch_md5;
    public String patch_md5_4k;
    public long patch_size;

    @Override
    public String toString() {
        return "UpdateResponse{update=" + update + ", version_code=" + version_code + ", minVersionCode="
                + minVersionCode + ", version=" + version + ", md5=" + md5 + "}";
    }
}
