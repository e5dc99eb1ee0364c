/*
 * Keeps internal input-method state in cached fields backed by the preferences file
 * "inner_preferences.xml", using the store and savePair helpers inherited from PrefsBase. onInit
 * loads the fields from their keys, with a default for each absent key, so callers read plain
 * fields and never touch storage. Most setters compare the new value with the cached field and
 * call savePair only when it differs, which keeps the field and its key in step. Per-mode keyboard
 * layouts live in four SparseIntArray maps, split by orientation and by normal versus URL input,
 * and each map is saved as one serialized string. onReset returns speech, class-dictionary, layout
 * and input-method state to defaults, and commitChangedSettings copies a fixed list of keys from a
 * SettingsStore into this store with a single apply.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import com.valsaro.common.cache.AsyncSharedPreferences;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;

/**
 * 保存一些内部的数据信息，如 userid
 */
public final class InnerPreferences extends PrefsBase {

	/**
	 * Key for lastNewFeatureVersion, used by onInit and setLastNewFeatureShowedVersion;
	 * commitChangedSettings copies the same literal key from the SettingsStore, so the two
	 * spellings must stay identical.
	 */
	private final String newFeatureKey = "setting_last_version_newfeature";

	/**
	 * Key for operationTime, shared by onInit and setOperationTime so both always use the same
	 * spelling.
	 */
	private final String operationTimeKey = "operation_time_key";

	/**
	 * Key for userDefinedThemeId; when it is absent, onInit falls back to the value "user-defined"
	 * rather than null.
	 */
	private final String userDefinedThemeIdKey = "user_defined_theme_id";

	private final String userDefinedThemeRealIdKey = "user_defined_theme_real_id";

	/**
	 * Keys for the stored absolute screen size, read into absScreenWidth and absScreenHeight by
	 * onInit and written by their setters.
	 */
	private static String absScreenWidthKey = "abs_screen_width";

	private static String absScreenHeightKey = "abs_screen_height";

	public InnerPreferences(Context app) {
		super(app);
	}

	/**
	 * Maps an input mode to a keyboard layout in landscape; setInputModeLayout writes it,
	 * getInputModeLayout reads it, and the whole map is saved as one string under
	 * "input_mode_layout_landcape".
	 */
	private SparseIntArray landscapeLayouts;
	/**
	 * Portrait counterpart of landscapeLayouts, saved under "input_mode_layout".
	 */
	private SparseIntArray layouts;
	int emoticonLastTabIndex;
	public boolean innerExpressionDelete;
	public boolean firstEnableSkinChange;// 用来标识是否是第一次开启自开换肤功能
	public boolean shareClicked;
	public boolean appRecommendClicked;
	public boolean skinChangeEnabled;
	public float musicKeyboardVolume;
	public float musicSkinVolume;
	public float defaultSkinVolume;
	public boolean chineseMethodMode;
	/**
	 * Two-entry array whose slots match the indexMethod and qwertyMethod parameters of
	 * setInputModeMethod; onInit, onReset and setInputModeMethod each make sure it has length 2
	 * before indexing it, and it is saved as "a,b".
	 */
	public int[] inputModeMethod;
	public boolean userClickedAppGame;
	public String emojiCurrentSelectId;
	public String currentExpressionId;
	public String currentEmojiGroup;
	public boolean expressionTip;
	public int lastSkinEnterLocation;
	public int currentEmojiClickType;
	public int recordPermissionDeniedTimes;
	public int externalStoragePermissionDeniedTimes;
	public int contactsPermissionDeniedTimes;
	public int phonePermissionDeniedTimes;
	public String lastOptimizeSpeechContactsUser;
	public int currentMusicType;
	public int currentLayoutType;
	public int currentLayoutId;
	public int userPhraseCurrentSel;
	public boolean firstInEmoji;

	public boolean tabAppLightFirstInstall;
	public int tabAppLightExpireDay;
	public boolean tabAppLight;
	public String tabAppLightToast;
	public String lastTabRequestTime;
	public long tabLightTime;
	private String deletePluginId;
	public boolean showDefaultCaidanSuperscriptGuide;
	public boolean showDefCaidanMaxRecordTimeGuide;
	public boolean showSureRecordAsCaidanGuide;
	public boolean showClearAdvertisementItem;
	public boolean showDefaultCaidanGestureTipGuide;
	public boolean showDefaultCaidanTryTipGuide;
	private boolean showSkinChangeGuide;// 是否显示换肤引导
	public boolean showSkinChangeEntranceGuide;// 是否显示换肤入口引导
	public float defaultCaidanVolume;
	public String classdictIdsSetting;
	public boolean offlineSpeechEnable;
	public int languageToastCount;

	public long lastSynContactTime;
	private long lastLocalSynContactTime;

	public long lastSynAitalkContactTime;

	public float upTrafficStatisticsTotal;

	public float downTrafficStatisticsTotal;
	public long usedTimeStatisticsTotal;
	public float lastTrafficStatistics;
	public float lastDownTrafficStatistics;
	public int lastUseTime;
	public String lastUseBeginTime;
	private long lastGetSkinChangeTime;

	public String lastBackupDictNetTime;
	public String backupSettingsNetTime;
	public long backupSettingsLocalTime;
	public long backupSettingsInterfaceTime;
	public long settingsUpdateTime;
	public boolean contactsImportDeleted;
	public boolean handwriteSettingDialogShown;
	/** 键盘手写插件点击记录 */
	public boolean keyHandwritePluginClickShowed;

	public int lastCheckNewVersionCode;
	public long lastCheckNewVersionTime;
	private long lastImeVersionDialogTime;
	private long lastImeInstallUpdateDialogTime;
	public boolean haveNewVersion;
	public String hotWordTimestamp;
	private int autoBackUpInterval;
	public int lastNewFeatureVersion;

	public boolean emoticonHasDeleteOperation;
	public boolean emoticonHasCommitOperation;
	public boolean emoticonHasUseCustomOperation;
	public boolean emoticonHasShowGuideView;
	private boolean emoticonHasBilibiliActived;
	private boolean skinForceUpdated;

	public long operationTime;
	public String operationTimeStamp;
	private String layoutId;

	public long lastOperationAdRequestTime;
	/**
	 * 上次广告请求时间
	 */
	public long lastAdRequestTime;
	/**
	 * 上次闪屏请求请求时间
	 */
	public long lastSplashRequestTime;

	public String lastSkinId;

	public String userDefinedThemeId;
	public String userDefinedThemeRealId;

	public boolean transparentWizard;

	public int pandaThemeDownloadLinkShowCount;
	public int goDesktopThemeDownloadLinkShowCount;

	private boolean pandaThemeDialogShow;
	private int currentSkinType;

	/**
	 * URL-input counterparts of the two layout maps, read through getUrlInputModeLayout and
	 * written through setInputModeUrlLayout.
	 */
	private SparseIntArray urlLandscapeLayouts;

