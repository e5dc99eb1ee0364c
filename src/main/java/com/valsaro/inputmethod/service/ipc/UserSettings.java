/*
 * Holds the user's input-method settings in memory, backed by a preferences store that PrefsBase
 * supplies as store. onInit reads each stored field with its default and derives writeThreshold
 * from writeSensitive and inputType from writePortRecomanner, neither of which is saved. onReset
 * puts most settings back to their defaults through the setters. Each setter writes the field and
 * saves it through savePair, most only when the value changes, so field and store stay in step as
 * long as callers use the setters. Theme transparency per theme id lives in a map and is saved as
 * one string holding at most the ten newest entries.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.valsaro.common.cache.AsyncSharedPreferences;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputx.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.StringTokenizer;

/**
 * 用户自定义设置
 *
 */
public final class UserSettings extends PrefsBase {

    /**
     * 模糊规则设置
     */
    public int fuzzyRule;

    /**
     * Maps the handwriting recommendation choice to an input type: 1 gives 8193, 2 gives 4096, and
     * any other value, including the default 0, gives 8195. onInit, onReset and
     * setWritePortRecomanner call it whenever writePortRecomanner is set, which keeps inputType in
     * step with it.
     */
    private static int toInputType(int candi) {
        switch (candi) {
            case 1:
                return 8193;
            case 2:
                return 4096;
            default:
                return 8195;
        }
    }

    /**
     * 云拼音选项。
     */
    public int pinyinCloudKey;

    /**
     * 上次记录的版本号。
     */
    public int lastVersion;
    public boolean traditionalChinese;
    public boolean showSuggestions;
    public boolean spaceSelectCandidate;
    public boolean correction;
    /**
     * Loaded with default true and changed only through setCorrectionFlag; onReset leaves it as it
     * is.
     */
    public boolean correctionFlag;

    /**
     * 混合输入是否开启
     */
    public boolean mixInputEnable;

    /**
     * 记忆单字
     */
    public boolean memorySingleWord;

    /**
     * 自动加空格
     */
    public boolean autoAddSpace;

    /**
     * 硬键盘输入英语
     */
    public boolean hardKeyboardEnglish;

    /**
     * 英语首字母大写
     */
    public boolean englishCapitalize;
    /**
     * Stored under setting_shuangpin; onInit and onReset both default it to 0.
     */
    public int shuangpin;

    public int inputDisplayStyle;

    /**
     * 点击音效音量
     */
    public int keyPressSound;

    /**
     * 按键震动持续时间
     */
    public int vibrateDuration;

    /**
     * Read last in onInit with default true; onReset does not touch it.
     */
    public boolean keyGoldSwitch;


    /**
     * 键盘高度修正比例
     */
    public int keyboardHeightRatio;
    /**
     * Landscape counterpart of keyboardHeightRatio, stored under its own key and defaulting to 0.
     */
    public int landKeyboardHeightRatio;

    /**
     * 全键盘模式。屏幕尺寸较小的一边不大于6时，默认为全键盘模式。
     */
    public boolean landKeyboardFull;

    /**
     * Defaults to the middle entry of candidate_text_size_entry_values, parsed as an int.
     */
    public int candidateTextSizeRatio;

    /**
     * 气球。
     */
    public boolean balloonEnable;

    /**
     * 夜间模式。
     */
    public boolean nightMode;

    /**
     * 手写映射设置。
     */
    public int handwriteKeyMapToInt;

    /**
     * 云手写设置。
     */
    public int handwriteCloudKey;

    /**
     * 手写发音提示设置。
     */
    public boolean handwritePronunciationTips;

    /**
     * 手写画笔颜色。
     */
    public int brushColor;

    /**
     * 手写画笔大小。
     */
    public int brushSize;

    /**
     * 手写识别敏锐程度。
     */
    public int writeSensitive;

    /**
     * 敏锐程度换算所用的基准尺寸。
     */
    private int baseWriteSize;

    /**
     * 由敏锐程度换算出的阈值。
     */
    public int writeThreshold;

    /**
     * Turns a sensitivity level into a size threshold from baseWriteSize: 0 gives 99999, 1 four
     * times the base, 2 twice, 4 half, 5 a quarter, and 3 or any other level the base itself.
     * Results of zero or less become 1, so with a base of 56 level 5 gives 14, but with a base of
     * 3 level 5 gives 3/4 = 0 and returns 1. baseWriteSize must be set first; onInit and onReset
     * load it just before calling this.
     */
    private int scaledWriteSize(int round) {
        int size;
        switch (round) {
            case 0: {
                size = 99999;
                break;
            }
            case 1: {
                size = baseWriteSize * 4;
                break;
            }
            case 2: {
                size = baseWriteSize * 2;
                break;
            }
            case 4: {
                size = baseWriteSize / 2;
                break;
            }
            case 5: {
                size = baseWriteSize / 4;
                break;
            }
            default: {
                size = baseWriteSize;
                break;
            }
        }
        return size <= 0 ? 1 : size;
    }

    /**
     * Stored under write_port_recomanner; inputType is derived from it through toInputType, and
     * setWritePortRecomanner updates both together.
     */
    public int writePortRecomanner;

