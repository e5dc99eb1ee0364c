/*
 * Supplies the user agreement HTML for ContentLoadTask. The cached file at PrivacyPolicyCache's
 * user agreement path is used if it exists; otherwise the bundled user_agreement.html asset is
 * read.
 */
package com.valsaro.privacy.task;

import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.privacy.PrivacyPolicyCache;

import java.io.File;

public final class UserAgreementLoadTask extends ContentLoadTask {
    public UserAgreementLoadTask(BaseSettingActivity activity) {
        super(activity);
    }

    @Override
    protected final String loadContent() {
        String text = null;
        try {
            String filePath = PrivacyPolicyCache.getUserAgreementPath(activityRef.get());
            File file = new File(filePath);
            if (file.exists()) {
                text = PrivacyPolicyCache.readFile(filePath);
            } else {
                text = PrivacyPolicyCache.readAssetText(activityRef.get(), "user_agreement.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
