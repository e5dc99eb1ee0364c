/*
 * Supplies the privacy policy HTML for ContentLoadTask on its background thread. A cached file at
 * PrivacyPolicyCache's policy path wins; otherwise the bundled agreement.html asset is read.
 */
package com.valsaro.privacy.task;

import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.privacy.PrivacyPolicyCache;

import java.io.File;

/**
 * 隐私策略加载，异步读取隐私协议原文
 * 优先从本地缓存文件加载，文件不存在时从asset目录中加载
 */
public final class AgreementLoadTask extends ContentLoadTask {
    public AgreementLoadTask(BaseSettingActivity activity) {
        super(activity);
    }

    @Override
    protected final String loadContent() {
        String text = null;
        try {
            String filePath = PrivacyPolicyCache.getPrivacyPolicyPath(activityRef.get());
            File file = new File(filePath);
            if (file.exists()) {
                text = PrivacyPolicyCache.readFile(filePath);
            } else {
                text = PrivacyPolicyCache.readAssetText(activityRef.get(), "agreement.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