    /**
     * 由 writePortRecomanner 换算出的值。
     */
    public int inputType;

    /**
     * 笔触效果。
     */
    private int brushEffect;

    /**
     * 手写延时时间。
     */
    public int writeDelayed;

    /**
     * 手势设置。
     */
    public boolean gestureSetting;

    /**
     * 语音输入语言。
     */
    public int speechLanguage;

    /**
     * 语音端点检测设置。
     */
    public float vadCheckSetting;

    /**
     * 自动忽略结尾句号。
     */
    public boolean ignorePeriod;

    /**
     * 个性化语音标志
     */
    public boolean personalizeVoice;

    public boolean acpVoice;

    /**
     * Defaults to -1 on load and on reset.
     */
    public int pVoiceSetting;

    /**
     * 热词通知提示标志。
     */
    public boolean hotwordNotification;

    /**
     * 检查新版本设置。
     */
    public int checkNewVersion;

    /**
     * 滑动输入开启
     */
    public boolean swype;

    /**
     * 显示AB数字切换按钮
     */
    private boolean showAbDigit;

    /**
     * 是否开启联想词上弹提示
     */
    public boolean associativeWordOpenUp;

    /**
     * 用户体验计划设置
     */
    public int userExperienceForPhone;

    /**
     * 英文词库是否开启
     */
    public boolean enDictOn;

    /**
     * 词库自动备份
     */
    public int dicAutoBackUpSelected;

    /**
     * 主题ID
     */
    public String themeId;

    /**
     * 用户自定义主题的真实ID
     */
    public String userDefinedThemeId;

    /**
     * 已删除的主题ID列表。
     */
    public String deletedThemeIds;

    /**
     * 主题透明度。
     */
    private HashMap<String, Entry> themeAlphaMap;

    /**
     * 是否正在编辑短语。
     */
    private boolean editAndSavePhrase;

    /**
     * Its setter saves on every call, even when the value is unchanged.
     */
    public boolean searchNotification;

    /**
     * 个性化语音设置。
     */
    public int persionalizeSpeech;

    /**
     * 语音自动优化联系人。
     */
    public boolean speechAutoOptimizeContacts;

    /**
     * 词语本是否显示全部词语。
     */
    public boolean userPhraseShowAll;
    /**
     * 用户自定义短语引导界面。
     */
    public int userPhraseSettingGuideShow;

    /**
     * 剪切板等相关
     */
    public boolean keyClipboardOpen;
    /**
     * Read with default true; onReset leaves this and the sign index below unchanged.
     */
    public boolean keySignPasteOpen;
    /**
     * Stored under key_moment_sign_index with default 0.
     */
    public int keyMomentSignIndex;

    /**
     * The listener goes to PrefsBase; store, used throughout, is inherited from that base class.
     */
    public UserSettings(Context context, AsyncSharedPreferences.Listener listener) {
        super(context, listener);
    }

    @Override
    protected String getPrefsName() {
        // Name of the preferences store PrefsBase is given for this class.
        return "preferences.xml";
    }

    @Override
    protected boolean shouldSkip(String key) {
        // Only theme_id, matched ignoring case, makes this return true; every other key gives
        // false, and PrefsBase decides what skipping means.
        if (key.equalsIgnoreCase("theme_id")) {
            return true;
        }
        return false;
    }