	private SparseIntArray urlLayouts;

	/**
	 * Stays 0 until onInit loads a stored size or setAbsScreenWidth/setAbsScreenHeight records
	 * one.
	 */
	public int absScreenWidth = 0;
	public int absScreenHeight = 0;

	public boolean handwriteScreenKeyDialog;

	boolean hasInsertedDefaultSign;

	public int introducePhraseState;

	private boolean goldFullTipShow;

	/**
	 * Every key string read here must match the one the matching setter passes to savePair; if the
	 * two drift apart, saved values silently fall back to their defaults on the next load.
	 */
	@Override
	protected void onInit(Context application) {
		lastNewFeatureVersion = store.getInt(newFeatureKey, 0);

		languageToastCount = store.getInt("language_toast_count", 0);
		emojiCurrentSelectId = store.getString("emoji_current_select_id", null);
		expressionTip = store.getBoolean("expression_tip", false);
		lastSkinEnterLocation = store.getInt("last_skin_enter_location", -1);
		skinChangeEnabled = store.getBoolean("skin_change_is_enable", false);
		// The default is the current clock time, so when the key is missing the value is "now" at
		// load time rather than 0.
		lastGetSkinChangeTime = store.getLong("last_get_skinchange_time",
				System.currentTimeMillis());
		// Defaults to true, so a fresh install counts as the first enable until
		// setFirstEnableSkinChange(false) is stored.
		firstEnableSkinChange = store.getBoolean(
				"is_first_enable_skin_change", true);
		showSkinChangeGuide = store.getBoolean("is_show_skin_change_guide", true);
		userPhraseCurrentSel = store.getInt("user_phrase_current_sel", -1);

		handwriteScreenKeyDialog = store.getBoolean("handwrite_screen_key_dialog", false);
		lastSynContactTime = store.getLong("last_syn_contact_time", 0);
		lastLocalSynContactTime = store.getLong("last_local_syn_contact_time", 0);
		lastSynAitalkContactTime = store.getLong("last_syn_aitalk_contact_time", 0);
		lastCheckNewVersionCode = store.getInt("last_check_new_version_code", 0);
		lastCheckNewVersionTime = store.getLong("last_check_new_version_time", 0);
		lastImeVersionDialogTime = store.getLong("last_show_ime_version_dialog", 0);
		lastImeInstallUpdateDialogTime = store.getLong("last_show_ime_install_update_dialog", 0);
		haveNewVersion = store.getBoolean("is_have_new_version", false);
		hotWordTimestamp = store.getString("hotwordtimestamp", null);
		autoBackUpInterval = store.getInt("auto_back_up_interval", 0);
		upTrafficStatisticsTotal = store.getFloat("up_traffic_statistics_total_key", 0.0f);
		downTrafficStatisticsTotal = store.getFloat("down_traffic_statistics_total_key", 0.0f);
		lastTrafficStatistics = store.getFloat("last_traffic_statistics", 0.0f);
		lastDownTrafficStatistics = store.getFloat("last_down_traffic_statistics", 0.0f);
		lastUseTime = store.getInt("last_use_time", 0);
		usedTimeStatisticsTotal = store.getLong("used_time_statistics_total", 0);
		lastUseBeginTime = store.getString("last_use_begin_time", "");
		offlineSpeechEnable = store.getBoolean("offline_speech_enable", false);
		// The up/down traffic, use-time and offline-speech keys are read a second time here, and
		// the second reads assign the same keys to the same fields.
		upTrafficStatisticsTotal = store.getFloat("up_traffic_statistics_total_key", 0.0f);
		downTrafficStatisticsTotal = store.getFloat("down_traffic_statistics_total_key", 0.0f);
		lastTrafficStatistics = store.getFloat("last_traffic_statistics", 0.0f);
		lastDownTrafficStatistics = store.getFloat("last_down_traffic_statistics", 0.0f);
		lastUseTime = store.getInt("last_use_time", 0);
		usedTimeStatisticsTotal = store.getLong("used_time_statistics_total", 0);
		lastUseBeginTime = store.getString("last_use_begin_time", "");
		offlineSpeechEnable = store.getBoolean("offline_speech_enable", false);
		lastBackupDictNetTime = store.getString("last_backup_dict_net_time", "");

		backupSettingsNetTime = store.getString("last_backup_settings_net_time", "");
		backupSettingsLocalTime = store.getLong("last_backup_settings_local_time", 0);
		settingsUpdateTime = store.getLong("settings_update_key", 0);
		backupSettingsInterfaceTime = store.getLong("last_backup_settings_interface_time", 0);
		contactsImportDeleted = store.getBoolean("last_contacts_import_del", false);
		handwriteSettingDialogShown = store.getBoolean("handwrite_setting_key_dialog", false);

		// The layout id is read first because the type's default depends on it.
		currentLayoutId = store.getInt("current_layout_id", 0);
		// When no layout type is stored, id 2 gives default type 2 and any other id gives 0; for
		// example, a stored id of 2 with no type key yields type 2, and id 5 yields 0. A stored
		// type always wins over this default.
		int defaultLayoutType = currentLayoutId == 2 ? 2 : 0;
		currentLayoutType = store.getInt("current_layout_type", defaultLayoutType);
		emoticonHasBilibiliActived = store.getBoolean("emoticon_has_bilibili_actived", false);
		emoticonHasCommitOperation = store.getBoolean("emoticon_has_commit_operation", false);
		emoticonHasDeleteOperation = store.getBoolean("emoticon_has_delete_operation", false);
		emoticonHasShowGuideView = store.getBoolean("emoticon_has_show_guide_view", false);
		emoticonHasUseCustomOperation = store.getBoolean("emoticon_has_use_custom_operation",
				false);
		emoticonLastTabIndex = store.getInt("emoticon_last_tab_index", -1);
		firstInEmoji = store.getBoolean("first_in_emoji", true);

		operationTime = store.getLong(operationTimeKey, 0);
		operationTimeStamp = store.getString("operation_time_stamp_key", null);
		lastAdRequestTime = store.getLong("last_ad_request_time", 0);
		lastSplashRequestTime = store.getLong("last_splash_request_time", 0);
		lastSkinId = store.getString("last_skin_id", null);
		// An absent key yields the string "user-defined", so the field is non-null after load even
		// though the real-id field next to it may be null.
		userDefinedThemeId = store.getString(userDefinedThemeIdKey, "user-defined");
		userDefinedThemeRealId = store.getString(userDefinedThemeRealIdKey, null);
		shareClicked = store.getBoolean("share_clicked", false);
		appRecommendClicked = store.getBoolean("app_recommend_clicked", false);
		userClickedAppGame = store.getBoolean("user_click_app_game_key", false);

		keyHandwritePluginClickShowed = store.getBoolean("key_handwrite_plugin_click_showed", false);

		// Defaults to true when nothing has been stored.
		transparentWizard = store.getBoolean("is_transparent_wizard", true);
		pandaThemeDialogShow = store.getBoolean("panda_theme_dialog_show", false);
		pandaThemeDownloadLinkShowCount = store.getInt(
				"panda_theme_download_link_showcount", 0);
		goDesktopThemeDownloadLinkShowCount = store.getInt("go_desktop_theme_download_link_showcount", 0);
		// The default skin volume starts at 0f, while the music and keyboard volumes below start
		// at 0.5f.
		defaultSkinVolume = store.getFloat("default_skin_volume", 0f);
		musicSkinVolume = store.getFloat("music_skin_volume", 0.5f);
		musicKeyboardVolume = store.getFloat("music_keyboard_volume", 0.5f);
		currentMusicType = store.getInt("current_music_type", 0);

		currentSkinType = store.getInt("current_skin_type", 0);
		classdictIdsSetting = store.getString("classdict_ids_setting", null);
		layoutId = store.getString("layout_id", null);
		recordPermissionDeniedTimes = store.getInt("record_permission_denied_times", 0);
		externalStoragePermissionDeniedTimes = store.getInt(
				"external_storage_permission_denied_times", 0);
		contactsPermissionDeniedTimes = store.getInt("contacts_permission_denied_times", 0);
		phonePermissionDeniedTimes = store.getInt("phone_permission_denied_times", 0);
		absScreenWidth = store.getInt(absScreenWidthKey, 0);
		absScreenHeight = store.getInt(absScreenHeightKey, 0);
		lastOptimizeSpeechContactsUser = store.getString("last_optimize_speech_contacts_user",
				null);

		tabLightTime = store.getLong("tab_light_time", 0);
		lastTabRequestTime = store.getString("last_tab_request_time", null);
		tabAppLightToast = store.getString("tab_app_light_toast", null);
		tabAppLight = store.getBoolean("tab_app_light", false);
		tabAppLightExpireDay = store.getInt("tab_app_light_expire_day", 0);
		tabAppLightFirstInstall = store.getBoolean("tab_app_light_first_install", true);
		deletePluginId = store.getString("delete_plugin_id", null);
		// Some guide flags default to true and others to false, so a missing key does not mean the
		// same thing for every guide.
		showDefaultCaidanSuperscriptGuide = store.getBoolean("is_show_default_caidan_superscript_guide", true);
		showDefCaidanMaxRecordTimeGuide = store.getBoolean("is_show_defcaidan_max_reocrd_time_guide", false);
		showSureRecordAsCaidanGuide = store.getBoolean("is_show_sure_record_as_caidan_guide", false);
		showDefaultCaidanGestureTipGuide = store.getBoolean("is_show_default_caidan_gesture_tip_guide", false);
		showDefaultCaidanTryTipGuide = store.getBoolean("is_show_default_caidan_try_tip_guide", false);
		showSkinChangeEntranceGuide = store.getBoolean("is_show_skin_change_entrance_guide", true);
		defaultCaidanVolume = store.getFloat("default_caidan_volume", 0.5f);
		showClearAdvertisementItem = store.getBoolean("is_show_clear_advertisement_item", true);

		// The four layout maps are parsed from strings that the layout setters produce with
		// StringUtil.sparseIntArrayToString; both sides use StringUtil so the stored format stays
		// consistent.
		landscapeLayouts = StringUtil.parseSparseIntArray(store.getString(
				"input_mode_layout_landcape", null));
		layouts = StringUtil.parseSparseIntArray(store.getString("input_mode_layout", null));
		urlLandscapeLayouts = StringUtil.parseSparseIntArray(store.getString(
				"input_mode_url_layout_landcape", null));
		urlLayouts = StringUtil.parseSparseIntArray(store.getString("input_mode_url_layout",
				null));
		chineseMethodMode = store.getBoolean("is_chinese_method_mode", true);
		currentEmojiClickType = store.getInt("key_current_emoji_clicktype", 0);
		currentExpressionId = store.getString("key_current_expression_id", null);
		currentEmojiGroup = store.getString("key_current_emoji_group", null);
		innerExpressionDelete = store.getBoolean("key_innner_expression_delete", false);
		// Split on ',' to match the comma-joined string that setInputModeMethod saves.
		inputModeMethod = StringUtil.splitToInts(
				store.getString("input_mode_method", null), ',');
		// If the stored text parses to fewer than two ints, for example a single value {5}, the
		// array is replaced with {0, 1}, so later code can always index slots 0 and 1.
		if (inputModeMethod.length < 2) {
			inputModeMethod = new int[2];
			inputModeMethod[0] = 0;
			inputModeMethod[1] = 1;
		}
		goldFullTipShow = store.getBoolean("key_gold_full_tip_show", false);
		// The key literally reads "mHasInsertDefaultSign" and must match the one used in
		// setInsertDefaultSign.
		hasInsertedDefaultSign = store.getBoolean("mHasInsertDefaultSign", false);
		introducePhraseState = store.getInt("has_introduce_phrase", 0);
	}

