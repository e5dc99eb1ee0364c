package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.service.layout.data.LayoutSectionData;
import com.valsaro.inputmethod.service.layout.data.PopupStyle;
import com.valsaro.inputmethod.service.layout.data.PreviewKeyDisplay;

/** Keyboard layout, skin and theme loader as the IME and the settings screens see it. */
public interface CandidateService {
    void loadCandidates(int offset, int limit, boolean develop, ItemCallback<LayoutSectionData> callback);

    void setListener(int offset, SettingsListener listener);

    void setListener(ValueHolder listener);

    KeyboardSkin createView(boolean enable, int groupId, int viewId);

    void setListener(String className, SettingsListener listener);

    void applyAssist(String path, String dest, UpdateCallback callback);

    void applySetting(String path, String dest, boolean third, boolean keep, SettingsListener callback);

    void loadPage(boolean develop, int position, IndexedFinishCallback<PreviewKeyDisplay> listener);

    void loadAll(boolean develop, IndexedFinishCallback<PopupStyle> listener);

    KeyboardSkin getView();

    ThemeInfo getModel();

    void init();

    void setViewListener(InputViewListener listener);

    void updateCandidates(int offset, int limit, boolean enable);
}