    @Override
    public void onInit(Context context) {
        // Read first because the englishCapitalize default below depends on it.
        lastVersion = store.getInt("setting_last_version", 0);
        fuzzyRule = store.getInt("setting_fuzzy_rule", 0);
        // Defaults to -2, the same value onReset writes back.
        pinyinCloudKey = store.getInt("pinyin_cloud_key", -2);
        traditionalChinese = store.getBoolean("setting_traditional_chinese", false);
        showSuggestions = store.getBoolean("setting_show_suggestions", true);
        spaceSelectCandidate = store.getBoolean("setting_space_select_candidate_enable", false);
        correction = store.getBoolean("setting_correction", false);
        correctionFlag = store.getBoolean("setting_correction_flag", true);
        mixInputEnable = store.getBoolean("setting_mix_input_enable", false);
        memorySingleWord = store.getBoolean("setting_memory_single_word_enable", true);
        autoAddSpace = store.getBoolean("setting_auto_add_space_enable", false);
        hardKeyboardEnglish = store.getBoolean("setting_hardkeyboard_english_input_enable", false);
        // The default is true only when the stored version lies in 1..1272: a fresh install (0)
        // gives false, 1200 gives true, 1300 gives false. It applies only while the key has never
        // been saved.
        englishCapitalize = store.getBoolean("setting_english_capitalize_enable", lastVersion > 0 && lastVersion <= 1272);
        shuangpin = store.getInt("setting_shuangpin", 0);
        double screenInches[] = DisplayUtils.getScreenInfo(context);
        // 屏幕尺寸较小的一边不大于6时，默认全键盘模式
        boolean fullSwitch = (Math.min(screenInches[0], screenInches[1]) > 6) ? false : true;
        // The screen-based default applies only when the key is absent; a 5.5 by 10 inch screen
        // gives a minimum of 5.5, not above 6, so full mode starts on.
        landKeyboardFull = store.getBoolean("setting_land_keyboard_full", fullSwitch);
        inputDisplayStyle = store.getInt("setting_input_display_style_key", 0);
        // Default is the first entry of the volume array parsed as an int; Integer.parseInt throws
        // NumberFormatException if that entry is not a number.
        keyPressSound = store.getInt("setting_key_press_sound", Integer.parseInt(context.getResources().getStringArray(R.array.sound_feedback_volume_entry_values)[0]));
        vibrateDuration = store.getInt("setting_vibrate_duration", Integer.parseInt(context.getResources().getStringArray(R.array.vibrate_duration_entry_values)[0]));

        String[] entryValues = context.getResources().getStringArray(R.array.candidate_text_size_entry_values);
        // entryValues.length / 2 picks the middle entry: 5 entries give index 2, and 4 entries
        // also give index 2.
        candidateTextSizeRatio = store.getInt("setting_candidate_text_size_ratio", Integer.parseInt(entryValues[entryValues.length / 2]));
        balloonEnable = store.getBoolean("setting_balloon_enable", false);
        nightMode = store.getBoolean("setting_night_mode", false);

        // The map is rebuilt from one stored string of pieces separated by ';', each in the
        // id,alpha,timestamp form that Entry.parse reads.
        themeAlphaMap = new HashMap<String, Entry>();
        String themeAlpha = store.getString("setting_keyborad_theme_alpha", null);
        if (!TextUtils.isEmpty(themeAlpha)) {
            // StringTokenizer skips empty pieces, so the trailing ';' that putThemeAlpha writes
            // yields no extra token.
            StringTokenizer tokenizer = new StringTokenizer(themeAlpha, ";", false);
            final int count = tokenizer.countTokens();
            for (int i = 0; i < count; ++i) {
                themeAlpha = tokenizer.nextToken();
                Entry entry = new Entry();
                // Pieces that fail to parse are dropped; if an id appears twice, the later piece
                // overwrites the earlier one in the map.
                if (entry.parse(themeAlpha)) {
                    themeAlphaMap.put(entry.key, entry);
                }
            }
        }

        handwriteKeyMapToInt = store.getInt("handwrite_setting_key_map_to_int", 1);
        // Defaults to -1 on load and on reset.
        handwriteCloudKey = store.getInt("handwrite_cloud_key", -1);
        handwritePronunciationTips = store.getBoolean("handwrite_pronunciation_tips", true);
        brushColor = store.getInt("brush_color", Color.RED);
        // The default is the DIP_6 dimension truncated to whole pixels.
        brushSize = store.getInt("brush_size", (int) context.getResources().getDimension(R.dimen.DIP_6));

        // 根据分辨率选择默认的手写识别敏锐程度。
        boolean hdResolution = DisplayUtils.isResolution640x960(context);
        // 3 unless the device matches the 640x960 check, which gets 2; either is only a default
        // for an unsaved key.
        int candi = (!hdResolution) ? 3 : 2;
        writeSensitive = store.getInt("write_sensitive", candi);
        // baseWriteSize comes from resources, not the store, and must be set before
        // scaledWriteSize runs on the next line.
        baseWriteSize = (int) context.getResources().getDimension(R.dimen.DIP_28);
        writeThreshold = scaledWriteSize(writeSensitive);
        writePortRecomanner = store.getInt("write_port_recomanner", 0);
        // inputType is never stored; it is rebuilt here from the loaded writePortRecomanner.
        inputType = toInputType(writePortRecomanner);
        brushEffect = store.getInt("brush_effect", 0);
        writeDelayed = store.getInt("write_delayed", 400);

        gestureSetting = store.getBoolean("gesture_setting", false);
        speechLanguage = store.getInt("speech_language_key", 0);
        // 语音听写识别相关
        vadCheckSetting = store.getFloat("vad_check_setting", 2.0f);
        ignorePeriod = store.getBoolean("ignore_period_setting", false);

        personalizeVoice = store.getBoolean("is_open_personalize_voice", false);
        acpVoice = store.getBoolean("is_open_acp_voice", false);
        pVoiceSetting = store.getInt("p_voice_setting", -1);

        hotwordNotification = store.getBoolean("setting_hotword_notification_enable", true);
        // Defaults to 3 on load and on reset.
        checkNewVersion = store.getInt("setting_check_new_version", 3);
        swype = store.getBoolean("setting_swype", false);

        //显示AB数字切换按钮
        showAbDigit = store.getBoolean("is_show_ab_digit", true);
        associativeWordOpenUp = store.getBoolean("is_show_associative_word_open_up", false);

        // -2 is the default for a key never saved, the same value onReset writes back.
        userExperienceForPhone = store.getInt("user_experence_for_phone", -2);
        // 英文词库是否开启
        enDictOn = store.getBoolean("en_dict_on", false);
        // 词库备份
        dicAutoBackUpSelected = store.getInt("dic_auto_back_up_selected", 1);
        // 主题
        themeId = store.getString("theme_id", null);
        userDefinedThemeId = store.getString("user_defined_theme_real_id", null);
        // Kept as the raw stored string; nothing in this class splits it.
        deletedThemeIds = store.getString("deleted_theme_ids", null);
        // 键盘高度修正比例
        keyboardHeightRatio = store.getInt("setting_keyboard_height_modify_ratio", -5);
        landKeyboardHeightRatio = store.getInt("setting_land_keyboard_height_modify_ratio", 0);
        // 是否正在编辑短语
        editAndSavePhrase = store.getBoolean("is_edit_and_save_phrase", false);
        // 是否显示搜索栏的通知启用/禁用搜索。
        searchNotification = store.getBoolean("setting_search_notification_enable", true);
        // 个性化语音设置。
        persionalizeSpeech = store.getInt("persionalize_speech_enable", -1);
        // 语音自动优化联系人。
        speechAutoOptimizeContacts = store.getBoolean("speech_auto_optimize_contacts", true);
        // 词语本。
        userPhraseShowAll = store.getBoolean("user_phrase_show_all", false);
        userPhraseSettingGuideShow = store.getInt("user_phrase_setting_guide_show", 0);

        // These options load with default true or 0, and onReset does not change them.
        keyClipboardOpen = store.getBoolean("key_clipboard_open", true);
        keySignPasteOpen = store.getBoolean("key_sign_paste_open", true);
        keyMomentSignIndex = store.getInt("key_moment_sign_index", 0);
        keyGoldSwitch = store.getBoolean("setting_key_gold_switch", true);
    }