	/**
	 * Restores defaults for a subset of the state; the fields not named here keep their current
	 * values.
	 */
	@Override
	protected void onReset(Context application) {
		// These go through the public setters, so a stored value that differs from the default is
		// also written back with savePair.
		setOfflineSpeechEnable(false);
		setClassdictIdsSetting(null);
		// The layout maps are replaced with empty maps, after which every getInputModeLayout and
		// getUrlInputModeLayout lookup returns -1 until a layout is set again.
		landscapeLayouts = new SparseIntArray();
		layouts = new SparseIntArray();
		urlLandscapeLayouts = new SparseIntArray();
		urlLayouts = new SparseIntArray();
		setChineseMethodMode(true);
		// inputModeMethod is null only if onInit has not run; this guard keeps the slot writes
		// below from throwing.
		if (inputModeMethod == null) {
			inputModeMethod = new int[2];
		}
		// Slot 0 becomes 0 and slot 1 becomes 1, the same pair onInit falls back to.
		inputModeMethod[0] = 0;
		inputModeMethod[1] = 1;
	}

	/**
	 * Copies a fixed list of keys from the given SettingsStore into this store through the shared
	 * editor and commits only when at least one copy reports a change.
	 */
	public void commitChangedSettings(SettingsStore settings) {
		boolean changed = false;
		// A single editor collects all the copies so they can be committed together by one apply
		// call.
		AsyncSharedPreferences.Editor editor = store.editor;
		// The |= operator is used instead of || so every copy runs even after an earlier one has
		// already set changed to true.
		changed |= copyString("setting_user_id", settings, editor);
		changed |= copyString("setting_user_account", settings, editor);
		changed |= copyString("terminal_login_sid", settings, editor);
		changed |= copyString("terminal_caller_jiami", settings, editor);
		changed |= copyLong("last_check_menu_time", settings, editor);
		changed |= copyLong("last_check_blc_time", settings, editor);
		changed |= copyLong("last_get_config_alarm_time", settings, editor);
		changed |= copyLong("last_get_config_time", settings, editor);
		changed |= copyLong("last_anon_login_time", settings, editor);
		changed |= copyLong("last_get_notify_time", settings, editor);
		changed |= copyLong("pic_last_clean_time", settings, editor);
		changed |= copyLong("permission_last_update_time", settings, editor);

		changed |= copyString("terminal_uid", settings, editor);
		changed |= copyBoolean("terminal_newuser", settings, editor);
		changed |= copyLong("terminal_first_install_time", settings, editor);
		changed |= copyLong("last_get_caller_time", settings, editor);
		changed |= copyLong("last_upload_time", settings, editor);
		// This is the same key as newFeatureKey, which onInit reads into lastNewFeatureVersion.
		changed |= copyInt("setting_last_version_newfeature",
				settings, editor);
		changed |= copyLong("last_wake_linxi_time", settings, editor);
		changed |= copyLong("last_get_logctrl_time", settings, editor);
		changed |= copyLong("hotword_notice_key", settings, editor);
		changed |= copyInt("key_notice_state", settings, editor);
		changed |= copyLong("key_notice_state_lasttime", settings, editor);
		changed |= copyString("sgimestate", settings, editor);
		changed |= copyString("bdimestate", settings, editor);
		changed |= copyString("lx_version", settings, editor);
		changed |= copyString("sg_version", settings, editor);
		changed |= copyString("bd_version", settings, editor);
		changed |= copyString("initial_downfrom", settings, editor);
		changed |= copyString("initial_version", settings, editor);
		changed |= copyLong("update_notification_time", settings, editor);
		changed |= copyLong("last_install_trigger_time", settings, editor);
		changed |= copyString("terminal_uuid", settings, editor);
		changed |= copyString("defaultcaidan_tip_shown", settings, editor);
		// If no copy reported a change, apply is skipped and nothing is committed.
		if (changed) {
			editor.apply();
		}
	}

