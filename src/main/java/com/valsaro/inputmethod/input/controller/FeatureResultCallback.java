/*
 * Filters and decorates the key configuration lists that FeatureLoader loads, then passes them on.
 * For each group it walks the items and recomputes per-key flags from the panel's input state,
 * task state, config switches and preferences. Keys whose conditions fail are dropped. For index
 * 1, group 1 also gets assistant task entries inserted. The KeyConfig objects are changed in place
 * and collected into new lists, and after delivery an index of 1 resets the loader's mode to 1.
 */
package com.valsaro.inputmethod.input.controller;

import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.menu.config.KeyConfig;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;
import com.valsaro.inputmethod.service.ipc.MenuDataImpl;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

import java.util.ArrayList;

final class FeatureResultCallback implements IndexedFinishCallback {
    final FeatureLoader loader;
    final IndexedFinishCallback callback;

    FeatureResultCallback(FeatureLoader loader, IndexedFinishCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onFinish(int index, boolean isLand, Object data) {
        // Data that is not a SparseArray throws here; a null or empty array is reported downstream
        // as null.
        SparseArray<KeyConfigList> configs = (SparseArray<KeyConfigList>) data;
        if (configs == null || configs.size() == 0) {
            callback.onFinish(index, isLand, null);
            return;
        }

        // Each group keeps its key and maps to a new filtered list, so the incoming lists are
        // never handed on.
        final SparseArray<KeyConfigList> sparse = new SparseArray<>();
        final InputPanelController panel = loader.panel;
        for (int i = 0; i < configs.size(); ++i) {
            final int group = configs.keyAt(i);
            final KeyConfigList configList = configs.valueAt(i);

            KeyConfigList filtered = new KeyConfigList();

            for (KeyConfig config : configList.items) {
                final int layoutId = panel.serviceHost.preferences.currentLayoutId;
                // Cleared for every item so that only a matching state below marks it; items
                // without such a case leave with repeatable false.
                config.repeatable = false;
                boolean shouldAdd = true;
                // Codes 1001 to 1009 each mark the key when input states 16 and 4 match a fixed
                // pair. For example, 1001 needs both at 0 and 1007 needs state 16 at 0 with state
                // 4 at 1. Codes 1004, 1005 and 1006 look only at state 16 (3, 5 and 4).
                switch (config.keyCode) {
                    case 1001: {
                        if (panel.inputState.getState(16) == 0 && panel.inputState.getState(4) == 0) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1002: {
                        if (panel.inputState.getState(16) == 2 && panel.inputState.getState(4) == 0) {
                            config.repeatable = true;
                        }
                        // Kept only when the current layout id is 2, whatever the marking above;
                        // 1008 follows the same rule.
                        shouldAdd = layoutId == 2;
                        break;
                    }
                    case 1003: {
                        if (panel.inputState.getState(16) == 1 && panel.inputState.getState(4) == 0) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1004: {
                        if (panel.inputState.getState(16) == 3) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1005: {
                        if (panel.inputState.getState(16) == 5) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1006: {
                        if (panel.inputState.getState(16) == 4) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1007: {
                        if (panel.inputState.getState(16) == 0 && panel.inputState.getState(4) == 1) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1008: {
                        if (panel.inputState.getState(16) == 2 && panel.inputState.getState(4) == 1) {
                            config.repeatable = true;
                        }
                        shouldAdd = layoutId == 2;
                        break;
                    }
                    case 1009: {
                        if (panel.inputState.getState(16) == 1 && panel.inputState.getState(4) == 1) {
                            config.repeatable = true;
                        }
                        break;
                    }
                    case 1012: {
                        // 1012 and 1013 are complementary: when the functional key is available,
                        // exactly one of them survives, chosen by the compact display style, and
                        // otherwise neither survives.
                        shouldAdd = panel.isFunctionalKeyAvailable() && !panel.isCompact();
                        break;
                    }
                    case 1013: {
                        shouldAdd = panel.isFunctionalKeyAvailable() && panel.isCompact();
                        break;
                    }
                    case 1015: {
                        // Without config 110066 the key is dropped before any stats API query.
                        if (!panel.isConfigEnabled("110066")) {
                            shouldAdd = false;
                            break;
                        }
                        DownloadServiceClient assistApi = panel.assistClient.getStatsApi();
                        // A missing stats API counts as unavailable, so in that case only a
                        // running task 1017 can set the badge.
                        if ((assistApi == null ? false : assistApi.isAvailable()) || panel.isTaskRunning(1017)) {
                            config.hidden = true;
                            // The badge drawable is the panel's shared default drawableLoader, and
                            // the payload carries the latest task, which may be null when the API
                            // is missing.
                            config.normalIcon = panel.drawableLoader;
                            DownloadServiceClient api = panel.assistClient.getStatsApi();
                            DownloadTask task = api == null ? null : api.getLatestTask();
                            config.type = new MenuDataImpl.Payload(MenuDataImpl.ViewTypes.TYPE_SECOND, task);
                        } else {
                            config.hidden = false;
                        }
                        break;
                    }
                    case 1016: {
                        // Both configs are required. Stickiness then lasts until the app
                        // recommendation preference records a click, and only while config 110013
                        // is on.
                        if (!panel.isConfigEnabled("110026") || !panel.isConfigEnabled("110087")) {
                            shouldAdd = false;
                            break;
                        }
                        config.sticky = !panel.serviceHost.preferences.appRecommendClicked && panel.isConfigEnabled("110013");
                        // The badge follows whether task 1001 is running, and it is cleared
                        // otherwise.
                        if (panel.isTaskRunning(1001)) {
                            config.hidden = true;
                            config.normalIcon = panel.drawableLoader;
                        } else {
                            config.hidden = false;
                        }
                        break;
                    }
                    case 1018: {
                        // Icon and flag both follow haveNewVersion, so the badge appears and
                        // clears together.
                        config.normalIcon = panel.serviceHost.preferences.haveNewVersion ? panel.drawableLoader : null;
                        config.hidden = panel.serviceHost.preferences.haveNewVersion;
                        break;
                    }
                    case 1019: {
                        // Unlike the other switches, this one removes the key when config 110054
                        // is on; otherwise stickiness lasts until a share click, while config
                        // 110012 is on.
                        if (panel.isConfigEnabled("110054")) {
                            shouldAdd = false;
                            break;
                        }
                        config.sticky = !panel.serviceHost.preferences.shareClicked && panel.isConfigEnabled("110012");
                        break;
                    }
                    case 1020: {
                        // All three configs are required. Stickiness then follows the app game
                        // click record and config 110055, and the badge follows task 1001 as it
                        // does for code 1016.
                        if (panel.isConfigEnabled("110026") && panel.isConfigEnabled("110054")
                                && panel.isConfigEnabled("110087")) {
                            config.sticky = !panel.serviceHost.preferences.userClickedAppGame
                                    && panel.isConfigEnabled("110055");
                            if (panel.isTaskRunning(1001)) {
                                config.hidden = true;
                                config.normalIcon = panel.drawableLoader;
                            } else {
                                config.hidden = false;
                            }
                        } else {
                            shouldAdd = false;
                        }
                        break;
                    }
                    case 1021: {
                        // Codes 1021, 1022 and 1024 are dropped once the item repository holds the
                        // matching negative task type.
                        shouldAdd = !loader.hasFeature(-1064);
                        break;
                    }
                    case 1022: {
                        shouldAdd = !loader.hasFeature(-1049);
                        break;
                    }
                    case 1023: {
                        // Kept as is, apart from the repeatable reset above.
                        break;
                    }
                    case 1024: {
                        shouldAdd = !loader.hasFeature(-1045);
                        break;
                    }
                    case 1027: {
                        // The badge follows whether a queued task of the given type exists; a
                        // missing stats API counts as no task.
                        if (panel.hasTaskOfType(TaskQueue.TaskType.OFFLINE_SPEECH)) {
                            config.hidden = true;
                            config.normalIcon = panel.drawableLoader;
                        } else {
                            config.hidden = false;
                        }
                        break;
                    }
                    case 1028: {
                        if (panel.hasTaskOfType(TaskQueue.TaskType.PLUGIN_UPDATE)) {
                            config.hidden = true;
                            config.normalIcon = panel.drawableLoader;
                        } else {
                            config.hidden = false;
                        }
                        break;
                    }
                    case 1047: {
                        shouldAdd = panel.isConfigEnabled("110071");
                        break;
                    }
                    case 1049: {
                        // The badge shows when task 1014 is running or a feedback task is found.
                        // The label and pressed icon are replaced only from a found task's
                        // non-empty name and icon URL.
                        DownloadTask task = panel.findFeedbackTask();
                        boolean taskAvailable = task != null;
                        if (!panel.isTaskRunning(1014) && !taskAvailable) {
                            config.hidden = false;
                            break;
                        }
                        config.hidden = true;
                        config.normalIcon = panel.drawableLoader;
                        if (taskAvailable) {
                            String name = task.getName();
                            if (!TextUtils.isEmpty(name)) {
                                config.layout = new NamedViewFactory(loader, name);
                            }
                            String iconUrl = task.getIconUrl();
                            if (!TextUtils.isEmpty(iconUrl)) {
                                config.pressedIcon = new NamedIconLoader(loader, iconUrl);
                            }
                        }
                        break;
                    }
                    case 1050: {
                        shouldAdd = false;
                        // Codes 1050 to 1055 appear only in landscape, with both isLand and
                        // isActive true, when the layout id is not 3 (nor 2 for 1050, 1051, 1054
                        // and 1055) and the candidate view's matched size is the string 720. The
                        // candidate service itself must be non-null here.
                        if (isLand && panel.isActive() && layoutId != 2 && layoutId != 3) {
                            KeyboardSkin s = panel.serviceHost.getCandidateService().getView();
                            if (s != null && "720".equals(s.matchedSize)) {
                                // Marked for state 16 at 6 with state 4 at 0; 1054 uses the same
                                // state 16 with state 4 at 1.
                                if (panel.inputState.getState(16) == 6 && panel.inputState.getState(4) == 0) {
                                    config.repeatable = true;
                                }
                                shouldAdd = true;
                            }
                        }
                        break;
                    }
                    case 1051: {
                        shouldAdd = false;
                        if (isLand && panel.isActive() && layoutId != 2 && layoutId != 3) {
                            KeyboardSkin s = panel.serviceHost.getCandidateService().getView();
                            if (s != null && "720".equals(s.matchedSize)) {
                                if (panel.inputState.getState(16) == 0 && panel.inputState.getState(4) == 0) {
                                    config.repeatable = true;
                                }
                                shouldAdd = true;
                            }
                        }
                        break;
                    }
                    case 1052: {
                        shouldAdd = false;
                        // 1052 and 1053 allow layout id 2 and mark the key on state 16 alone (7
                        // and 3).
                        if (isLand && panel.isActive() && layoutId != 3) {
                            KeyboardSkin s = panel.serviceHost.getCandidateService().getView();
                            if (s != null && "720".equals(s.matchedSize)) {
                                if (panel.inputState.getState(16) == 7) {
                                    config.repeatable = true;
                                }
                                shouldAdd = true;
                            }
                        }
                        break;
                    }
                    case 1053: {
                        shouldAdd = false;
                        if (isLand && panel.isActive() && layoutId != 3) {
                            KeyboardSkin s = panel.serviceHost.getCandidateService().getView();
                            if (s != null && "720".equals(s.matchedSize)) {
                                if (panel.inputState.getState(16) == 3) {
                                    config.repeatable = true;
                                }
                                shouldAdd = true;
                            }
                        }
                        break;
                    }
                    case 1054: {
                        shouldAdd = false;
                        if (isLand && panel.isActive() && layoutId != 2 && layoutId != 3) {
                            KeyboardSkin s = panel.serviceHost.getCandidateService().getView();
                            if (s != null && "720".equals(s.matchedSize)) {
                                if (panel.inputState.getState(16) == 6 && panel.inputState.getState(4) == 1) {
                                    config.repeatable = true;
                                }
                                shouldAdd = true;
                            }
                        }
                        break;
                    }
                    case 1055: {
                        shouldAdd = false;
                        if (isLand && panel.isActive() && layoutId != 2 && layoutId != 3) {
                            KeyboardSkin s = panel.serviceHost.getCandidateService().getView();
                            if (s != null && "720".equals(s.matchedSize)) {
                                if (panel.inputState.getState(16) == 0 && panel.inputState.getState(4) == 1) {
                                    config.repeatable = true;
                                }
                                shouldAdd = true;
                            }
                        }
                        break;
                    }
                    case 1064: {
                        // labels needs at least two entries: index 0 is used when keyGoldSwitch is
                        // on, and index 1 otherwise.
                        config.text = panel.serviceHost.settings.keyGoldSwitch ? config.labels[0] : config.labels[1];
                        break;
                    }
                    case 1066: {
                        // Always locked and never filtered out.
                        config.locked = true;
                        break;
                    }
                    default:
                        break;
                }
                if (shouldAdd)
                    filtered.addItem(config);
            }

            // 在主键盘中插入助手任务入口
            if (index == 1 && group != 2 && group == 1) {
                // Favorites of type 2007 are each inserted at position 6 with code 9997 and icon
                // id -57. Null tasks are skipped, and a null or empty list inserts nothing.
                ArrayList<DownloadTask> tasks = panel.queryAssistList(2007);
                if (tasks != null && !tasks.isEmpty()) {
                    for (DownloadTask info : tasks) {
                        if (info != null) {
                            filtered.insertItem(6, panel.createAssistConfig(info, -57, info.getIconUrl(), 9997));
                        }
                    }
                }

                final DownloadServiceClient assistApi = panel.assistClient.getStatsApi();
                DownloadTask task;
                if (assistApi == null) {
                    task = null;
                } else {
                    task = assistApi.getFirstTask();
                }
                // The stats API's first task, when present, goes to position 0 with code 9998 and
                // icon id -16; this happens after the favorites are inserted.
                if (task != null) {
                    filtered.insertItem(0, panel.createAssistConfig(task, -16, task.getIconUrl(), 9998));
                }
            }

            sparse.put(group, filtered);
        }

        // Groups come back under their original keys, and a group whose items were all dropped
        // still gets an empty list.
        callback.onFinish(index, isLand, sparse);
        // The reset comes after delivery, so a mode set through setMode stays in effect until the
        // downstream callback returns.
        if (index == 1) {
            loader.mode = 1;
        }
    }
}