    @Override
    public void onReset(Context context) {
        // Most setters save only when the value differs from the field, so a reset writes just the
        // settings that were changed. Theme ids, lastVersion, the landscape full-keyboard flag,
        // speechLanguage, correctionFlag, editAndSavePhrase and the clipboard and sign options are
        // not touched here.
        setFuzzyRule(0);
        setPinyinCloudKey(-2);
        setTraditionalChinese(false);
        setShowSuggestions(true);
        setSpaceSelectCandidate(false);
        setCorrection(true);
        setMixInputEnable(false);
        setMemorySingleWord(true);
        setAutoAddSpace(false);
        setHardKeyboardEnglish(false);
        // Uses the lastVersion already in memory, giving the same default onInit computes.
        setEnglishCapitalize(lastVersion > 0 && lastVersion <= 1272);
        setShuangpin(0);
        setInputDisplayStyle(0);
        setKeyPressSound(Integer.parseInt(context.getResources().getStringArray(R.array.sound_feedback_volume_entry_values)[0]));
        setVibrateDuration(Integer.parseInt(context.getResources().getStringArray(R.array.vibrate_duration_entry_values)[0]));

        String[] entryValues = context.getResources().getStringArray(R.array.candidate_text_size_entry_values);
        // Same middle-entry rule as onInit.
        setCandidateTextSizeRatio(Integer.parseInt(entryValues[entryValues.length / 2]));
        setBalloonEnable(false);
        setNightMode(false);

        // Only the in-memory map is emptied; the stored string stays until putThemeAlpha next
        // saves, and that save then holds only entries added after this point.
        themeAlphaMap = new HashMap<String, Entry>();

        setHandwriteKeyMapToInt(1);
        setHandwriteCloudKey(-1);
        setHandwritePronunciationTips(true);
        setBrushColor(Color.RED);
        setBrushSize((int) context.getResources().getDimension(R.dimen.DIP_6));

        // 根据分辨率选择默认的手写识别敏锐程度。
        boolean hdResolution = DisplayUtils.isResolution640x960(context);
        int candi = (!hdResolution) ? 3 : 2;
        setWriteSensitive(candi);
        // setWriteSensitive does nothing when the level is unchanged, so baseWriteSize is reloaded
        // and the threshold recomputed here unconditionally, keeping them in step either way.
        baseWriteSize = (int) context.getResources().getDimension(R.dimen.DIP_28);
        writeThreshold = scaledWriteSize(writeSensitive);
        setWritePortRecomanner(0);
        // Recomputed for the same reason: setWritePortRecomanner does nothing when the value is
        // already 0.
        inputType = toInputType(writePortRecomanner);
        // brushEffect, swype and showAbDigit have no setters, so each is compared and saved inline
        // the same way a setter would.
        if (brushEffect != 0) {
            this.brushEffect = 0;
            this.savePair("brush_effect", Integer.valueOf(0));
        }
        setWriteDelayed(400);
        setGestureSetting(false);
        // 语音听写识别相关
        setVadCheckSetting(2.0f);
        setIgnorePeriod(false);
        setPersonalizeVoice(false);
        setAcpVoice(false);
        setPVoiceSetting(-1);
        setHotwordNotification(true);
        setCheckNewVersion(3);

        if (swype) {
            swype = false;
            this.savePair("setting_swype", false);
        }

        // Restored to true, the value onInit uses for an unsaved key.
        if (!showAbDigit) {
            showAbDigit = true;
            this.savePair("is_show_ab_digit", true);
        }

        setAssociativeWordOpenUp(false);
        setUserExperienceForPhone(-2);

        setEnDictOn(false);
        setDicAutoBackUpSelected(1);
        // Re-reads the stored value rather than clearing it, so the deleted-theme list survives a
        // reset.
        deletedThemeIds = store.getString("deleted_theme_ids", null);
        setKeyboardHeightRatio(0);
        setLandKeyboardHeightRatio(0);
        setSearchNotification(true);
    }