	@Override
	protected String getPrefsName() {
		// File name that this subclass hands to PrefsBase for its backing store.
		return "inner_preferences.xml";
	}

	/**
	 * When the cached id is null, the value is written even if the new id is also null; otherwise
	 * equals decides, so a null argument over a non-null id is stored as a change.
	 */
	public void setEmojiCurrentSelectId(String emojiCurrentSelectId) {
		if (this.emojiCurrentSelectId == null
				|| !this.emojiCurrentSelectId.equals(emojiCurrentSelectId)) {
			this.emojiCurrentSelectId = emojiCurrentSelectId;
			savePair("emoji_current_select_id", this.emojiCurrentSelectId);
		}
	}

	/**
	 * Boolean setters like this one write only on an actual flip; calling twice with the same
	 * value costs one write.
	 */
	public void setExpressionTip(boolean expressionTip) {
		if (this.expressionTip != expressionTip) {
			this.expressionTip = expressionTip;
			savePair("expression_tip", expressionTip);
		}
	}

	public void setLastSkinEnterLocation(int lastSkinEnterLocation) {
		if (this.lastSkinEnterLocation != lastSkinEnterLocation) {
			this.lastSkinEnterLocation = lastSkinEnterLocation;
			savePair("last_skin_enter_location", lastSkinEnterLocation);
		}
	}

	public void setLanguageToastCount(int languageToastCount) {
		if (this.languageToastCount != languageToastCount) {
			this.languageToastCount = languageToastCount;
			savePair("language_toast_count", languageToastCount);
		}
	}

	public void setSkinChangeEnabled(boolean skinChangeEnabled) {
		if (this.skinChangeEnabled != skinChangeEnabled) {
			this.skinChangeEnabled = skinChangeEnabled;
			savePair("skin_change_is_enable", skinChangeEnabled);
		}
	}

	public void setFirstEnableSkinChange(boolean firstEnableSkinChange) {
		if (this.firstEnableSkinChange != firstEnableSkinChange) {
			this.firstEnableSkinChange = firstEnableSkinChange;
			savePair("is_first_enable_skin_change", this.firstEnableSkinChange);
		}
	}

	public void setUserPhraseCurrentSel(int userPhraseCurrentSel) {
		if (this.userPhraseCurrentSel != userPhraseCurrentSel) {
			this.userPhraseCurrentSel = userPhraseCurrentSel;
			savePair("user_phrase_current_sel", this.userPhraseCurrentSel);
		}
	}

	/**
	 * Takes no argument and only ever moves the flag from false to true; once stored as true,
	 * later calls do nothing.
	 */
	public void setHandwriteScreenKeyDialog() {
		if (!this.handwriteScreenKeyDialog) {
			this.handwriteScreenKeyDialog = true;
			savePair("handwrite_screen_key_dialog", handwriteScreenKeyDialog);
		}
	}

	public void setLastSynContactTime(long lastSynContactTime) {
		if (this.lastSynContactTime != lastSynContactTime) {
			this.lastSynContactTime = lastSynContactTime;
			savePair("last_syn_contact_time", lastSynContactTime);
		}
	}

	public void setLastLocalSynContactTime(long lastLocalSynContactTime) {
		if (this.lastLocalSynContactTime != lastLocalSynContactTime) {
			this.lastLocalSynContactTime = lastLocalSynContactTime;
			savePair("last_local_syn_contact_time", lastLocalSynContactTime);
		}
	}

	/**
	 * Unlike most setters here, this one writes on every call, even when the value is unchanged.
	 */
	public void setLastOptimizeSpeechContactsUser(String lastOptimizeSpeechContactsUser) {
		this.lastOptimizeSpeechContactsUser = lastOptimizeSpeechContactsUser;
		savePair("last_optimize_speech_contacts_user", lastOptimizeSpeechContactsUser);
	}

	public void setLastSynAitalkContactTime(long lastSynAitalkContactTime) {
		if (this.lastSynAitalkContactTime != lastSynAitalkContactTime) {
			this.lastSynAitalkContactTime = lastSynAitalkContactTime;
			savePair("last_syn_aitalk_contact_time", lastSynAitalkContactTime);
		}
	}

	public void setLastCheckNewVersionCode(int lastCheckNewVersionCode) {
		if (this.lastCheckNewVersionCode != lastCheckNewVersionCode) {
			this.lastCheckNewVersionCode = lastCheckNewVersionCode;
			savePair("last_check_new_version_code", lastCheckNewVersionCode);
		}
	}

	public void setLastCheckNewVersionTime(long lastCheckNewVersionTime) {
		if (this.lastCheckNewVersionTime != lastCheckNewVersionTime) {
			this.lastCheckNewVersionTime = lastCheckNewVersionTime;
			savePair("last_check_new_version_time", lastCheckNewVersionTime);
		}
	}

