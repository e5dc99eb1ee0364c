/*
 * Bound Android service that hands every client one AIDL binder, the IMainAbility stub, through
 * which other processes read and write input-method settings by integer key, query the input
 * engine, and manage content, candidates and skins. Typed setters and getters dispatch on the key
 * to fields of two stores taken from AppComponents, and a few keys plus the two bulk reload paths
 * also push values into InputEngineProxy. Operations that report later do so through three
 * RemoteCallbackLists, fed either by anonymous SingleCallbacks or by the two inner relay classes.
 * onCreate must run before any binder call, because the stub reads fields it sets, and onDestroy
 * kills the lists and releases both registry services.
 */
package com.valsaro.inputmethod.service.main;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.assist.device.ConfigStore;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.aidl.CandidateHolder;
import com.valsaro.inputmethod.service.aidl.ContentManager;
import com.valsaro.inputmethod.service.aidl.CustomCandFinishListener;
import com.valsaro.inputmethod.service.aidl.EmojiListener;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.aidl.ItemRepository;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.SettingsListener;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.SkinOperationListener;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPaste;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.PageStub;
import com.valsaro.inputmethod.service.ipc.RemoteCallbackAdapter;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stub methods run on binder threads. The only locking here is the stub's own monitor, held by
 * getController and restart, and each callback list's monitor, held while broadcasting to that
 * list.
 */