    /**
     * Updates or creates the entry for themeId, stamps it with the current time, then rewrites the
     * whole stored string. With more than 10 entries, a PriorityQueue ordered by Entry.compareTo
     * yields the newest first, so only the 10 newest are written; with 11 themes the oldest is
     * left out of the string but stays in the map until the next onInit. themeId must not contain
     * ',' or ';', since those are the separators parsing splits on.
     */
    public void putThemeAlpha(String themeId, int themeAlphaValue) {
        Entry entry = themeAlphaMap.get(themeId);
        if (entry == null) {
            entry = new Entry(themeId, themeAlphaValue);
        } else {
            entry.value = themeAlphaValue;
        }
        // Refreshing the timestamp on every update keeps a recently changed theme among the newest
        // ten.
        entry.timestamp = System.currentTimeMillis();
        themeAlphaMap.put(themeId, entry);
        // 只保留最新的10条记录。
        StringBuilder builder = new StringBuilder();
        if (themeAlphaMap.size() > 10) {
            PriorityQueue<Entry> heap = new PriorityQueue<Entry>(themeAlphaMap.values());
            for (int i = 0; i < 10; ++i) {
                entry = heap.poll();
                if (entry == null) {
                    break;
                }
                entry.appendTo(builder);
                builder.append(";");
            }
        } else {
            // With 10 or fewer entries all are written, in HashMap iteration order rather than by
            // time.
            Collection<Entry> values = themeAlphaMap.values();
            for (Entry e : values) {
                e.appendTo(builder);
                builder.append(";");
            }
        }
        // Each entry is written as id,alpha,timestamp followed by ';', e.g. "t1,80,1700;".
        savePair("setting_keyborad_theme_alpha", builder.toString());
    }

    public int getThemeAlpha(String themeId) {
        Entry entry = themeAlphaMap.get(themeId);
        // -1 means no alpha is held for that theme.
        return entry != null ? entry.value : -1;
    }

    /**
     * One theme's alpha with the time it was last set; compareTo orders newer entries first, which
     * the size limit in putThemeAlpha relies on.
     */
    final class Entry implements Comparable {
        private String key;
        private int value;
        private long timestamp;

        public void appendTo(StringBuilder builder) {
            builder.append(key).append(",").append(value).append(",").append(timestamp);
        }

        Entry() {
        }