	public void setHaveNewVersion(boolean haveNewVersion) {
		if (this.haveNewVersion != haveNewVersion) {
			this.haveNewVersion = haveNewVersion;
			savePair("is_have_new_version", haveNewVersion);
		}
	}

	/**
	 * A null argument is always saved; a non-null one is saved only when it differs from the
	 * cached value, for example "123" followed by "123" writes once.
	 */
	public void setHotWordTimestamp(String hotWordTimestamp) {
		if ((hotWordTimestamp == null)
				|| !hotWordTimestamp.equals(this.hotWordTimestamp)) {
			this.hotWordTimestamp = hotWordTimestamp;
			savePair("hotwordtimestamp", hotWordTimestamp);
		}
	}

	public void setDownTrafficStatisticsTotal(float downTrafficStatisticsTotal) {
		// Float.compare is used instead of != because it treats NaN as equal to NaN and 0.0f as
		// different from -0.0f, so a NaN total does not cause a write on every call.
		if (Float.compare(this.downTrafficStatisticsTotal, downTrafficStatisticsTotal) != 0) {
			this.downTrafficStatisticsTotal = downTrafficStatisticsTotal;
			savePair("down_traffic_statistics_total_key", downTrafficStatisticsTotal);
		}
	}

	public void setUpTrafficStatisticsTotal(float upTrafficStatisticsTotal) {
		if (Float.compare(this.upTrafficStatisticsTotal, upTrafficStatisticsTotal) != 0) {
			this.upTrafficStatisticsTotal = upTrafficStatisticsTotal;
			savePair("up_traffic_statistics_total_key", upTrafficStatisticsTotal);
		}
	}

	/**
	 * Totals are plain values here; any adding up happens before the caller passes the new total
	 * in.
	 */
	public void setUsedTimeStatisticsTotal(long usedTimeStatisticsTotal) {
		if (this.usedTimeStatisticsTotal != usedTimeStatisticsTotal) {
			this.usedTimeStatisticsTotal = usedTimeStatisticsTotal;
			savePair("used_time_statistics_total", usedTimeStatisticsTotal);
		}
	}

	public void setLastTrafficStatistics(float lastTrafficStatistics) {
		if (Float.compare(this.lastTrafficStatistics, lastTrafficStatistics) != 0) {
			this.lastTrafficStatistics = lastTrafficStatistics;
			savePair("last_traffic_statistics", lastTrafficStatistics);
		}
	}

	public void setLastDownTrafficStatistics(float lastDownTrafficStatistics) {
		if (Float.compare(this.lastDownTrafficStatistics, lastDownTrafficStatistics) != 0) {
			this.lastDownTrafficStatistics = lastDownTrafficStatistics;
			savePair("last_down_traffic_statistics", lastDownTrafficStatistics);
		}
	}

	public void setLastUseTime(int lastUseTime) {
		if (this.lastUseTime != lastUseTime) {
			this.lastUseTime = lastUseTime;
			savePair("last_use_time", lastUseTime);
		}
	}

	public void setLastUseBeginTime(String lastUseBeginTime) {
		if (this.lastUseBeginTime != lastUseBeginTime) {
			this.lastUseBeginTime = lastUseBeginTime;
			savePair("last_use_begin_time", lastUseBeginTime);
		}
	}

	public void setOfflineSpeechEnable(boolean offlineSpeechEnable) {
		if (this.offlineSpeechEnable != offlineSpeechEnable) {
			this.offlineSpeechEnable = offlineSpeechEnable;
			savePair("offline_speech_enable", offlineSpeechEnable);
		}
	}

	public void setLastBackupDictNetTime(String lastBackupDictNetTime) {
		// The argument may be null, so the comparison goes through StringUtil.equalsNullSafe
		// instead of calling equals on the argument.
		if (!StringUtil.equalsNullSafe(this.lastBackupDictNetTime, lastBackupDictNetTime)) {
			this.lastBackupDictNetTime = lastBackupDictNetTime;
			savePair("last_backup_dict_net_time", lastBackupDictNetTime);
		}
	}

	public void setSettingsUpdateTime(long updateTime) {
		if (this.settingsUpdateTime != updateTime) {
			this.settingsUpdateTime = updateTime;
			savePair("settings_update_key", updateTime);
		}
	}

	public void setBackupSettingsInterfaceTime(long backupSettingsInterfaceTime) {
		if (this.backupSettingsInterfaceTime != backupSettingsInterfaceTime) {
			this.backupSettingsInterfaceTime = backupSettingsInterfaceTime;
			savePair("last_backup_settings_interface_time", backupSettingsInterfaceTime);
		}
	}

	public void setBackupSettingsNetTime(String backupSettingsNetTime) {
		if (!StringUtil.equalsNullSafe(this.backupSettingsNetTime, backupSettingsNetTime)) {
			this.backupSettingsNetTime = backupSettingsNetTime;
			savePair("last_backup_settings_net_time", backupSettingsNetTime);
		}
	}

	public void setBackupSettingsLocalTime(long backupSettingsLocalTime) {
		if (this.backupSettingsLocalTime != backupSettingsLocalTime) {
			this.backupSettingsLocalTime = backupSettingsLocalTime;
			savePair("last_backup_settings_local_time", backupSettingsLocalTime);
		}
	}

	public void setContactsImportDeleted(boolean contactsImportDeleted) {
		if (this.contactsImportDeleted != contactsImportDeleted) {
			this.contactsImportDeleted = contactsImportDeleted;
			savePair("last_contacts_import_del", contactsImportDeleted);
		}
	}

	public void setHandwriteSettingDialogShown(boolean handwriteSettingDialogShown) {
		if (this.handwriteSettingDialogShown != handwriteSettingDialogShown) {
			this.handwriteSettingDialogShown = handwriteSettingDialogShown;
			savePair("handwrite_setting_key_dialog", handwriteSettingDialogShown);
		}
	}

	/**
	 * Changing the layout id does not touch currentLayoutType; the id only picks the type's
	 * default in onInit when no type has been stored.
	 */
	public void setCurrentLayoutId(int currentLayoutId) {
		if (this.currentLayoutId != currentLayoutId) {
			this.currentLayoutId = currentLayoutId;
			savePair("current_layout_id", this.currentLayoutId);
		}
	}

	public void setCurrentLayoutType(int currentLayoutType) {
		if (this.currentLayoutType != currentLayoutType) {
			this.currentLayoutType = currentLayoutType;
			savePair("current_layout_type", this.currentLayoutType);
		}
	}

	/**
	 * The mark methods are one-way latches: each sets its flag to true at most once and never
	 * clears it.
	 */
	public void markEmoticonDeleteOperation() {
		if (!this.emoticonHasDeleteOperation) {
			this.emoticonHasDeleteOperation = true;
			savePair("emoticon_has_delete_operation", true);
		}
	}