public class MainAbilityServiceImpl extends Service {
    /**
     * Listeners fed by StatusBroadcastRelay, for updateSetting, switchLayout and selectPackage
     * results.
     */
    private final RemoteCallbackList<SkinOperationListener> statusCallbacks = new RemoteCallbackList<>();
    /**
     * Listeners for the results of applyConfig and refresh.
     */
    private final RemoteCallbackList<CustomCandFinishListener> imeCallbacks = new RemoteCallbackList<>();
    /**
     * Remote listeners for content-manager events (add, remove, update, reset).
     * EventBroadcastRelay is the only code here that broadcasts to them, and pause is what
     * registers that relay with the content manager.
     */
    private final RemoteCallbackList<EmojiListener> eventCallbacks = new RemoteCallbackList<>();
    /**
     * Built when the service object is constructed, so onBind can return the same binder to every
     * client. Its methods dereference components, settings, featureSettings and imeEngine, which
     * stay null until onCreate has run.
     */
    private IMainAbility.Stub stub = new IMainAbility.Stub() {

        // Stores a float under one of the five keys 16385 to 16389, in either the user settings or
        // the feature preferences, and pushes nothing to the engine. getWeight reads the same keys
        // and also 16390, which has no case here, so writing 16390 through this method is silently
        // ignored.
        @Override
        public final void setFloatParam(int key, float value) {
            switch (key) {
                case 16385:
                    MainAbilityServiceImpl.this.settings.setVadCheckSetting(value);
                    return;
                case 16386:
                    MainAbilityServiceImpl.this.featureSettings.setDownTrafficStatisticsTotal(value);
                    return;
                case 16387:
                    MainAbilityServiceImpl.this.featureSettings.setUpTrafficStatisticsTotal(value);
                    return;
                case 16388:
                    MainAbilityServiceImpl.this.featureSettings.setLastDownTrafficStatistics(value);
                    return;
                case 16389:
                    MainAbilityServiceImpl.this.featureSettings.setLastTrafficStatistics(value);
                    return;
                default:
                    return;
            }
        }

        // Dispatch runs in two stages. The leading if-chain catches 4128, 4140, 4142, 4117 and
        // 20505, which lie outside the switch ranges; each failed inequality skips its whole
        // nested block and lands on the setter after it. Every other key falls into cascaded
        // switches, where each default hands the key on to the next range. Example:
        // setIntParam(4140, 7) passes the 4128 test, fails the 4140 test and so runs
        // setTabAppLightExpireDay(7). A key such as 4116 or 4139 finds no case and is dropped.
        @Override
        public final void setIntParam(int param, int value) {
            if (param != 4128) {
                if (param != 4140) {
                    if (param != 4142) {
                        if (param != 4117) {
                            if (param == 20505) {
                                MainAbilityServiceImpl.this.featureSettings.setLastSkinEnterLocation(value);
                                return;
                            }
                            // Covers 4097 to 4115. The keys here go mostly to the user settings;
                            // 4112 and 4113 go to the feature preferences.
                            switch (param) {
                                case 4097:
                                    MainAbilityServiceImpl.this.settings.setBrushColor(value);
                                    return;
                                case 4098:
                                    MainAbilityServiceImpl.this.settings.setWritePortRecomanner(value);
                                    return;
                                case 4099:
                                    MainAbilityServiceImpl.this.settings.setWriteSensitive(value);
                                    return;
                                case 4100:
                                    MainAbilityServiceImpl.this.settings.setHandwriteKeyMapToInt(value);
                                    return;
                                case 4101:
                                    MainAbilityServiceImpl.this.settings.setHandwriteCloudKey(value);
                                    // 4101 is the only int key that also calls the engine, and
                                    // onRefresh runs after the value is stored. By contrast, 4104
                                    // (fuzzy rule) and 4106 (shuangpin) are only stored here. The
                                    // engine gets those two from setFuzzyFlags, setMode, dropName
                                    // or recoverAllData.
                                    MainAbilityServiceImpl.this.imeEngine.onRefresh();
                                    return;
                                case 4102:
                                    MainAbilityServiceImpl.this.settings.setBrushSize(value);
                                    return;
                                case 4103:
                                    MainAbilityServiceImpl.this.settings.setWriteDelayed(value);
                                    return;
                                case 4104:
                                    MainAbilityServiceImpl.this.settings.setFuzzyRule(value);
                                    return;
                                case 4105:
                                    MainAbilityServiceImpl.this.settings.setPinyinCloudKey(value);
                                    return;
                                case 4106:
                                    MainAbilityServiceImpl.this.settings.setShuangpin(value);
                                    return;
                                case 4107:
                                    MainAbilityServiceImpl.this.settings.setCandidateTextSizeRatio(value);
                                    return;
                                case 4108:
                                    MainAbilityServiceImpl.this.settings.setKeyPressSound(value);
                                    return;
                                case 4109:
                                    MainAbilityServiceImpl.this.settings.setVibrateDuration(value);
                                    return;
                                case 4110:
                                    MainAbilityServiceImpl.this.settings.setSpeechLanguage(value);
                                    return;
                                case 4111:
                                    MainAbilityServiceImpl.this.settings.setPVoiceSetting(value);
                                    return;
                                case 4112:
                                    MainAbilityServiceImpl.this.featureSettings.setLanguageToastCount(value);
                                    return;
                                case 4113:
                                    MainAbilityServiceImpl.this.featureSettings.setLastUseTime(value);
                                    return;
                                case 4114:
                                    MainAbilityServiceImpl.this.settings.setLastVersion(value);
                                    return;
                                case 4115:
                                    MainAbilityServiceImpl.this.settings.setDicAutoBackUpSelected(value);
                                    return;
                                default:
                                    // Keys 4116 to 4118 have no case in the range above. 4117 was
                                    // already caught by the if-chain, and 4116 and 4118 are
                                    // ignored. getIndexOf does read 4118, but it cannot be written
                                    // through this method.
                                    switch (param) {
                                        case 4119:
                                            MainAbilityServiceImpl.this.settings.setCheckNewVersion(value);
                                            return;
                                        case 4120:
                                            MainAbilityServiceImpl.this.settings.setUserExperienceForPhone(value);
                                            return;
                                        case 4121:
                                            MainAbilityServiceImpl.this.featureSettings.setPandaThemeDownloadLinkShowCount(value);
                                            return;
                                        default:
                                            // Reached for 4122 and above. Keys 4122 to 4131 and
                                            // 4139 are ignored. getIndexOf still reads 4131, and
                                            // also 4141, which this method never writes either.
                                            switch (param) {
                                                case 4132:
                                                    MainAbilityServiceImpl.this.featureSettings.setAbsScreenWidth(value);
                                                    return;
                                                case 4133:
                                                    MainAbilityServiceImpl.this.featureSettings.setAbsScreenHeight(value);
                                                    return;
                                                case 4134:
                                                    MainAbilityServiceImpl.this.featureSettings.setRecordPermissionDeniedTimes(value);
                                                    return;
                                                case 4135:
                                                    MainAbilityServiceImpl.this.featureSettings.setExternalStoragePermissionDeniedTimes(value);
                                                    return;
                                                case 4136:
                                                    MainAbilityServiceImpl.this.featureSettings.setContactsPermissionDeniedTimes(value);
                                                    return;
                                                case 4137:
                                                    MainAbilityServiceImpl.this.featureSettings.setPhonePermissionDeniedTimes(value);
                                                    return;
                                                case 4138:
                                                    MainAbilityServiceImpl.this.settings.setPersionalizeSpeech(value);
                                                    return;
                                                default:
                                                    return;
                                            }
                                    }
                            }
                        }
                        // Reached only for 4117: it passes the 4128, 4140 and 4142 tests and then
                        // fails the 4117 test, skipping the switch block.
                        MainAbilityServiceImpl.this.featureSettings.setLastNewFeatureShowedVersion(value);
                        return;
                    }
                    MainAbilityServiceImpl.this.settings.setUserPhraseSettingGuideShow(value);
                    return;
                }
                MainAbilityServiceImpl.this.featureSettings.setTabAppLightExpireDay(value);
                return;
            }
            // Reached only for 4128, the first key tested. getIndexOf also tests it first and
            // reads it back from the same store.
            MainAbilityServiceImpl.this.featureSettings.setGoDesktopThemeDownloadLinkShowCount(value);
        }

        // Two keys are tested before the switch: 8214 goes to setLastLocalSynContactTime and 20516
        // to setLastSplashRequestTime. The switch covers 12289 to 12298, and any other key is
        // ignored. Every long value goes to the feature preferences, never to the user settings or
        // the engine.
        @Override
        public final void setLongParam(int param, long value) {
            if (param != 8214) {
                if (param != 20516) {
                    switch (param) {
                        case 12289:
                            MainAbilityServiceImpl.this.featureSettings.setLastSynContactTime(value);
                            return;
                        case 12290:
                            MainAbilityServiceImpl.this.featureSettings.setUsedTimeStatisticsTotal(value);
                            return;
                        case 12291:
                            MainAbilityServiceImpl.this.featureSettings.setBackupSettingsInterfaceTime(value);
                            return;
                        case 12292:
                            MainAbilityServiceImpl.this.featureSettings.setBackupSettingsLocalTime(value);
                            return;
                        case 12293:
                            MainAbilityServiceImpl.this.featureSettings.setSettingsUpdateTime(value);
                            return;
                        case 12294:
                            MainAbilityServiceImpl.this.featureSettings.setLastSynAitalkContactTime(value);
                            return;
                        case 12295:
                            MainAbilityServiceImpl.this.featureSettings.setOperationTime(value);
                            return;
                        case 12296:
                            MainAbilityServiceImpl.this.featureSettings.setLastOperationAdRequestTime(value);
                            return;
                        case 12297:
                            MainAbilityServiceImpl.this.featureSettings.setLastAdRequestTime(value);
                            return;
                        case 12298:
                            MainAbilityServiceImpl.this.featureSettings.setTabLightTime(value);
                            return;
                        default:
                            return;
                    }
                } else {
                    MainAbilityServiceImpl.this.featureSettings.setLastSplashRequestTime(value);
                }
            } else {
                // Only 8214 lands here, because the first inequality is false for it alone.
                MainAbilityServiceImpl.this.featureSettings.setLastLocalSynContactTime(value);
            }
        }

        // Stores strings by key: 20481 first, then the ranges 20487–20489, 20496–20503 and
        // 20512–20514 through cascading switches. Only 20496 to 20498 land in the user settings;
        // every other key goes to the feature preferences. 20497 and 20501 call setters of the
        // same name on the two different stores, so they hold separate values. The string, null
        // included, is handed to the setter as received, and getNameAt reads back exactly this key
        // set.
        @Override
        public final void setStringParam(int param, String value) {
            if (param != 20481) {
                switch (param) {
                    case 20487:
                        MainAbilityServiceImpl.this.featureSettings.setLastBackupDictNetTime(value);
                        return;
                    case 20488:
                        MainAbilityServiceImpl.this.featureSettings.setBackupSettingsNetTime(value);
                        return;
                    case 20489:
                        MainAbilityServiceImpl.this.featureSettings.setClassdictIdsSetting(value);
                        return;
                    default:
                        switch (param) {
                            case 20496:
                                MainAbilityServiceImpl.this.settings.setThemeId(value);
                                return;
                            case 20497:
                                MainAbilityServiceImpl.this.settings.setUserDefinedThemeId(value);
                                return;
                            case 20498:
                                MainAbilityServiceImpl.this.settings.setDeletedThemeIds(value);
                                return;
                            case 20499:
                                MainAbilityServiceImpl.this.featureSettings.setOperationTimeStamp(value);
                                return;
                            case 20500:
                                MainAbilityServiceImpl.this.featureSettings.setLastSkinId(value);
                                return;
                            case 20501:
                                MainAbilityServiceImpl.this.featureSettings.setUserDefinedThemeId(value);
                                return;
                            case 20502:
                                MainAbilityServiceImpl.this.featureSettings.setUserDefinedThemeRealId(value);
                                return;
                            case 20503:
                                MainAbilityServiceImpl.this.featureSettings.setHotWordTimestamp(value);
                                return;
                            default:
                                switch (param) {
                                    case 20512:
                                        MainAbilityServiceImpl.this.featureSettings.setLastOptimizeSpeechContactsUser(value);
                                        return;
                                    case 20513:
                                        MainAbilityServiceImpl.this.featureSettings.setTabAppLightToast(value);
                                        return;
                                    case 20514:
                                        MainAbilityServiceImpl.this.featureSettings.setLastTabRequestTime(value);
                                        return;
                                    default:
                                        return;
                                }
                        }
                }
            } else {
                // Only 20481 reaches this branch, and getNameAt returns the stored value for the
                // same key.
                MainAbilityServiceImpl.this.featureSettings.setLastUseBeginTime(value);
            }
        }

        // Four keys also push the value to the engine right after storing it: 8194
        // (onVisibilityChanged), 8196 (setTraditional), 8199 (setKeyCorrectionEnable) and 8200
        // (setMixEnglishInputEnable). dropName and recoverAllData re-push these same four, plus fuzzy rule
        // and shuangpin, which setLevel and setMode push directly. Every other key is only stored.
        // Unknown keys are ignored.
        @Override
        public final void setBoolParam(int param, boolean value) {
            // The if-chain peels off 8224, 8225, 8227, 8233, 20515 and 20519, which lie outside
            // the contiguous ranges. A false inequality skips to the setter after its block, so
            // 8224 ends at setSearchNotification at the very bottom. The keys with no case are
            // ignored, and isFeatureEnabled returns false for them: 8210, 8214, 8218 to 8223,
            // 8226, 8228, 8232 and 8234 to 8239.
            if (param != 8224) {
                if (param != 8225) {
                    if (param != 8227) {
                        if (param != 8233) {
                            if (param != 20515) {
                                if (param != 20519) {
                                    switch (param) {
                                        case 8193:
                                            MainAbilityServiceImpl.this.settings.setHandwritePronunciationTips(value);
                                            return;
                                        case 8194:
                                            MainAbilityServiceImpl.this.settings.setGestureSetting(value);
                                            MainAbilityServiceImpl.this.imeEngine.onVisibilityChanged(value);
                                            return;
                                        case 8195:
                                            MainAbilityServiceImpl.this.settings.setHardKeyboardEnglish(value);
                                            return;
                                        case 8196:
                                            MainAbilityServiceImpl.this.settings.setTraditionalChinese(value);
                                            MainAbilityServiceImpl.this.imeEngine.setTraditional(value);
                                            return;
                                        case 8197:
                                            MainAbilityServiceImpl.this.settings.setShowSuggestions(value);
                                            return;
                                        case 8198:
                                            MainAbilityServiceImpl.this.settings.setSpaceSelectCandidate(value);
                                            return;
                                        case 8199:
                                            MainAbilityServiceImpl.this.settings.setCorrection(value);
                                            MainAbilityServiceImpl.this.imeEngine.setKeyCorrectionEnable(value);
                                            return;
                                        case 8200:
                                            MainAbilityServiceImpl.this.settings.setMixInputEnable(value);
                                            MainAbilityServiceImpl.this.imeEngine.setMixEnglishInputEnable(value);
                                            return;
                                        case 8201:
                                            MainAbilityServiceImpl.this.settings.setMemorySingleWord(value);
                                            return;
                                        case 8202:
                                            MainAbilityServiceImpl.this.settings.setAutoAddSpace(value);
                                            return;
                                        case 8203:
                                            MainAbilityServiceImpl.this.settings.setEnglishCapitalize(value);
                                            return;
                                        case 8204:
                                            MainAbilityServiceImpl.this.settings.setBalloonEnable(value);
                                            return;
                                        case 8205:
                                            MainAbilityServiceImpl.this.settings.setLandKeyboardFull(value);
                                            return;
                                        case 8206:
                                            MainAbilityServiceImpl.this.settings.setHotwordNotification(value);
                                            return;
                                        case 8207:
                                            MainAbilityServiceImpl.this.settings.setIgnorePeriod(value);
                                            return;
                                        case 8208:
                                            MainAbilityServiceImpl.this.settings.setPersonalizeVoice(value);
                                            return;
                                        case 8209:
                                            MainAbilityServiceImpl.this.settings.setAcpVoice(value);
                                            return;
                                        default:
                                            // The first switch covers 8193 to 8209; from here the
                                            // cascade tries 8211–8213, 8215–8217, 8229–8231 and
                                            // 8240–8245 in turn.
                                            switch (param) {
                                                case 8211:
                                                    MainAbilityServiceImpl.this.featureSettings.setContactsImportDeleted(value);
                                                    return;
                                                case 8212:
                                                    MainAbilityServiceImpl.this.featureSettings.setOfflineSpeechEnable(value);
                                                    return;
                                                case 8213:
                                                    MainAbilityServiceImpl.this.featureSettings.setHandwriteSettingDialogShown(value);
                                                    return;
                                                default:
                                                    switch (param) {
                                                        case 8215:
                                                            MainAbilityServiceImpl.this.settings.setCorrectionFlag(value);
                                                            return;
                                                        case 8216:
                                                            MainAbilityServiceImpl.this.featureSettings.setTransparentWizard(value);
                                                            return;
                                                        case 8217:
                                                            MainAbilityServiceImpl.this.featureSettings.setExpressionTip(value);
                                                            return;
                                                        default:
                                                            switch (param) {
                                                                case 8229:
                                                                    MainAbilityServiceImpl.this.settings.setSpeechAutoOptimizeContacts(value);
                                                                    return;
                                                                case 8230:
                                                                    MainAbilityServiceImpl.this.featureSettings.setTabAppLight(value);
                                                                    return;
                                                                case 8231:
                                                                    MainAbilityServiceImpl.this.featureSettings.setTabAppLightFirstInstall(value);
                                                                    return;
                                                                default:
                                                                    switch (param) {
                                                                        case 8240:
                                                                            MainAbilityServiceImpl.this.featureSettings.setShowDefCaidanMaxRecordTimeGuide(value);
                                                                            return;
                                                                        case 8241:
                                                                            MainAbilityServiceImpl.this.featureSettings.setShowSureRecordAsCaidanGuide(value);
                                                                            return;
                                                                        case 8242:
                                                                            MainAbilityServiceImpl.this.featureSettings.setShowDefaultCaidanGestureTipGuide(value);
                                                                            return;
                                                                        case 8243:
                                                                            MainAbilityServiceImpl.this.featureSettings.setShowDefaultCaidanTryTipGuide(value);
                                                                            return;
                                                                        case 8244:
                                                                            MainAbilityServiceImpl.this.settings.setUserPhraseShowAll(value);
                                                                            return;
                                                                        case 8245:
                                                                            MainAbilityServiceImpl.this.featureSettings.setShowClearAdvertisementItem(value);
                                                                            return;
                                                                        default:
                                                                            return;
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                                }
                                // Reached only for 20519. Any other key that passes the outer
                                // tests enters the switch block above, and every branch there
                                // returns.
                                MainAbilityServiceImpl.this.settings.setKeyClipboardOpen(value);
                                return;
                            }
                            MainAbilityServiceImpl.this.featureSettings.setShowSkinChangeEntranceGuide(value);
                            return;
                        }
                        MainAbilityServiceImpl.this.featureSettings.setShowDefaultCaidanSuperscriptGuide(value);
                        return;
                    }
                    MainAbilityServiceImpl.this.featureSettings.setFirstEnableSkinChange(value);
                    return;
                }
                MainAbilityServiceImpl.this.featureSettings.setSkinChangeEnabled(value);
                return;
            }
            MainAbilityServiceImpl.this.settings.setSearchNotification(value);
        }

        // Opens the repository's item with false and returns its scale field. With no repository
        // it returns the neutral factor 1.0. A null result from open would throw
        // NullPointerException here.
        @Override
        public final float getScale() {
            ItemRepository repository = MainAbilityServiceImpl.this.components.getItemRepository();
            return repository != null ? repository.open(false).scale : 1.0f;
        }

        // Reads back the float keys that setFloatParam writes, plus 16390, which only other code
        // can set. An unknown key reads as 0.0f, which a caller cannot tell apart from a stored
        // zero.
        @Override
        public final float getWeight(int param) {
            switch (param) {
                case 16385:
                    return MainAbilityServiceImpl.this.settings.vadCheckSetting;
                case 16386:
                    return MainAbilityServiceImpl.this.featureSettings.downTrafficStatisticsTotal;
                case 16387:
                    return MainAbilityServiceImpl.this.featureSettings.upTrafficStatisticsTotal;
                case 16388:
                    return MainAbilityServiceImpl.this.featureSettings.lastDownTrafficStatistics;
                case 16389:
                    return MainAbilityServiceImpl.this.featureSettings.lastTrafficStatistics;
                case 16390:
                    return MainAbilityServiceImpl.this.featureSettings.defaultCaidanVolume;
                default:
                    return 0.0f;
            }
        }

        // Mirrors setStringParam, with the same dispatch shape, key set and stores. Unknown keys
        // return null, so a caller cannot tell an unknown key from a stored null.
        @Override
        public final String getNameAt(int param) {
            if (param != 20481) {
                switch (param) {
                    case 20487:
                        return MainAbilityServiceImpl.this.featureSettings.lastBackupDictNetTime;
                    case 20488:
                        return MainAbilityServiceImpl.this.featureSettings.backupSettingsNetTime;
                    case 20489:
                        return MainAbilityServiceImpl.this.featureSettings.classdictIdsSetting;
                    default:
                        switch (param) {
                            case 20496:
                                return MainAbilityServiceImpl.this.settings.themeId;
                            case 20497:
                                return MainAbilityServiceImpl.this.settings.userDefinedThemeId;
                            case 20498:
                                return MainAbilityServiceImpl.this.settings.deletedThemeIds;
                            case 20499:
                                return MainAbilityServiceImpl.this.featureSettings.operationTimeStamp;
                            case 20500:
                                return MainAbilityServiceImpl.this.featureSettings.lastSkinId;
                            case 20501:
                                return MainAbilityServiceImpl.this.featureSettings.userDefinedThemeId;
                            case 20502:
                                return MainAbilityServiceImpl.this.featureSettings.userDefinedThemeRealId;
                            case 20503:
                                return MainAbilityServiceImpl.this.featureSettings.hotWordTimestamp;
                            default:
                                switch (param) {
                                    case 20512:
                                        return MainAbilityServiceImpl.this.featureSettings.lastOptimizeSpeechContactsUser;
                                    case 20513:
                                        return MainAbilityServiceImpl.this.featureSettings.tabAppLightToast;
                                    case 20514:
                                        return MainAbilityServiceImpl.this.featureSettings.lastTabRequestTime;
                                    default:
                                        return null;
                                }
                        }
                }
            } else {
                return MainAbilityServiceImpl.this.featureSettings.lastUseBeginTime;
            }
        }

        // Mirrors setIntParam's dispatch. 20505 is tested second here, and everything except 4128
        // and 20505 goes through the switches. The only key that logs is 4117. Keys 4118, 4131 and
        // 4141 can be read but have no setter in setIntParam, and unknown keys return 0.
        @Override
        public final int getIndexOf(int param) {
            if (param != 4128) {
                if (param != 20505) {
                    switch (param) {
                        case 4097:
                            return MainAbilityServiceImpl.this.settings.brushColor;
                        case 4098:
                            return MainAbilityServiceImpl.this.settings.writePortRecomanner;
                        case 4099:
                            return MainAbilityServiceImpl.this.settings.writeSensitive;
                        case 4100:
                            return MainAbilityServiceImpl.this.settings.handwriteKeyMapToInt;
                        case 4101:
                            return MainAbilityServiceImpl.this.settings.handwriteCloudKey;
                        case 4102:
                            return MainAbilityServiceImpl.this.settings.brushSize;
                        case 4103:
                            return MainAbilityServiceImpl.this.settings.writeDelayed;
                        case 4104:
                            return MainAbilityServiceImpl.this.settings.fuzzyRule;
                        case 4105:
                            return MainAbilityServiceImpl.this.settings.pinyinCloudKey;
                        case 4106:
                            return MainAbilityServiceImpl.this.settings.shuangpin;
                        case 4107:
                            return MainAbilityServiceImpl.this.settings.candidateTextSizeRatio;
                        case 4108:
                            return MainAbilityServiceImpl.this.settings.keyPressSound;
                        case 4109:
                            return MainAbilityServiceImpl.this.settings.vibrateDuration;
                        case 4110:
                            return MainAbilityServiceImpl.this.settings.speechLanguage;
                        case 4111:
                            // An unset value falls back to the configured default
                            if (MainAbilityServiceImpl.this.settings.pVoiceSetting == -1) {
                                return ConfigStore.getIntConfig("110001");
                            }
                            return MainAbilityServiceImpl.this.settings.pVoiceSetting;
                        case 4112:
                            return MainAbilityServiceImpl.this.featureSettings.languageToastCount;
                        case 4113:
                            return MainAbilityServiceImpl.this.featureSettings.lastUseTime;
                        case 4114:
                            return MainAbilityServiceImpl.this.settings.lastVersion;
                        case 4115:
                            return MainAbilityServiceImpl.this.settings.dicAutoBackUpSelected;
                        default:
                            switch (param) {
                                case 4117: {
                                    InnerPreferences preferences = MainAbilityServiceImpl.this.featureSettings;
                                    // The debug string is built only when logging is on. The
                                    // return value is the same either way.
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.debug("newfeatur",
                                                "getLastNewFeatureShowedVersion" + preferences.lastNewFeatureVersion);
                                    }
                                    return preferences.lastNewFeatureVersion;
                                }
                                case 4118:
                                    return MainAbilityServiceImpl.this.featureSettings.currentLayoutId;
                                case 4119:
                                    return MainAbilityServiceImpl.this.settings.checkNewVersion;
                                case 4120:
                                    return MainAbilityServiceImpl.this.settings.userExperienceForPhone;
                                case 4121:
                                    return MainAbilityServiceImpl.this.featureSettings.pandaThemeDownloadLinkShowCount;
                                default:
                                    switch (param) {
                                        case 4131:
                                            return MainAbilityServiceImpl.this.featureSettings.currentLayoutType;
                                        case 4132:
                                            return MainAbilityServiceImpl.this.featureSettings.absScreenWidth;
                                        case 4133:
                                            return MainAbilityServiceImpl.this.featureSettings.absScreenHeight;
                                        case 4134:
                                            return MainAbilityServiceImpl.this.featureSettings.recordPermissionDeniedTimes;
                                        case 4135:
                                            return MainAbilityServiceImpl.this.featureSettings.externalStoragePermissionDeniedTimes;
                                        case 4136:
                                            return MainAbilityServiceImpl.this.featureSettings.contactsPermissionDeniedTimes;
                                        case 4137:
                                            return MainAbilityServiceImpl.this.featureSettings.phonePermissionDeniedTimes;
                                        case 4138:
                                            return MainAbilityServiceImpl.this.settings.persionalizeSpeech;
                                        default:
                                            switch (param) {
                                                case 4140:
                                                    return MainAbilityServiceImpl.this.featureSettings.tabAppLightExpireDay;
                                                case 4141:
                                                    return MainAbilityServiceImpl.this.settings.inputDisplayStyle;
                                                case 4142:
                                                    return MainAbilityServiceImpl.this.settings.userPhraseSettingGuideShow;
                                                default:
                                                    return 0;
                                            }
                                    }
                            }
                    }
                }
                return MainAbilityServiceImpl.this.featureSettings.lastSkinEnterLocation;
            }
            return MainAbilityServiceImpl.this.featureSettings.goDesktopThemeDownloadLinkShowCount;
        }

        // Reads long keys from the feature preferences: 20516 first, then 12289 to 12298 in the
        // switch. Every other key returns 0.
        @Override
        public final long getTimestamp(int param) {
            if (param != 20516) {
                switch (param) {
                    case 12289:
                        return MainAbilityServiceImpl.this.featureSettings.lastSynContactTime;
                    case 12290:
                        return MainAbilityServiceImpl.this.featureSettings.usedTimeStatisticsTotal;
                    case 12291:
                        return MainAbilityServiceImpl.this.featureSettings.backupSettingsInterfaceTime;
                    case 12292:
                        return MainAbilityServiceImpl.this.featureSettings.backupSettingsLocalTime;
                    case 12293:
                        return MainAbilityServiceImpl.this.featureSettings.settingsUpdateTime;
                    case 12294:
                        return MainAbilityServiceImpl.this.featureSettings.lastSynAitalkContactTime;
                    case 12295:
                        return MainAbilityServiceImpl.this.featureSettings.operationTime;
                    case 12296:
                        return MainAbilityServiceImpl.this.featureSettings.lastOperationAdRequestTime;
                    case 12297:
                        return MainAbilityServiceImpl.this.featureSettings.lastAdRequestTime;
                    case 12298:
                        return MainAbilityServiceImpl.this.featureSettings.tabLightTime;
                    default:
                        return 0;
                }
            } else {
                return MainAbilityServiceImpl.this.featureSettings.lastSplashRequestTime;
            }
        }

        // Uses the same key set, dispatch order and stores as setBoolParam, and returns the stored
        // field, never a value read back from the engine. Unknown keys return false.
        @Override
        public final boolean isFeatureEnabled(int param) {
            if (param != 8224) {
                if (param != 8225) {
                    if (param != 8227) {
                        if (param != 8233) {
                            if (param != 20515) {
                                if (param != 20519) {
                                    switch (param) {
                                        case 8193:
                                            return MainAbilityServiceImpl.this.settings.handwritePronunciationTips;
                                        case 8194:
                                            return MainAbilityServiceImpl.this.settings.gestureSetting;
                                        case 8195:
                                            return MainAbilityServiceImpl.this.settings.hardKeyboardEnglish;
                                        case 8196:
                                            return MainAbilityServiceImpl.this.settings.traditionalChinese;
                                        case 8197:
                                            return MainAbilityServiceImpl.this.settings.showSuggestions;
                                        case 8198:
                                            return MainAbilityServiceImpl.this.settings.spaceSelectCandidate;
                                        case 8199:
                                            return MainAbilityServiceImpl.this.settings.correction;
                                        case 8200:
                                            return MainAbilityServiceImpl.this.settings.mixInputEnable;
                                        case 8201:
                                            return MainAbilityServiceImpl.this.settings.memorySingleWord;
                                        case 8202:
                                            return MainAbilityServiceImpl.this.settings.autoAddSpace;
                                        case 8203:
                                            return MainAbilityServiceImpl.this.settings.englishCapitalize;
                                        case 8204:
                                            return MainAbilityServiceImpl.this.settings.balloonEnable;
                                        case 8205:
                                            return MainAbilityServiceImpl.this.settings.landKeyboardFull;
                                        case 8206:
                                            return MainAbilityServiceImpl.this.settings.hotwordNotification;
                                        case 8207:
                                            return MainAbilityServiceImpl.this.settings.ignorePeriod;
                                        case 8208:
                                            return MainAbilityServiceImpl.this.settings.personalizeVoice;
                                        case 8209:
                                            return MainAbilityServiceImpl.this.settings.acpVoice;
                                        default:
                                            switch (param) {
                                                case 8211:
                                                    return MainAbilityServiceImpl.this.featureSettings.contactsImportDeleted;
                                                case 8212:
                                                    return MainAbilityServiceImpl.this.featureSettings.offlineSpeechEnable;
                                                case 8213:
                                                    return MainAbilityServiceImpl.this.featureSettings.handwriteSettingDialogShown;
                                                default:
                                                    switch (param) {
                                                        case 8215:
                                                            return MainAbilityServiceImpl.this.settings.correctionFlag;
                                                        case 8216:
                                                            return MainAbilityServiceImpl.this.featureSettings.transparentWizard;
                                                        case 8217:
                                                            return MainAbilityServiceImpl.this.featureSettings.expressionTip;
                                                        default:
                                                            switch (param) {
                                                                case 8229:
                                                                    return MainAbilityServiceImpl.this.settings.speechAutoOptimizeContacts;
                                                                case 8230:
                                                                    return MainAbilityServiceImpl.this.featureSettings.tabAppLight;
                                                                case 8231:
                                                                    return MainAbilityServiceImpl.this.featureSettings.tabAppLightFirstInstall;
                                                                default:
                                                                    switch (param) {
                                                                        case 8240:
                                                                            return MainAbilityServiceImpl.this.featureSettings.showDefCaidanMaxRecordTimeGuide;
                                                                        case 8241:
                                                                            return MainAbilityServiceImpl.this.featureSettings.showSureRecordAsCaidanGuide;
                                                                        case 8242:
                                                                            return MainAbilityServiceImpl.this.featureSettings.showDefaultCaidanGestureTipGuide;
                                                                        case 8243:
                                                                            return MainAbilityServiceImpl.this.featureSettings.showDefaultCaidanTryTipGuide;
                                                                        case 8244:
                                                                            return MainAbilityServiceImpl.this.settings.userPhraseShowAll;
                                                                        case 8245:
                                                                            return MainAbilityServiceImpl.this.featureSettings.showClearAdvertisementItem;
                                                                        default:
                                                                            return false;
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                                }
                                return MainAbilityServiceImpl.this.settings.keyClipboardOpen;
                            }
                            return MainAbilityServiceImpl.this.featureSettings.showSkinChangeEntranceGuide;
                        }
                        return MainAbilityServiceImpl.this.featureSettings.showDefaultCaidanSuperscriptGuide;
                    }
                    return MainAbilityServiceImpl.this.featureSettings.firstEnableSkinChange;
                }
                return MainAbilityServiceImpl.this.featureSettings.skinChangeEnabled;
            }
            return MainAbilityServiceImpl.this.settings.searchNotification;
        }

        // With a repository, the return value is whatever tryAdd returns. Listeners get
        // onCancelled with the result set when tryAdd invokes its callback, and when and on which
        // thread that happens is up to tryAdd. Without a repository, every
        // CustomCandFinishListener gets onCancelled(null) at once and false is returned. Either
        // way the report goes to all registered listeners, not only the calling client.
        @Override
        public final boolean applyConfig(CandidateSet candidates) {
            ItemRepository repository = MainAbilityServiceImpl.this.components.getItemRepository();
            if (repository != null) {
                return repository.tryAdd(candidates, new SingleCallback() {

                    @Override
                    public final void onFinish(Object result) {
                        // The callback receives an Object, so this cast requires tryAdd to pass a
                        // CandidateSet or null. Anything else throws ClassCastException inside the
                        // callback.
                        CandidateSet candidateSet = (CandidateSet) result;
                        // A RemoteCallbackList cannot begin a new broadcast until the previous one
                        // has finished. Every broadcast to imeCallbacks, in both callbacks and
                        // both null paths, therefore takes this list's monitor first.
                        synchronized (MainAbilityServiceImpl.this.imeCallbacks) {
                            int count = MainAbilityServiceImpl.this.imeCallbacks.beginBroadcast();
                            for (int i = 0; i < count; i++) {
                                // A RemoteException from one listener, such as a client whose
                                // process has gone, is dropped so the loop still reaches the rest.
                                // The list also unregisters clients whose binder has died.
                                try {
                                    MainAbilityServiceImpl.this.imeCallbacks.getBroadcastItem(i).onCancelled(candidateSet);
                                } catch (RemoteException e) {
                                }
                            }
                            MainAbilityServiceImpl.this.imeCallbacks.finishBroadcast();
                        }
                    }
                });
            }
            // Reached only when no repository exists, because the branch above returns. Listeners
            // still hear once, with a null set.
            synchronized (MainAbilityServiceImpl.this.imeCallbacks) {
                int count = MainAbilityServiceImpl.this.imeCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        MainAbilityServiceImpl.this.imeCallbacks.getBroadcastItem(i).onCancelled(null);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.imeCallbacks.finishBroadcast();
            }
            return false;
        }

        // Replaces the stored settings with those imported from path. The steps run as reset, then
        // import, then init, all against the application context held by AppComponents. The engine
        // pushes below read this.settings, which onCreate copied from components.settings, so they
        // see the imported values while both refer to the same object. The candidate service is
        // re-initialised only when it exists and getThemeAlpha for the imported themeId returns
        // -1.
        @Override
        public final void dropName(String path) {
            AppComponents appComponents = MainAbilityServiceImpl.this.components;
            appComponents.settings.onReset(appComponents.context);
            appComponents.settings.importFile(appComponents.context, path);
            appComponents.settings.onInit(appComponents.context);
            if (MainAbilityServiceImpl.this.components.getCandidateService() != null
                    && MainAbilityServiceImpl.this.settings.getThemeAlpha(MainAbilityServiceImpl.this.settings.themeId) == -1) {
                MainAbilityServiceImpl.this.components.getCandidateService().init();
            }
            // These six calls copy into the engine the settings it holds its own state for. recoverAllData
            // pushes the same six. A new engine-backed setting has to be added to both lists, or
            // the two paths will leave the engine in different states.
            MainAbilityServiceImpl.this.imeEngine.setFuzzyRules(MainAbilityServiceImpl.this.settings.fuzzyRule);
            MainAbilityServiceImpl.this.imeEngine.onVisibilityChanged(MainAbilityServiceImpl.this.settings.gestureSetting);
            MainAbilityServiceImpl.this.imeEngine.setTraditional(MainAbilityServiceImpl.this.settings.traditionalChinese);
            MainAbilityServiceImpl.this.imeEngine.setShuangPinType(MainAbilityServiceImpl.this.settings.shuangpin);
            MainAbilityServiceImpl.this.imeEngine.setKeyCorrectionEnable(MainAbilityServiceImpl.this.settings.correction);
            MainAbilityServiceImpl.this.imeEngine.setMixEnglishInputEnable(MainAbilityServiceImpl.this.settings.mixInputEnable);
            // The broadcast carries only the action string and no extras. A receiver has to read
            // the new settings itself.
            MainAbilityServiceImpl.this.sendBroadcast(new Intent("action_recover_all"));
        }

        // This and the word queries that follow pass their arguments to InputEngineProxy unchanged
        // and return its result as is. Null handling and the meaning of mode are left to the
        // engine.
        @Override
        public final boolean isRegistered(String name) {
            return MainAbilityServiceImpl.this.imeEngine.isValidWord(name);
        }

        @Override
        public final boolean hasOption(String path, int mode) {
            return MainAbilityServiceImpl.this.imeEngine.hasWord(path, mode);
        }

        @Override
        public final int getOptionValue(String name, int mode) {
            return MainAbilityServiceImpl.this.imeEngine.getWordScore(name, mode);
        }

        // Returns the engine's searchWord result for padValue, with forceRefresh passed through.
        // Being an AIDL return value, the WordCandidate is parcelled back to a remote caller.
        @Override
        public final WordCandidate fetchWord(String padValue, boolean forceRefresh) {
            return MainAbilityServiceImpl.this.imeEngine.searchWord(padValue, forceRefresh);
        }

        // Same pass-through shape as fetchWord, but calls searchAssociate with afterValue.
        @Override
        public final WordCandidate loadWord(String afterValue, boolean forceRefresh) {
            return MainAbilityServiceImpl.this.imeEngine.searchAssociate(afterValue, forceRefresh);
        }

        @Override
        public final boolean checkOption(String name, int mode) {
            return MainAbilityServiceImpl.this.imeEngine.isCompleteWord(name, mode);
        }

        // Calls ContentManager.delete with resid and returns its boolean. Callers should treat it
        // as that call, not as a read-only check.
        @Override
        public final boolean isSupported(String resid) {
            return MainAbilityServiceImpl.this.components.getContentManager().delete(resid);
        }

        // Calls ContentManager.rename with the single name argument. Nothing is reported back to
        // the client.
        @Override
        public final void removeEmojiPack(String name) {
            MainAbilityServiceImpl.this.components.getContentManager().rename(name);
        }

        // Forwards the two names and two flags to the candidate service together with a fresh
        // StatusBroadcastRelay. Whatever the service reports through that relay reaches every
        // SkinOperationListener in statusCallbacks, because each relay broadcasts to the shared
        // list.
        @Override
        public final void updateSetting(String proxyName, String methodName, boolean isAsyncProxyMethod, boolean isProxyGetter) {
            MainAbilityServiceImpl.this.components.getCandidateService().applySetting(proxyName, methodName, isAsyncProxyMethod, isProxyGetter, new StatusBroadcastRelay());
        }

        // With no candidate holder the call is dropped silently. The client gets no error or
        // callback in either case.
        @Override
        public final void updateCustomSymbol(String proxyName, String methodName, String jarPath) {
            CandidateHolder holder = MainAbilityServiceImpl.this.components.getCandidateHolder();
            if (holder == null) {
                return;
            }
            holder.update(proxyName, methodName, jarPath);
        }

        @Override
        public final boolean isActive() {
            // The engine with its user dictionary loaded (query 13); isLoaded asks for the hot
            // dictionary (query 12), which a new user doesn't have.
            return MainAbilityServiceImpl.this.imeEngine.isReady();
        }

        // An empty result and a null one both come back as null, never as an empty list, so
        // clients must null-check. Otherwise the engine's collection is copied into a new
        // ArrayList so Binder has a List to write, while the WordCandidate elements themselves are
        // shared, not copied. Example: a collection of three words yields a three-element list in
        // that collection's iteration order.
        @Override
        public final List<WordCandidate> listCandidates() {
            Collection<WordCandidate> collection = MainAbilityServiceImpl.this.imeEngine.getAllWords();
            if (collection == null || collection.isEmpty()) {
                return null;
            }
            List<WordCandidate> wordCandidates = new ArrayList<>();
            wordCandidates.addAll(collection);
            return wordCandidates;
        }

        // Returns ContentManager.contains for name, unchanged.
        @Override
        public final boolean isAllowed(String name) {
            return MainAbilityServiceImpl.this.components.getContentManager().contains(name);
        }

        // For remote calls the cast holds, because the generated AIDL stub unmarshals a List
        // argument into an ArrayList. An in-process caller passing another List type gets
        // ClassCastException.
        @Override
        public final void submitSuggestions(List<EmojiPack> suggestions) {
            MainAbilityServiceImpl.this.components.getContentManager().addAll((ArrayList<EmojiPack>) suggestions);
        }

        // Passes names to ContentManager.removeAll as received.
        @Override
        public final void setNames(List<String> names) {
            MainAbilityServiceImpl.this.components.getContentManager().removeAll(names);
        }

        @Override
        public final boolean containsAll(String[] srcArr) {
            return false;
        }

        @Override
        public final boolean matchesAny(String text, String[] desArr) {
            return false;
        }

        // Counts the strings the engine's matchSequence accepts when given their characters and
        // the argument 1. Null or empty input returns 0 before any engine call. A null element
        // throws NullPointerException at toCharArray and ends the call. Example: for {"ab", "cd",
        // "ef"} where only "cd" matches, the result is 1.
        @Override
        public final int countEntries(String[] desArr) {
            int count = 0;
            if (desArr == null || desArr.length == 0) {
                return 0;
            }
            for (String s : desArr) {
                if (MainAbilityServiceImpl.this.imeEngine.matchSequence(s.toCharArray(), 1)) {
                    count++;
                }
            }
            return count;
        }

        // Null listeners are ignored. RemoteCallbackList keys entries by the listener's binder, so
        // registering the same client object twice keeps one entry, and one unregister removes it.
        @Override
        public final void addStatusListener(EmojiListener listener) {
            if (listener != null) {
                MainAbilityServiceImpl.this.eventCallbacks.register(listener);
            }
        }

        @Override
        public final void removeStatusListener(EmojiListener listener) {
            if (listener != null) {
                MainAbilityServiceImpl.this.eventCallbacks.unregister(listener);
            }
        }

        // Same rules as addStatusListener, for the statusCallbacks list that the
        // StatusBroadcastRelay instances feed.
        @Override
        public final void addCallback(SkinOperationListener callback) {
            if (callback != null) {
                MainAbilityServiceImpl.this.statusCallbacks.register(callback);
            }
        }

        @Override
        public final void removeCallback(SkinOperationListener callback) {
            if (callback != null) {
                MainAbilityServiceImpl.this.statusCallbacks.unregister(callback);
            }
        }

        // Same rules again, for imeCallbacks, which hear the applyConfig and refresh results.
        @Override
        public final void addListener(CustomCandFinishListener callback) {
            if (callback != null) {
                MainAbilityServiceImpl.this.imeCallbacks.register(callback);
            }
        }

        @Override
        public final void removeListener(CustomCandFinishListener callback) {
            if (callback != null) {
                MainAbilityServiceImpl.this.imeCallbacks.unregister(callback);
            }
        }

        // Lazily builds one PageStub over the emoji source and returns that same instance to every
        // caller until restart drops it. Both methods synchronize on the stub, so restart cannot
        // clear the object while it is being created.
        @Override
        public final synchronized RemoteUserPhrase getController() {
            if (MainAbilityServiceImpl.this.profileApi == null) {
                MainAbilityServiceImpl.this.profileApi = new PageStub(MainAbilityServiceImpl.this.components.getEmojiSource());
            }
            return MainAbilityServiceImpl.this.profileApi;
        }

        // Nulls the PageStub's source and listener before dropping the reference. A client that
        // still holds the old binder therefore reaches an object with those fields null, while the
        // next getController builds a fresh one. When no PageStub exists this does nothing.
        @Override
        public final synchronized void restart() {
            if (MainAbilityServiceImpl.this.profileApi != null) {
                PageStub pageStub = MainAbilityServiceImpl.this.profileApi;
                pageStub.source = null;
                pageStub.listener = null;
                MainAbilityServiceImpl.this.profileApi = null;
            }
        }

        // Creates the EventBroadcastRelay on first use and reuses it afterwards, then registers it
        // with the content manager with null as the first argument. Each call registers again;
        // whether a repeat registration adds a second entry is up to ContentManager.addListener.
        @Override
        public final void pause() {
            if (MainAbilityServiceImpl.this.sessionListener == null) {
                MainAbilityServiceImpl.this.sessionListener = new EventBroadcastRelay();
            }
            ContentManager contentManager = MainAbilityServiceImpl.this.components.getContentManager();
            if (contentManager != null) {
                contentManager.addListener(null, MainAbilityServiceImpl.this.sessionListener);
            }
        }

        @Override
        public final void resume() {
            MainAbilityServiceImpl.this.components.getContentManager().sync();
        }

        // Hands profileId to the candidate service with a new StatusBroadcastRelay, so its results
        // reach all statusCallbacks listeners. selectPackage calls the String overload of the same
        // setListener.
        @Override
        public final void switchLayout(int profileId) {
            MainAbilityServiceImpl.this.components.getCandidateService().setListener(profileId, new StatusBroadcastRelay());
        }

        // Returns the engine's isSupportedMode answer for mode, unchanged.
        @Override
        public final boolean isModeEnabled(int mode) {
            return MainAbilityServiceImpl.this.imeEngine.isSupportedMode(mode);
        }

        // Pushes fuzzy rules straight to the engine without storing them, so getIndexOf(4104)
        // still returns the stored fuzzyRule. A later dropName or recoverAllData replaces the
        // engine's value with that stored one. setIntParam(4104, v) is the storing half.
        @Override
        public final void setFuzzyFlags(int value) {
            MainAbilityServiceImpl.this.imeEngine.setFuzzyRules(value);
        }

        // Same pattern for the shuangpin type: only the engine is updated. The stored value lives
        // under key 4106 and is pushed back by dropName and recoverAllData.
        @Override
        public final void setMode(int pinyinInputType) {
            MainAbilityServiceImpl.this.imeEngine.setShuangPinType(pinyinInputType);
        }

        // Turns engine learning on. Nothing in this class ever turns it off again.
        @Override
        public final void flush() {
            MainAbilityServiceImpl.this.imeEngine.setLearnEnabled(true);
        }

        // Calls refresh on the candidate holder when one exists. With no holder the call does
        // nothing.
        @Override
        public final void clearAll() {
            CandidateHolder holder = MainAbilityServiceImpl.this.components.getCandidateHolder();
            if (holder == null) {
                return;
            }
            holder.refresh();
        }

        @Override
        public final void selectPackage(String chars) {
            MainAbilityServiceImpl.this.components.getCandidateService().setListener(chars, new StatusBroadcastRelay());
        }

        // Returns the engine's isEmpty result as is.
        @Override
        public final boolean hasPendingInput() {
            return MainAbilityServiceImpl.this.imeEngine.isEmpty();
        }

        // Same reporting shape as applyConfig, but through onSelected. With a repository,
        // loadList's callback broadcasts the loaded set; without one, every listener gets
        // onSelected(null) at once. The return after loadList stops the null broadcast from also
        // firing.
        @Override
        public final void refresh() {
            ItemRepository repository = MainAbilityServiceImpl.this.components.getItemRepository();
            if (repository != null) {
                repository.loadList(new SingleCallback() {

                    @Override
                    public final void onFinish(Object result) {
                        // As in applyConfig, loadList must pass a CandidateSet or null for this
                        // cast to hold.
                        CandidateSet candidateSet = (CandidateSet) result;
                        synchronized (MainAbilityServiceImpl.this.imeCallbacks) {
                            int count = MainAbilityServiceImpl.this.imeCallbacks.beginBroadcast();
                            for (int i = 0; i < count; i++) {
                                try {
                                    MainAbilityServiceImpl.this.imeCallbacks.getBroadcastItem(i).onSelected(candidateSet);
                                } catch (RemoteException e) {
                                }
                            }
                            MainAbilityServiceImpl.this.imeCallbacks.finishBroadcast();
                        }
                    }
                });
                return;
            }
            synchronized (MainAbilityServiceImpl.this.imeCallbacks) {
                int count = MainAbilityServiceImpl.this.imeCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        MainAbilityServiceImpl.this.imeCallbacks.getBroadcastItem(i).onSelected(null);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.imeCallbacks.finishBroadcast();
            }
        }

        // Returns the repository's reset result, or false with no repository. A false therefore
        // doesn't tell the caller which case occurred.
        @Override
        public final boolean reset() {
            ItemRepository repository = MainAbilityServiceImpl.this.components.getItemRepository();
            if (repository != null) {
                return repository.reset();
            }
            return false;
        }

        // Lazily wraps the phrase data callback in one RemoteCallbackAdapter and returns that
        // instance to every caller until release drops it.
        @Override
        public final RemoteSignForPaste getHost() {
            if (MainAbilityServiceImpl.this.modelApi == null) {
                MainAbilityServiceImpl.this.modelApi = new RemoteCallbackAdapter(MainAbilityServiceImpl.this.components.getPhraseDataCallback());
            }
            return MainAbilityServiceImpl.this.modelApi;
        }

        // Nulls the adapter's callback before dropping the reference, so a client still holding
        // the old binder has an adapter with a null callback. The next getHost builds a new one.
        // When no adapter exists this does nothing.
        @Override
        public final void release() {
            if (MainAbilityServiceImpl.this.modelApi != null) {
                RemoteCallbackAdapter remoteCallbackAdapter = MainAbilityServiceImpl.this.modelApi;
                remoteCallbackAdapter.callback = null;
                MainAbilityServiceImpl.this.modelApi = null;
            }
        }

        // Reloads settings from this service and re-initialises them. It
        // then reloads the service context unconditionally, re-pushes the same engine settings as
        // dropName, and sends "action_recover_all". It always returns true.
        @Override
        public final boolean recoverAllData() {
            AppComponents appComponents = MainAbilityServiceImpl.this.components;
            // reload is given the service itself as its context, where dropName passes
            // appComponents.context. No onReset step comes before it.
            appComponents.settings.reload(MainAbilityServiceImpl.this);
            appComponents.settings.onInit(appComponents.context);
            MainAbilityServiceImpl.this.components.getCandidateService().init();
            MainAbilityServiceImpl.this.imeEngine.setFuzzyRules(MainAbilityServiceImpl.this.settings.fuzzyRule);
            MainAbilityServiceImpl.this.imeEngine.onVisibilityChanged(MainAbilityServiceImpl.this.settings.gestureSetting);
            MainAbilityServiceImpl.this.imeEngine.setTraditional(MainAbilityServiceImpl.this.settings.traditionalChinese);
            MainAbilityServiceImpl.this.imeEngine.setShuangPinType(MainAbilityServiceImpl.this.settings.shuangpin);
            MainAbilityServiceImpl.this.imeEngine.setKeyCorrectionEnable(MainAbilityServiceImpl.this.settings.correction);
            MainAbilityServiceImpl.this.imeEngine.setMixEnglishInputEnable(MainAbilityServiceImpl.this.settings.mixInputEnable);
            MainAbilityServiceImpl.this.sendBroadcast(new Intent("action_recover_all"));
            return true;
        }

        @Override
        public final void clear() {
        }

        // The settings app has deleted a skin's folder: the candidate service reloads its skin, and a
        // current skin that is gone falls back to the default one.
        @Override
        public final void uninstallSkin(String skinPath) {
            MainAbilityServiceImpl.this.components.getCandidateService().init();
        }
    };
    /**
     * Cached adapter written by getHost and release. Null means the next getHost builds a new one.
     */
    private RemoteCallbackAdapter modelApi;
    /**
     * Cached PageStub that only getController and restart read or write, both under the stub's
     * monitor.
     */
    private PageStub profileApi;
    /**
     * Relay that pause registers with the content manager. It is created on the first pause and
     * kept for the rest of the service's life.
     */
    private EmojiUpdateListener sessionListener;
    /**
     * Feature preferences, copied from components.preferences in onCreate. The typed setters and
     * getters split keys between this store and settings.
     */
    private InnerPreferences featureSettings;
    /**
     * Main-looper handler created in onCreate. Within this class its only use is onDestroy
     * clearing every pending callback and message.
     */
    private Handler handler;
    /**
     * Engine proxy acquired from the registry and initialised in onCreate, and released in
     * onDestroy. Every engine call in the stub goes through it.
     */
    private InputEngineProxy imeEngine;
    /**
     * Registry object supplying settings, preferences, a context and the content, candidate and
     * repository services. The stub null-checks getItemRepository and getCandidateHolder results,
     * and also getContentManager in pause and getCandidateService in dropName.
     */
    private AppComponents components;
    /**
     * User settings, copied from components.settings in onCreate. dropName and recoverAllData read
     * it back after reloading so the engine gets the new values.
     */
    private UserSettings settings;

    /**
     * Every client receives the same stub whatever its Intent, so the cached PageStub, the adapter
     * and the callback lists are shared among all of them.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.stub;
    }

    /**
     * Order matters. components must be acquired before settings and featureSettings can be copied
     * from it, and initEngine runs once here. Android calls onCreate before onBind, so no binder
     * call reaches the stub before these fields are set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The casts require the registry to return these types for ids 19 and 17, and onDestroy
        // releases the same two ids.
        this.components = (AppComponents) AppServiceRegistry.acquireService(getApplicationContext(), 19);
        this.settings = this.components.settings;
        this.featureSettings = this.components.preferences;
        this.imeEngine = (InputEngineProxy) AppServiceRegistry.acquireService(getApplicationContext(), 17);
        this.imeEngine.initEngine();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Drops pending handler work, then kills all three callback lists, which unregisters every
     * listener so later broadcasts reach no one. It then releases the registry services in reverse
     * order of acquisition, 17 before 19.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        this.statusCallbacks.kill();
        this.imeCallbacks.kill();
        this.eventCallbacks.kill();
        AppServiceRegistry.releaseService(getApplicationContext(), 17);
        AppServiceRegistry.releaseService(getApplicationContext(), 19);
    }

    /**
     * Adapts the in-process EmojiUpdateListener interface to the remote EmojiListener clients.
     * Each of the four callbacks repeats the same broadcast over eventCallbacks, holding the
     * list's monitor so two events cannot overlap their begin/finish pairs. The private
     * constructor leaves creation to the outer service, which does it in pause.
     */
    final class EventBroadcastRelay implements EmojiUpdateListener {
        private EventBroadcastRelay() {
        }

        @Override
        public final void onAdd(EmojiPack pack) {
            // beginBroadcast works on a snapshot of the registered listeners, so a client that
            // registers during this loop misses the current event and hears only later ones.
            synchronized (MainAbilityServiceImpl.this.eventCallbacks) {
                int count = MainAbilityServiceImpl.this.eventCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        // A RemoteException from one client is dropped so the others still receive
                        // the event.
                        MainAbilityServiceImpl.this.eventCallbacks.getBroadcastItem(i).onAdd(pack);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.eventCallbacks.finishBroadcast();
            }
        }

        @Override
        public final void onRemove(EmojiPack pack) {
            synchronized (MainAbilityServiceImpl.this.eventCallbacks) {
                int count = MainAbilityServiceImpl.this.eventCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        MainAbilityServiceImpl.this.eventCallbacks.getBroadcastItem(i).onRemove(pack);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.eventCallbacks.finishBroadcast();
            }
        }

        /**
         * Both arguments are forwarded unchanged; this class gives sessionGate no meaning of its
         * own.
         */
        @Override
        public final void onUpdate(String update, int sessionGate) {
            synchronized (MainAbilityServiceImpl.this.eventCallbacks) {
                int count = MainAbilityServiceImpl.this.eventCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        MainAbilityServiceImpl.this.eventCallbacks.getBroadcastItem(i).onUpdate(update, sessionGate);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.eventCallbacks.finishBroadcast();
            }
        }

        /**
         * Forwards a reset with no data. Listeners have to fetch whatever state they need
         * afterwards.
         */
        @Override
        public final void onReset() {
            synchronized (MainAbilityServiceImpl.this.eventCallbacks) {
                int count = MainAbilityServiceImpl.this.eventCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        MainAbilityServiceImpl.this.eventCallbacks.getBroadcastItem(i).onReset();
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.eventCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Adapts SettingsListener to the remote SkinOperationListener clients in statusCallbacks. A
     * new instance is made for every updateSetting, switchLayout and selectPackage call, but all
     * instances share the one list. A listener therefore cannot tell from the relay which request
     * a callback answers.
     */
    final class StatusBroadcastRelay implements SettingsListener {
        private StatusBroadcastRelay() {
        }

        @Override
        public final void onModeChanged(boolean isShow) {
            // Each of the four callbacks locks the shared statusCallbacks list. Reports from
            // several relays that arrive at once are delivered one after another, never
            // interleaved within a broadcast.
            synchronized (MainAbilityServiceImpl.this.statusCallbacks) {
                int oneCount = MainAbilityServiceImpl.this.statusCallbacks.beginBroadcast();
                for (int i = 0; i < oneCount; i++) {
                    try {
                        MainAbilityServiceImpl.this.statusCallbacks.getBroadcastItem(i).onModeChanged(isShow);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.statusCallbacks.finishBroadcast();
            }
        }

        @Override
        public final void onToggled(String opareRowCode, boolean isChecked) {
            synchronized (MainAbilityServiceImpl.this.statusCallbacks) {
                int oneCount = MainAbilityServiceImpl.this.statusCallbacks.beginBroadcast();
                for (int i = 0; i < oneCount; i++) {
                    try {
                        MainAbilityServiceImpl.this.statusCallbacks.getBroadcastItem(i).onToggled(opareRowCode, isChecked);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.statusCallbacks.finishBroadcast();
            }
        }

        /**
         * isSkip and fileLength are passed through unchanged. Only the service that produced them
         * gives them meaning.
         */
        @Override
        public final void onSkinChanged(boolean isSkip, int fileLength) {
            synchronized (MainAbilityServiceImpl.this.statusCallbacks) {
                int oneCount = MainAbilityServiceImpl.this.statusCallbacks.beginBroadcast();
                for (int i = 0; i < oneCount; i++) {
                    try {
                        MainAbilityServiceImpl.this.statusCallbacks.getBroadcastItem(i).onSkinChanged(isSkip, fileLength);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.statusCallbacks.finishBroadcast();
            }
        }

        /**
         * key, code and value reach every listener exactly as the candidate service reported them.
         */
        @Override
        public final void onItemUpdated(String key, int code, String value) {
            synchronized (MainAbilityServiceImpl.this.statusCallbacks) {
                int oneCount = MainAbilityServiceImpl.this.statusCallbacks.beginBroadcast();
                for (int i = 0; i < oneCount; i++) {
                    try {
                        MainAbilityServiceImpl.this.statusCallbacks.getBroadcastItem(i).onItemUpdated(key, code, value);
                    } catch (RemoteException e) {
                    }
                }
                MainAbilityServiceImpl.this.statusCallbacks.finishBroadcast();
            }
        }
    }
}