        public Entry(String key, int value) {
            this.key = key;
            this.value = value;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Reads id,alpha,timestamp from one piece of the stored string. Fewer than three tokens,
         * or a number that fails to parse, returns false and leaves the fields untouched, since
         * they are assigned only after all three succeed. Tokens past the third are ignored, and
         * StringTokenizer skips empty ones, so "t1,,80,1700" parses like "t1,80,1700".
         */
        public boolean parse(String pair) {
            if (TextUtils.isEmpty(pair)) {
                return false;
            }
            StringTokenizer tokenizer = new StringTokenizer(pair, ",", false);
            final int count = tokenizer.countTokens();
            if (count >= 3) {
                String k;
                int v;
                long t;
                try {
                    k = tokenizer.nextToken();
                    v = Integer.parseInt(tokenizer.nextToken());
                    t = Long.parseLong(tokenizer.nextToken());
                } catch (Exception e) {
                    return false;
                }
                this.key = k;
                this.value = v;
                this.timestamp = t;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int compareTo(Object another) {
            Entry e = (Entry) another;
            // Returns 1 when this entry is older, so in a PriorityQueue the entry with the largest
            // timestamp sits at the head.
            return timestamp < e.timestamp ? 1 : (timestamp > e.timestamp ? -1 : 0);
        }
    }

    /**
     * Like most setters below, it saves only when the value changes, so repeated calls with the
     * same value leave the store alone.
     */
    public void setAcpVoice(boolean acpVoice) {
        if (this.acpVoice != acpVoice) {
            this.acpVoice = acpVoice;
            this.savePair("is_open_acp_voice", acpVoice);
        }
    }

    public void setAutoAddSpace(boolean canAutoAddSpace) {
        if (this.autoAddSpace != canAutoAddSpace) {
            this.autoAddSpace = canAutoAddSpace;
            this.savePair("setting_auto_add_space_enable", canAutoAddSpace);
        }
    }

    public void setBalloonEnable(boolean balloonEnable) {
        if (this.balloonEnable != balloonEnable) {
            this.balloonEnable = balloonEnable;
            this.savePair("setting_balloon_enable", balloonEnable);
        }
    }

    public void setBrushColor(int brushColor) {
        if (this.brushColor != brushColor) {
            this.brushColor = brushColor;
            this.savePair("brush_color", brushColor);
        }
    }

    public void setBrushSize(int brushSize) {
        if (this.brushSize != brushSize) {
            this.brushSize = brushSize;
            this.savePair("brush_size", brushSize);
        }
    }

    public void setCandidateTextSizeRatio(int candidateTextSizeRatio) {
        if (this.candidateTextSizeRatio != candidateTextSizeRatio) {
            this.candidateTextSizeRatio = candidateTextSizeRatio;
            this.savePair("setting_candidate_text_size_ratio", candidateTextSizeRatio);
        }
    }

    public void setCheckNewVersion(int checkNewVersion) {
        if (this.checkNewVersion != checkNewVersion) {
            this.checkNewVersion = checkNewVersion;
            this.savePair("setting_check_new_version", checkNewVersion);
        }
    }

    public void setCorrection(boolean correction) {
        if (this.correction != correction) {
            this.correction = correction;
            this.savePair("setting_correction", correction);
        }
    }

    public void setCorrectionFlag(boolean correctionFlag) {
        if (this.correctionFlag != correctionFlag) {
            this.correctionFlag = correctionFlag;
            this.savePair("setting_correction_flag", correctionFlag);
        }
    }

    public void setEnDictOn(boolean enDictOn) {
        if (this.enDictOn != enDictOn) {
            this.enDictOn = enDictOn;
            this.savePair("en_dict_on", enDictOn);
        }
    }

    public void setEnglishCapitalize(boolean englishCapitalize) {
        if (this.englishCapitalize != englishCapitalize) {
            this.englishCapitalize = englishCapitalize;
            this.savePair("setting_english_capitalize_enable", englishCapitalize);
        }
    }

    public void setFuzzyRule(int fuzzyRule) {
        if (this.fuzzyRule != fuzzyRule) {
            this.fuzzyRule = fuzzyRule;
            this.savePair("setting_fuzzy_rule", fuzzyRule);
        }
    }

    public void setGestureSetting(boolean gestureSetting) {
        if (this.gestureSetting != gestureSetting) {
            this.gestureSetting = gestureSetting;
            this.savePair("gesture_setting", gestureSetting);
        }
    }

    public void setHandwritePronunciationTips(boolean handwritePronunciationTips) {
        if (this.handwritePronunciationTips != handwritePronunciationTips) {
            this.handwritePronunciationTips = handwritePronunciationTips;
            this.savePair("handwrite_pronunciation_tips", handwritePronunciationTips);
        }
    }

    public void setHandwriteCloudKey(int handwriteCloudKey) {
        if (this.handwriteCloudKey != handwriteCloudKey) {
            this.handwriteCloudKey = handwriteCloudKey;
            this.savePair("handwrite_cloud_key", handwriteCloudKey);
        }
    }

    public void setHandwriteKeyMapToInt(int handwriteKeyMapToInt) {
        if (this.handwriteKeyMapToInt != handwriteKeyMapToInt) {
            this.handwriteKeyMapToInt = handwriteKeyMapToInt;
            this.savePair("handwrite_setting_key_map_to_int", handwriteKeyMapToInt);
        }
    }

    public void setHardKeyboardEnglish(boolean hardKeyboardEnglish) {
        if (this.hardKeyboardEnglish != hardKeyboardEnglish) {
            this.hardKeyboardEnglish = hardKeyboardEnglish;
            this.savePair("setting_hardkeyboard_english_input_enable", hardKeyboardEnglish);
        }
    }

    public void setHotwordNotification(boolean hotwordNotification) {
        if (this.hotwordNotification != hotwordNotification) {
            this.hotwordNotification = hotwordNotification;
            this.savePair("setting_hotword_notification_enable", hotwordNotification);
        }
    }

    public void setIgnorePeriod(boolean ignorePeriod) {
        if (this.ignorePeriod != ignorePeriod) {
            this.ignorePeriod = ignorePeriod;
            this.savePair("ignore_period_setting", ignorePeriod);
        }
    }

    public void setInputDisplayStyle(int inputDisplayStyle) {
        if (this.inputDisplayStyle != inputDisplayStyle) {
            this.inputDisplayStyle = inputDisplayStyle;
            this.savePair("setting_input_display_style_key", inputDisplayStyle);
        }
    }

    public void setKeyboardHeightRatio(int keyboardHeightRatio) {
        if (this.keyboardHeightRatio != keyboardHeightRatio) {
            this.keyboardHeightRatio = keyboardHeightRatio;
            this.savePair("setting_keyboard_height_modify_ratio", keyboardHeightRatio);
        }
    }

    public void setLandKeyboardHeightRatio(int landKeyboardHeightRatio) {
        if (this.landKeyboardHeightRatio != landKeyboardHeightRatio) {
            this.landKeyboardHeightRatio = landKeyboardHeightRatio;
            this.savePair("setting_land_keyboard_height_modify_ratio", landKeyboardHeightRatio);
        }
    }

    /**
     * lastVersion feeds the englishCapitalize default, which in onInit applies only while that key
     * is unsaved.
     */
    public void setLastVersion(int lastVersion) {
        if (this.lastVersion != lastVersion) {
            this.lastVersion = lastVersion;
            this.savePair("setting_last_version", lastVersion);
        }
    }

    public void setLandKeyboardFull(boolean landKeyboardFull) {
        if (this.landKeyboardFull != landKeyboardFull) {
            this.landKeyboardFull = landKeyboardFull;
            this.savePair("setting_land_keyboard_full", landKeyboardFull);
        }
    }

    public void setKeyPressSound(int keyPressSound) {
        if (this.keyPressSound != keyPressSound) {
            this.keyPressSound = keyPressSound;
            this.savePair("setting_key_press_sound", keyPressSound);
        }
    }

    public void setMemorySingleWord(boolean memorySingleWord) {
        if (this.memorySingleWord != memorySingleWord) {
            this.memorySingleWord = memorySingleWord;
            this.savePair("setting_memory_single_word_enable", memorySingleWord);
        }
    }

    public void setMixInputEnable(boolean mixInputEnable) {
        if (this.mixInputEnable != mixInputEnable) {
            this.mixInputEnable = mixInputEnable;
            this.savePair("setting_mix_input_enable", mixInputEnable);
        }
    }

    public void setNightMode(boolean nightMode) {
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            this.savePair("setting_night_mode", nightMode);
        }
    }

    public void setPersonalizeVoice(boolean personalizeVoice) {
        if (this.personalizeVoice != personalizeVoice) {
            this.personalizeVoice = personalizeVoice;
            this.savePair("is_open_personalize_voice", personalizeVoice);
        }
    }

    public void setPinyinCloudKey(int pinyinCloudKey) {
        if (this.pinyinCloudKey != pinyinCloudKey) {
            this.pinyinCloudKey = pinyinCloudKey;
            this.savePair("pinyin_cloud_key", pinyinCloudKey);
        }
    }

    public void addListener(AsyncSharedPreferences.Listener listener) {
        store.addListener(listener);
    }

    /**
     * Removes only the first registered listener that is the same object, not merely an equal one,
     * while holding the store's monitor as it walks prefs.listeners. A null listener, or a null or
     * empty list, leaves everything unchanged.
     */
    public void removeListener(AsyncSharedPreferences.Listener listener) {
        AsyncSharedPreferences prefs = store;
        if (listener != null) {
            synchronized (prefs) {
                if (prefs.listeners != null && !prefs.listeners.isEmpty()) {
                    for (int i = 0; i < prefs.listeners.size(); i++) {
                        if (prefs.listeners.get(i) == listener) {
                            prefs.listeners.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 用户体验计划设置。
     */
    public void setUserExperienceForPhone(int userExperienceForPhone) {
        if (this.userExperienceForPhone != userExperienceForPhone) {
            this.userExperienceForPhone = userExperienceForPhone;
            this.savePair("user_experence_for_phone", userExperienceForPhone);
        }
    }

    public void setShowSuggestions(boolean showSuggestions) {
        if (this.showSuggestions != showSuggestions) {
            this.showSuggestions = showSuggestions;
            this.savePair("setting_show_suggestions", showSuggestions);
        }
    }

    public void setShuangpin(int shuangpin) {
        if (this.shuangpin != shuangpin) {
            this.shuangpin = shuangpin;
            this.savePair("setting_shuangpin", shuangpin);
        }
    }

    public void setSpaceSelectCandidate(boolean spaceSelectCandidate) {
        if (this.spaceSelectCandidate != spaceSelectCandidate) {
            this.spaceSelectCandidate = spaceSelectCandidate;
            this.savePair("setting_space_select_candidate_enable", spaceSelectCandidate);
        }
    }

    public void setSpeechLanguage(int speechLanguage) {
        if (this.speechLanguage != speechLanguage) {
            this.speechLanguage = speechLanguage;
            this.savePair("speech_language_key", speechLanguage);
        }
    }

    /**
     * A null id always passes the check and is saved again, even when the field is already null; a
     * non-null id is saved only when it differs.
     */
    public void setThemeId(String themeId) {
        if (themeId == null || !themeId.equals(this.themeId)) {
            this.themeId = themeId;
            this.savePair("theme_id", themeId);
        }
    }

    public void setTraditionalChinese(boolean traditionalChinese) {
        if (this.traditionalChinese != traditionalChinese) {
            this.traditionalChinese = traditionalChinese;
            this.savePair("setting_traditional_chinese", traditionalChinese);
        }
    }

    /**
     * Same null rule as setThemeId.
     */
    public void setUserDefinedThemeId(String userDefinedThemeId) {
        if ((userDefinedThemeId == null) || !userDefinedThemeId.equals(this.userDefinedThemeId)) {
            this.userDefinedThemeId = userDefinedThemeId;
            this.savePair("user_defined_theme_real_id", userDefinedThemeId);
        }
    }

    public void setDeletedThemeIds(String deletedThemeIds) {
        if (deletedThemeIds == null || !deletedThemeIds.equals(this.deletedThemeIds)) {
            this.deletedThemeIds = deletedThemeIds;
            this.savePair("deleted_theme_ids", deletedThemeIds);
        }
    }

    public void setUserPhraseShowAll(boolean userPhraseShowAll) {
        if (this.userPhraseShowAll != userPhraseShowAll) {
            this.userPhraseShowAll = userPhraseShowAll;
            this.savePair("user_phrase_show_all", userPhraseShowAll);
        }
    }

    public void setWriteDelayed(int writeDelayed) {
        if (this.writeDelayed != writeDelayed) {
            this.writeDelayed = writeDelayed;
            this.savePair("write_delayed", writeDelayed);
        }
    }

    public void setWritePortRecomanner(int writePortRecomanner) {
        if (this.writePortRecomanner != writePortRecomanner) {
            this.writePortRecomanner = writePortRecomanner;
            // Keeps inputType in step with the new choice; inputType itself is never saved.
            this.inputType = toInputType(writePortRecomanner);
            this.savePair("write_port_recomanner", writePortRecomanner);
        }
    }

    public void setWriteSensitive(int writeSensitive) {
        if (this.writeSensitive != writeSensitive) {
            this.writeSensitive = writeSensitive;
            // The threshold uses the current baseWriteSize; before onInit sets it, a base of 0
            // makes every level except 0 yield 1.
            this.writeThreshold = scaledWriteSize(writeSensitive);
            this.savePair("write_sensitive", writeSensitive);
        }
    }

    public void setDicAutoBackUpSelected(int dicAutoBackUpSelected) {
        if (this.dicAutoBackUpSelected != dicAutoBackUpSelected) {
            this.dicAutoBackUpSelected = dicAutoBackUpSelected;
            this.savePair("dic_auto_back_up_selected", dicAutoBackUpSelected);
        }
    }

    public void setVadCheckSetting(float vadCheckSetting) {
        // Float.compare treats two NaN values as equal and 0.0f and -0.0f as different, unlike ==.
        if (Float.compare(this.vadCheckSetting, vadCheckSetting) != 0) {
            this.vadCheckSetting = vadCheckSetting;
            this.savePair("vad_check_setting", vadCheckSetting);
        }
    }

    public void setVibrateDuration(int vibrateDuration) {
        if (this.vibrateDuration != vibrateDuration) {
            this.vibrateDuration = vibrateDuration;
            this.savePair("setting_vibrate_duration", vibrateDuration);
        }
    }

    /**
     * 联想词上弹提示设置。
     */
    public void setAssociativeWordOpenUp(boolean associativeWordOpenUp) {
        if (this.associativeWordOpenUp != associativeWordOpenUp) {
            this.associativeWordOpenUp = associativeWordOpenUp;
            this.savePair("is_show_associative_word_open_up", associativeWordOpenUp);
        }
    }

    /**
     * Saves on every call, without the change check most setters use.
     */
    public void setSearchNotification(boolean enable) {
        this.searchNotification = enable;
        this.savePair("setting_search_notification_enable", enable);
    }

    public void setPersionalizeSpeech(int enable) {
        if (this.persionalizeSpeech != enable) {
            this.persionalizeSpeech = enable;
            this.savePair("persionalize_speech_enable", enable);
        }
    }

    public void setSpeechAutoOptimizeContacts(boolean enable) {
        if (this.speechAutoOptimizeContacts != enable) {
            this.speechAutoOptimizeContacts = enable;
            this.savePair("speech_auto_optimize_contacts", enable);
        }
    }

    public void setKeyClipboardOpen(boolean keyClipboardOpen) {
        if (this.keyClipboardOpen != keyClipboardOpen) {
            this.keyClipboardOpen = keyClipboardOpen;
            this.savePair("key_clipboard_open", keyClipboardOpen);
        }
    }

    public void setUserPhraseSettingGuideShow(int userPhraseSettingGuideShow) {
        if (this.userPhraseSettingGuideShow != userPhraseSettingGuideShow) {
            this.userPhraseSettingGuideShow = userPhraseSettingGuideShow;
            this.savePair("user_phrase_setting_guide_show", userPhraseSettingGuideShow);
        }
    }

    public void setKeySignPasteOpen(boolean keySignPasteOpen) {
        if (this.keySignPasteOpen != keySignPasteOpen) {
            this.keySignPasteOpen = keySignPasteOpen;
            this.savePair("key_sign_paste_open", keySignPasteOpen);
        }
    }

    public void setKeyMomentSignIndex(int keyMomentSignIndex) {
        if (this.keyMomentSignIndex != keyMomentSignIndex) {
            this.keyMomentSignIndex = keyMomentSignIndex;
            this.savePair("key_moment_sign_index", keyMomentSignIndex);
        }
    }

    public void setKeyGoldSwitch(boolean keyGoldSwitch) {
        if (this.keyGoldSwitch != keyGoldSwitch) {
            this.keyGoldSwitch = keyGoldSwitch;
            this.savePair("setting_key_gold_switch", keyGoldSwitch);
        }
    }

    public void setPVoiceSetting(int pVoiceSetting) {
        if (this.pVoiceSetting != pVoiceSetting) {
            this.pVoiceSetting = pVoiceSetting;
            this.savePair("p_voice_setting", pVoiceSetting);
        }
    }
}