	public void markEmoticonCommitOperation() {
		if (!this.emoticonHasCommitOperation) {
			this.emoticonHasCommitOperation = true;
			savePair("emoticon_has_commit_operation", true);
		}
	}

	public void markEmoticonCustomOperation() {
		if (!this.emoticonHasUseCustomOperation) {
			this.emoticonHasUseCustomOperation = true;
			savePair("emoticon_has_use_custom_operation", true);
		}
	}

	public void markEmoticonShowGuideView() {
		if (!this.emoticonHasShowGuideView) {
			this.emoticonHasShowGuideView = true;
			savePair("emoticon_has_show_guide_view", true);
		}
	}

	public void setEmoticonLastTabIndex(int emoticonLastTabIndex) {
		if (this.emoticonLastTabIndex != emoticonLastTabIndex) {
			this.emoticonLastTabIndex = emoticonLastTabIndex;
			savePair("emoticon_last_tab_index", this.emoticonLastTabIndex);
		}
	}

	/**
	 * The reverse of the mark latches: it only moves firstInEmoji from true to false, which onInit
	 * loads with a default of true.
	 */
	public void clearFirstInEmoji() {
		if (this.firstInEmoji) {
			this.firstInEmoji = false;
			savePair("first_in_emoji", this.firstInEmoji);
		}
	}

	/**
	 * Latch that records the flag under "key_is_enabled_skin_forece_updated"; the key spelling
	 * must be reused exactly by any reader.
	 */
	public void markSkinForceUpdated() {
		if (!this.skinForceUpdated) {
			this.skinForceUpdated = true;
			savePair("key_is_enabled_skin_forece_updated", this.skinForceUpdated);
		}
	}

	public void setLastNewFeatureShowedVersion(int version) {
		// The log line is written on every call, including calls that do not change the stored
		// version.
		if (DebugLog.isEnabled()) {
			DebugLog.debug("newfeatur", "setLastNewFeatureShowedVersion" + version);
		}
		// For example, storing version 12 twice writes once; the value is also reachable through
		// the same key in commitChangedSettings.
		if (this.lastNewFeatureVersion != version) {
			this.lastNewFeatureVersion = version;
			savePair(newFeatureKey, this.lastNewFeatureVersion);
		}
	}

	public void setOperationTime(long operationTime) {
		if (this.operationTime != operationTime) {
			this.operationTime = operationTime;
			savePair(operationTimeKey, this.operationTime);
		}
	}

	/**
	 * A null cached timestamp always triggers a write; otherwise equals against the new value
	 * decides.
	 */
	public void setOperationTimeStamp(String time) {
		if ((this.operationTimeStamp == null) || !this.operationTimeStamp.equals(time)) {
			this.operationTimeStamp = time;
			savePair("operation_time_stamp_key", this.operationTimeStamp);
		}
	}

	public void setLastAdRequestTime(long time) {
		if (this.lastAdRequestTime != time) {
			this.lastAdRequestTime = time;
			savePair("last_ad_request_time", this.lastAdRequestTime);
		}
	}

	public void setLastOperationAdRequestTime(long time) {
		if (this.lastOperationAdRequestTime != time) {
			this.lastOperationAdRequestTime = time;
			savePair("last_operation_ad_req_time", this.lastOperationAdRequestTime);
		}
	}

	public void setLastSplashRequestTime(long time) {
		if (this.lastSplashRequestTime != time) {
			this.lastSplashRequestTime = time;
			savePair("last_splash_request_time", this.lastSplashRequestTime);
		}
	}

	/**
	 * Same null-then-equals check as the other string setters, so the first call after a null load
	 * always writes.
	 */
	public void setLastSkinId(String id) {
		if (this.lastSkinId == null || !this.lastSkinId.equals(id)) {
			this.lastSkinId = id;
			savePair("last_skin_id", this.lastSkinId);
		}
	}

	public void setUserDefinedThemeId(String userDefinedThemeId) {
		if (this.userDefinedThemeId == null
				|| !this.userDefinedThemeId.equals(userDefinedThemeId)) {
			this.userDefinedThemeId = userDefinedThemeId;
			savePair(userDefinedThemeIdKey, this.userDefinedThemeId);
		}
	}

	public void setUserDefinedThemeRealId(String userDefinedThemeRealId) {
		if (this.userDefinedThemeRealId == null
				|| !this.userDefinedThemeRealId.equals(userDefinedThemeRealId)) {
			this.userDefinedThemeRealId = userDefinedThemeRealId;
			// Saves under userDefinedThemeRealIdKey, which onInit also reads with a null default.
			savePair(this.userDefinedThemeRealIdKey, this.userDefinedThemeRealId);
		}
	}

	public void markShareClicked() {
		if (!this.shareClicked) {
			this.shareClicked = true;
			savePair("share_clicked", this.shareClicked);
		}
	}

	public void setTransparentWizard(boolean transparentWizard) {
		if (this.transparentWizard != transparentWizard) {
			this.transparentWizard = transparentWizard;
			savePair("is_transparent_wizard", this.transparentWizard);
		}
	}

	/**
	 * The count is stored as given; incrementing is left to the caller.
	 */
	public void setPandaThemeDownloadLinkShowCount(int count) {
		if (this.pandaThemeDownloadLinkShowCount != count) {
			this.pandaThemeDownloadLinkShowCount = count;
			savePair("panda_theme_download_link_showcount",
					this.pandaThemeDownloadLinkShowCount);
		}
	}

	public void setGoDesktopThemeDownloadLinkShowCount(int count) {
		if (this.goDesktopThemeDownloadLinkShowCount != count) {
			this.goDesktopThemeDownloadLinkShowCount = count;
			savePair("go_desktop_theme_download_link_showcount", this.goDesktopThemeDownloadLinkShowCount);
		}
	}

	public void setDefaultSkinVolume(float volume) {
		// Only equality matters here, so the order of the Float.compare arguments makes no
		// difference.
		if ((Float.compare(volume, this.defaultSkinVolume) != 0)) {
			this.defaultSkinVolume = volume;
			savePair("default_skin_volume", volume);
		}
	}

	public void setMusicSkinVolume(float volume) {
		if ((Float.compare(volume, this.musicSkinVolume) != 0)) {
			this.musicSkinVolume = volume;
			savePair("music_skin_volume", volume);
		}
	}

	public void setClassdictIdsSetting(String classdictIdsSetting) {
		if (this.classdictIdsSetting != classdictIdsSetting) {
			this.classdictIdsSetting = classdictIdsSetting;
			savePair("classdict_ids_setting", classdictIdsSetting);
		}
	}

