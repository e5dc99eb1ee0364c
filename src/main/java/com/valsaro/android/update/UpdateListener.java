package com.valsaro.android.update;

import com.valsaro.android.update.model.UpdateResponse;

/**
 * 检查更新结果：0 提示更新，1 无更新，3 失败，10 今日已提示，11 必须更新，-1 不更新
 */
public interface UpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