	/**
	 * The denied-times counters only store what the caller passes; they do not count up on their
	 * own.
	 */
	public void setRecordPermissionDeniedTimes(int recordPermissionDeniedTimes) {
		if (this.recordPermissionDeniedTimes != recordPermissionDeniedTimes) {
			this.recordPermissionDeniedTimes = recordPermissionDeniedTimes;
			savePair("record_permission_denied_times", recordPermissionDeniedTimes);
		}
	}

	public void setExternalStoragePermissionDeniedTimes(
			int externalStoragePermissionDeniedTimes) {
		if (this.externalStoragePermissionDeniedTimes != externalStoragePermissionDeniedTimes) {
			this.externalStoragePermissionDeniedTimes = externalStoragePermissionDeniedTimes;
			savePair("external_storage_permission_denied_times",
					externalStoragePermissionDeniedTimes);
		}
	}

	public void setContactsPermissionDeniedTimes(int contactsPermissionDeniedTimes) {
		if (this.contactsPermissionDeniedTimes != contactsPermissionDeniedTimes) {
			this.contactsPermissionDeniedTimes = contactsPermissionDeniedTimes;
			savePair("contacts_permission_denied_times", contactsPermissionDeniedTimes);
		}
	}

	public void setPhonePermissionDeniedTimes(int phonePermissionDeniedTimes) {
		if (this.phonePermissionDeniedTimes != phonePermissionDeniedTimes) {
			this.phonePermissionDeniedTimes = phonePermissionDeniedTimes;
			savePair("phone_permission_denied_times", phonePermissionDeniedTimes);
		}
	}

	/**
	 * 设置当前输入模式
	 *
	 * @param inputMode   模式 数字键 or Qwerty
	 * @param inputScreen 横屏or竖屏
	 * @param layout      键盘布局
	 */
	public void setInputModeLayout(int inputMode, int layout, boolean inputScreen) {
		// inputScreen set to true selects the landscape map and key, the same mapping
		// getInputModeLayout uses for its landscape flag.
		SparseIntArray l;
		String key;
		if (inputScreen) {
			l = landscapeLayouts;
			key = "input_mode_layout_landcape";
		} else {
			l = layouts;
			key = "input_mode_layout";
		}

		// -1 serves as the "absent" value, so saving layout -1 for a mode that has no entry is a
		// no-op; for example, with mode 3 missing, setInputModeLayout(3, -1, false) writes
		// nothing.
		if (l.get(inputMode, -1) != layout) {
			l.put(inputMode, layout);
			// The whole map is re-serialized and saved, not just the changed entry, so onInit can
			// rebuild it from the single string.
			savePair(key, StringUtil.sparseIntArrayToString(l));
		}
	}

	public int getInputModeLayout(int inputMode, boolean landscape) {
		SparseIntArray modeLayouts = landscape ? landscapeLayouts : layouts;
		// Returns -1 when the mode has no stored layout, including after onReset has emptied the
		// maps.
		return modeLayouts.get(inputMode, -1);
	}

	public void setCurrentExpressionId(String currentExpressionId) {
		// A null or empty id is ignored, so this setter can change the current expression but
		// cannot clear it.
		if (!TextUtils.isEmpty(currentExpressionId)
				&& !currentExpressionId.equals(this.currentExpressionId)) {
			this.currentExpressionId = currentExpressionId;
			savePair("key_current_expression_id", this.currentExpressionId);
		}
	}

	public void setCurrentEmojiGroup(String currentEmojiGroup) {
		// Same rule as setCurrentExpressionId: empty input is dropped and only a different
		// non-empty group is saved.
		if (!TextUtils.isEmpty(currentEmojiGroup)
				&& !currentEmojiGroup.equals(this.currentEmojiGroup)) {
			this.currentEmojiGroup = currentEmojiGroup;
			savePair("key_current_emoji_group", this.currentEmojiGroup);
		}
	}

	public void setCurrentEmojiClickType(int currentEmojiClickType) {
		if (this.currentEmojiClickType != currentEmojiClickType) {
			this.currentEmojiClickType = currentEmojiClickType;
			savePair("key_current_emoji_clicktype", this.currentEmojiClickType);
		}
	}

	public void markInnerExpressionDelete() {
		if (!this.innerExpressionDelete) {
			this.innerExpressionDelete = true;
			savePair("key_innner_expression_delete", this.innerExpressionDelete);
		}
	}

	public void setTabAppLightFirstInstall(boolean tabAppLightFirstInstall) {
		if (this.tabAppLightFirstInstall != tabAppLightFirstInstall) {
			this.tabAppLightFirstInstall = tabAppLightFirstInstall;
			savePair("tab_app_light_first_install", tabAppLightFirstInstall);
		}
	}

	public void setTabAppLightExpireDay(int tabAppLightExpireDay) {
		if (this.tabAppLightExpireDay != tabAppLightExpireDay) {
			this.tabAppLightExpireDay = tabAppLightExpireDay;
			savePair("tab_app_light_expire_day", tabAppLightExpireDay);
		}
	}

	public void setTabAppLight(boolean tabAppLight) {
		if (this.tabAppLight != tabAppLight) {
			this.tabAppLight = tabAppLight;
			savePair("tab_app_light", tabAppLight);
		}
	}

	/**
	 * When the cached toast is null, the argument is written even if it is null too.
	 */
	public void setTabAppLightToast(String tabAppLightToast) {
		if (this.tabAppLightToast == null
				|| !this.tabAppLightToast.equals(tabAppLightToast)) {
			this.tabAppLightToast = tabAppLightToast;
			savePair("tab_app_light_toast", this.tabAppLightToast);
		}
	}

	public void setLastTabRequestTime(String time) {
		if (this.lastTabRequestTime == null || !this.lastTabRequestTime.equals(time)) {
			this.lastTabRequestTime = time;
			savePair("last_tab_request_time", this.lastTabRequestTime);
		}
	}

	public void setTabLightTime(long tabLightTime) {
		if (this.tabLightTime != tabLightTime) {
			this.tabLightTime = tabLightTime;
			savePair("tab_light_time", this.tabLightTime);
		}
	}

	/**
	 * Reads straight from the store on each call, with no cached field; the key is the prefix plus
	 * the title, so the title "abc" reads "logo_menu_common_click_keyabc", and a null title reads
	 * the prefix followed by "null".
	 */
	public boolean isLogoMenuCommonClicked(String title) {
		return store.getBoolean("logo_menu_common_click_key" + title, false);
	}

	/**
	 * The Caidan guide setters all follow the flip-then-save pattern, each under its own
	 * "is_show_..." key read in onInit.
	 */
	public void setShowDefaultCaidanSuperscriptGuide(boolean showDefaultCaidanSuperscriptGuide) {
		if (this.showDefaultCaidanSuperscriptGuide != showDefaultCaidanSuperscriptGuide) {
			this.showDefaultCaidanSuperscriptGuide = showDefaultCaidanSuperscriptGuide;
			savePair("is_show_default_caidan_superscript_guide",
					showDefaultCaidanSuperscriptGuide);
		}
	}

	public void setShowDefCaidanMaxRecordTimeGuide(boolean showDefCaidanMaxRecordTimeGuide) {
		if (this.showDefCaidanMaxRecordTimeGuide != showDefCaidanMaxRecordTimeGuide) {
			this.showDefCaidanMaxRecordTimeGuide = showDefCaidanMaxRecordTimeGuide;
			savePair("is_show_defcaidan_max_reocrd_time_guide",
					showDefCaidanMaxRecordTimeGuide);
		}
	}

	public void setShowSureRecordAsCaidanGuide(boolean showSureRecordAsCaidanGuide) {
		if (this.showSureRecordAsCaidanGuide != showSureRecordAsCaidanGuide) {
			this.showSureRecordAsCaidanGuide = showSureRecordAsCaidanGuide;
			savePair("is_show_sure_record_as_caidan_guide", showSureRecordAsCaidanGuide);
		}
	}

	public void setShowDefaultCaidanTryTipGuide(boolean showDefaultCaidanTryTipGuide) {
		if (this.showDefaultCaidanTryTipGuide != showDefaultCaidanTryTipGuide) {
			this.showDefaultCaidanTryTipGuide = showDefaultCaidanTryTipGuide;
			savePair("is_show_default_caidan_try_tip_guide", showDefaultCaidanTryTipGuide);
		}
	}

	public void setShowDefaultCaidanGestureTipGuide(boolean showDefaultCaidanGestureTipGuide) {
		if (this.showDefaultCaidanGestureTipGuide != showDefaultCaidanGestureTipGuide) {
			this.showDefaultCaidanGestureTipGuide = showDefaultCaidanGestureTipGuide;
			savePair("is_show_default_caidan_gesture_tip_guide",
					showDefaultCaidanGestureTipGuide);
		}
	}

	public void setShowSkinChangeEntranceGuide(boolean showSkinChangeEntranceGuide) {
		if (this.showSkinChangeEntranceGuide != showSkinChangeEntranceGuide) {
			this.showSkinChangeEntranceGuide = showSkinChangeEntranceGuide;
			savePair("is_show_skin_change_entrance_guide", showSkinChangeEntranceGuide);
		}
	}

	public void setDefaultCaidanVolume(float defaultCaidanVolume) {
		if (Float.compare(this.defaultCaidanVolume, defaultCaidanVolume) != 0) {
			this.defaultCaidanVolume = defaultCaidanVolume;
			savePair("default_caidan_volume", defaultCaidanVolume);
		}
	}

	public void setShowClearAdvertisementItem(boolean showClearAdvertisementItem) {
		if (this.showClearAdvertisementItem != showClearAdvertisementItem) {
			this.showClearAdvertisementItem = showClearAdvertisementItem;
			savePair("is_show_clear_advertisement_item", showClearAdvertisementItem);
		}
	}

	/**
	 * onReset calls this with true, so switching away from the default is undone there and saved.
	 */
	public void setChineseMethodMode(boolean chineseMethodMode){
		if(this.chineseMethodMode != chineseMethodMode){
			this.chineseMethodMode = chineseMethodMode;
			savePair("is_chinese_method_mode", chineseMethodMode);
		}
	}

	/**
	 * The two values are kept in inputModeMethod and saved as one comma-joined string that onInit
	 * splits back into two ints.
	 */
	public void setInputModeMethod(int indexMethod, int qwertyMethod){
		// Returns early when both slots already hold the requested values, so no write happens.
		if((inputModeMethod != null)
				&& (inputModeMethod[0] == indexMethod)
				&&(inputModeMethod[1] == qwertyMethod)){
			return;
		}else{
			// inputModeMethod can be null only before onInit; creating it here keeps the slot
			// writes from throwing.
			if(inputModeMethod == null){
				inputModeMethod = new int[2];
			}
			inputModeMethod[0] = indexMethod;
			inputModeMethod[1] = qwertyMethod;
			// The saved string is built from a separate two-int copy; for example, (2, 5) is saved
			// as "2,5".
			int[] values = new int[2];
			values[0] = indexMethod;
			values[1] = qwertyMethod;
			// 以逗号分隔保存
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 2; i++) {
				if (i > 0) {
					builder.append(',');
				}
				builder.append(values[i]);
			}
			savePair("input_mode_method", builder.toString());
		}
	}


	public void setAbsScreenWidth(int absScreenWidth) {
		if (this.absScreenWidth != absScreenWidth) {
			this.absScreenWidth = absScreenWidth;
			savePair(absScreenWidthKey, absScreenWidth);
		}
	}

	public void setAbsScreenHeight(int absScreenHeight) {
		if (this.absScreenHeight != absScreenHeight) {
			this.absScreenHeight = absScreenHeight;
			savePair(absScreenHeightKey, absScreenHeight);
		}
	}

	/**
	 * URL counterpart of getInputModeLayout, also returning -1 for a mode with no entry.
	 */
	public int getUrlInputModeLayout(int inputMode, boolean landscape) {
		SparseIntArray modeLayouts = landscape ? urlLandscapeLayouts : urlLayouts;
		return modeLayouts.get(inputMode, -1);
	}

	/**
	 * 设置当前输入模式
	 *
	 * @param inputMode   模式 数字键 or Qwerty
	 * @param inputScreen 横屏or竖屏
	 * @param layout      键盘布局
	 */
	public void setInputModeUrlLayout(int inputMode, int layout, boolean inputScreen) {
		// Same flow as setInputModeLayout, but on the URL maps and their "input_mode_url_layout"
		// keys, so normal and URL layouts for the same mode never overwrite each other.
		SparseIntArray l;
		String key;
		if (inputScreen) {
			l = urlLandscapeLayouts;
			key = "input_mode_url_layout_landcape";
		} else {
			l = urlLayouts;
			key = "input_mode_url_layout";
		}
		// Uses the same -1 absent value, so storing -1 for a missing mode writes nothing.
		if (l.get(inputMode, -1) != layout) {
			l.put(inputMode, layout);
			savePair(key, StringUtil.sparseIntArrayToString(l));
		}
	}

	/**
	 * One-way latch: it sets the flag true once and saves it under the key onInit reads.
	 */
	public void setInsertDefaultSign() {
		if (!this.hasInsertedDefaultSign) {
			this.hasInsertedDefaultSign = true;
			savePair("mHasInsertDefaultSign", this.hasInsertedDefaultSign);
		}
	}

	/**
	 * Stores any int state as given and writes only when it differs from the cached value loaded
	 * from "has_introduce_phrase" with default 0.
	 */
	public void setIntroducePhraseState(int introducePhraseState) {
		if (this.introducePhraseState != introducePhraseState) {
			this.introducePhraseState = introducePhraseState;
			savePair("has_introduce_phrase", this.introducePhraseState);
		}
	}

}
