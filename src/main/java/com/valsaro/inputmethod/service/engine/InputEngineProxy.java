/*
 * Forwards each engine call from the input method to one decoder engine held in a static field.
 * The engine is created as a DecoderFacade on the first initEngine call and then shared by every
 * instance of this proxy. onInit must run before initEngine, because initEngine needs the stored
 * context. initEngine must run before any forwarding method, because those methods use engine
 * without a null check. initEngine also installs a DictResourceProvider as the engine's callback.
 * The engine then pulls dictionary streams, file paths, setting flags and the text before the
 * cursor through it, and that text comes from the view registered with setInputView.
 */
package com.valsaro.inputmethod.service.engine;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.decoder.api.DecodeSession;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.decoder.callback.CandidatePageInfoGetter;
import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ContextService;
import com.valsaro.inputx.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * IME引擎代理类。
 */
public final class InputEngineProxy extends ContextService implements DecodeSession {

	/**
	 * Acquired in initEngine; its settings and preferences objects become the config and options
	 * read by DictResourceProvider.
	 */
	private AppComponents settings;
	/**
	 * Read only by isPinyinCloudEnabled; while it is null, cloud pinyin is reported as disabled.
	 */
	public AssistClient externalService;
	Context context;

	@Override
	public void onInit(Context context) {
		// Stores the application context rather than the one passed in, so the service never holds
		// a shorter-lived context; every resource, asset and file lookup below goes through this
		// field.
		this.context = context.getApplicationContext();
	}

	/** 引擎接口代理 */
	static DecodeSession engine;
	/** 输入视图的监听者 */
	WeakReference<ImeContext> listenerRef;
	/** 字典是否已经初始化 */
	static volatile boolean dictInitialized = false;

	/** 同步初始化引擎 */
	public void initEngine() {
		// Fetched again on every call, so calling initEngine a second time picks up the registry's
		// current AppComponents and installs a fresh provider even though the engine is reused.
		settings = (AppComponents) AppServiceRegistry.acquireService(context, 19);
		// Because engine is static, it is built once per process; later initEngine calls only
		// replace its callback.
		if (engine == null) {
			engine = new DecoderFacade(context);
		}
		// The provider keeps references to the settings and preferences objects and reads their
		// fields on each getter call, so changes made to those same objects are seen without
		// calling initEngine again.
		engine.setListener(new DictResourceProvider(settings.settings, settings.preferences));
	}

	// ////////////////////////////////////////////////////
	// -------- -------- Engine Methods -------- --------//
	// ////////////////////////////////////////////////////
	@Override
	public void reset() {
		// This and each forwarding method below dereference the static engine directly, so calling
		// any of them before initEngine throws NullPointerException.
		engine.reset();
	}

	@Override
	public void cancelCloudRequest() {
		engine.cancelCloudRequest();
	}

	@Override
	public void chooseCandidateWord(int id) {
		engine.chooseCandidateWord(id);
	}

	@Override
	public void chooseCombinationWord(int factor) {
		engine.chooseCombinationWord(factor);
	}

	@Override
	public void clear() {
		engine.clear();
	}

	@Override
	public void commitFixedText() {
		engine.commitFixedText();
	}

	@Override
	public void delete(int mode) {
		engine.delete(mode);
	}

    @Override
    public boolean deleteUserAssociate(String word) {
        return engine.deleteUserAssociate(word);
    }

	@Override
	public void filter(int winId) {
		engine.filter(winId);
	}

    @Override
    public void focusCandidateWord(int id) {
        engine.focusCandidateWord(id);
    }

    @Override
    public void initKeyboardLayout(int style, int focusX, int focusY, int width, int height, int gridWidth, int gridHeight, int haloHeight) {
        engine.initKeyboardLayout(style, focusX, focusY, width, height, gridWidth, gridHeight, haloHeight);
    }

	@Override
	public void inputKeyCode(int code) {
		engine.inputKeyCode(code);
	}

	@Override
	public void inputPoint(int xPos, int yPos, int time) {
		engine.inputPoint(xPos, yPos, time);
	}

	@Override
	public void inputSpell(char spell, int winIndex, int dFlag) {
		engine.inputSpell(spell, winIndex, dFlag);
	}

	@Override
	public void inputText(String text, int mode, int recordMode) {
		engine.inputText(text, mode, recordMode);
	}

	@Override
	public void onLayoutChanged(int layoutIndex, int w, int h, int xGap) {
		engine.onLayoutChanged(layoutIndex, w, h, xGap);
	}

	@Override
	public void onModeChanged(int mode) {
		engine.onModeChanged(mode);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		engine.onVisibilityChanged(visible);
	}

	@Override
	public void refreshResult() {
		engine.refreshResult();
	}

	@Override
	public void resetChoice() {
		engine.resetChoice();
	}

	@Override
	public void retryPinyinCloud() {
		engine.retryPinyinCloud();
	}

	@Override
	public void setCallback(ResultCallback callback) {
		engine.setCallback(callback);
	}

	@Override
	public void setCandidatePageInfoGetter(CandidatePageInfoGetter candidatePageInfoGetter) {
		engine.setCandidatePageInfoGetter(candidatePageInfoGetter);
	}

	@Override
	public void setCandidateWords(List<? extends Candidate> words, int winId) {
		engine.setCandidateWords(words, winId);
	}

	@Override
	public void setEnglishUpperCase(boolean isUpper) {
		engine.setEnglishUpperCase(isUpper);
	}

	@Override
	public void setFuzzyRules(int fuzzyRule) {
		engine.setFuzzyRules(fuzzyRule);
	}

	@Override
	public void setInputMode(int mode) {
		engine.setInputMode(mode);
	}

    @Override
    public void setKeyCorrectionEnable(boolean checked) {
        engine.setKeyCorrectionEnable(checked);
    }

	@Override
	public void setLearnEnabled(boolean enabled) {
		engine.setLearnEnabled(enabled);
	}

	@Override
	public void setListener(DecodeCallback listener) {
		engine.setListener(listener);
	}

	@Override
	public void setMixEnglishInputEnable(boolean enabled) {
		engine.setMixEnglishInputEnable(enabled);
	}

	@Override
	public void setShuangPinType(int type) {
		engine.setShuangPinType(type);
	}

	@Override
	public void setTraditional(boolean traditionalChinese) {
		engine.setTraditional(traditionalChinese);
	}

	@Override
	public void startRecognition() {
		engine.startRecognition();
	}

	@Override
	public void stopRecognition() {
		engine.stopRecognition();
	}

	@Override
	public boolean isSupportedMode(int mode) {
		return engine.isSupportedMode(mode);
	}

	@Override
	public boolean isValidWord(String word) {
		return engine.isValidWord(word);
	}

	@Override
	public boolean isLoaded() {
		return engine.isLoaded();
	}

	@Override
	public boolean isReady() {
		return engine.isReady();
	}

	@Override
	public boolean hasWord(String word, int fuzzyRules) {
		return engine.hasWord(word, fuzzyRules);
	}

    @Override
    public boolean isCompleteWord(String word, int fuzzyRules) {
        return engine.isCompleteWord(word, fuzzyRules);
    }

    /**
     * The view is held weakly so this long-lived service does not keep it alive. Passing null
     * drops the reference, after which getTextBeforeCursor returns null.
     */
    public void setInputView(ImeContext listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        } else if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    @Override
    public boolean isEmpty() {
        return engine.isEmpty();
    }

    @Override
    public void onRefresh() {
        engine.onRefresh();
    }

    @Override
    public void clearCache() {
        engine.clearCache();
    }

    @Override
    public int getWordScore(String word, int fuzzy) {
        return engine.getWordScore(word, fuzzy);
    }

    @Override
    public int matchChars(char[] tone, boolean capital, boolean shuangpin) {
        return engine.matchChars(tone, capital, shuangpin);
    }

    @Override
    public boolean matchSequence(char[] tone, int limit) {
        return engine.matchSequence(tone, limit);
    }

    @Override
    public boolean matchSpell(char[] spell, boolean shuangpin) {
        return engine.matchSpell(spell, shuangpin);
    }

    @Override
    public Collection<WordCandidate> getAllWords() {
        return engine.getAllWords();
    }

    @Override
    public WordCandidate searchAssociate(String previousChar, boolean examList) {
        return engine.searchAssociate(previousChar, examList);
    }

    @Override
    public WordCandidate searchWord(String word, boolean exact) {
        return engine.searchWord(word, exact);
    }

    @Override
    public DecoderResult getResults() {
        return engine.getResults();
    }

	/**
	 * Provide dictionary {@link InputStream}s and user config flags for the
	 * decoding service.
	 */
    final class DictResourceProvider implements DecodeCallback {
		private UserSettings config;
		private InnerPreferences options;

		public DictResourceProvider(UserSettings config, InnerPreferences options) {
			this.config = config;
			this.options = options;
		}

		/**
		 * Tries the lookup up to three times and stops at the first non-null stream. The check
		 * retry++ < 3 passes for retry values 0, 1 and 2. If all three attempts fail, the result
		 * is null.
		 */
		@Override
		public InputStream openResource(DataSourceType type) {
			InputStream is = null;
			int retry = 0;
			while (is == null && retry++ < 3) {
				is = openResourceStream(type);
			}
			return is;
		}

		@Override
		public InputStream openClassDict(String filename) {
			InputStream is = null;
			int retry = 0;
			while (is == null && retry++ < 3) {
				// An IOException from the asset manager counts as a failed attempt; after three
				// failures the caller receives null instead of an exception.
				try {
					is = context.getAssets().open(filename);
				} catch (IOException e) {
					is = null;
				}
			}
			return is;
		}

		@Override
		public boolean getLayoutParam() {
			return config.gestureSetting;
		}
		@Override
		public int getHcrMode() {
			return config.inputType;
		}
		@Override
		public boolean isUserWordLearnDisabled() {
			// No setting turns learning off; learning follows setLearnEnabled on the engine.
			return false;
		}
		@Override
		public boolean isKeyboardPointInput() {
			return config.swype;
		}
		@Override
		public boolean isPinyinHintEnabled() {
			return config.handwritePronunciationTips;
		}
		@Override
		public boolean isSpaceChooseAssociate() {
			return config.spaceSelectCandidate;
		}
		@Override
		public int getUpdateDelay() {
			return config.writeDelayed;
		}
		@Override
		public int getShuangPinType() {
			return config.shuangpin;
		}
		@Override
		public boolean isKeyCorrectionEnabled() {
			// Returns false when the provider was built without a settings object.
			if (config != null) {
				return config.correction;
			}
			return false;
		}

		@Override
		public boolean isTraditional() {
			return config.traditionalChinese;
		}

        @Override
        public boolean isPinyinCloudEnabled() {
            // Cloud pinyin counts as enabled only when an external service is attached and it
            // reports a non-zero value for this config key.
            return externalService != null && externalService.getIntConfig("110053") != 0;
        }

        @Override
        public boolean isSingleCodeLearnEnabled() {
			return config.memorySingleWord;
		}
		@Override
		public boolean isPredictEnabled() {
			return config.showSuggestions;
		}
		@Override
		public int getFuzzyRules() {
			return config.fuzzyRule;
		}

		/**
		 * Maps a data source type to its stream. eEnglishMap and ePinyinMap both open the same
		 * py_map resource. Any type not listed falls out of the switch and returns null. A missing
		 * resource is caught and also yields null, which lets openResource try again.
		 */
		private InputStream openResourceStream(DataSourceType dataSourceType) {
			try {
				switch (dataSourceType) {
					case eEnglishMap:
						return context.getResources().openRawResource(R.raw.py_map);
					case ePinyinMap:
						return context.getResources().openRawResource(R.raw.py_map);
					case eSymbols:
						return context.getResources().openRawResource(R.raw.key_sym);
					case eStrokeMap:
						return openStMapStream(context);
					case eEmojiAss:
						return InputEngineProxy.this.context.getResources().openRawResource(R.raw.uass_emoji);
					case eInternalCustomPhrase:
						return context.getResources().openRawResource(R.raw.cphrase_default);
					case eInnerUserWord:
						return context.getResources().openRawResource(R.raw.inner_userword);
				}
			} catch (Resources.NotFoundException e) {
				// Ignore file-not-found exception and return null safely.
			}
			return null;
		}

		/**
		 * First looks up a raw resource named st_map by name at run time; getIdentifier returns 0
		 * when no such resource exists. In that case it falls back to st_map.jet in the app's
		 * files directory. The getParent call followed by "/files" rebuilds that directory path.
		 * For example, a files dir of /data/x/files gives /data/x/files/st_map.jet.
		 */
		private InputStream openStMapStream(Context appContext) {
			int resId = appContext.getResources().getIdentifier("st_map", "raw", appContext.getPackageName());
			if (resId != 0) {
				return appContext.getResources().openRawResource(resId);
			}
			File file = new File(appContext.getFilesDir().getParent() + "/files/st_map.jet");
			// An unreadable or absent file, or an open that fails after the check, ends in null
			// rather than an exception.
			if (file.canRead()) {
				try {
					return new BufferedInputStream(new FileInputStream(file));
				} catch (FileNotFoundException e) {
				}
			}
			return null;
		}
        @Override
        public List<String> getClassDictNames() {
            // The setting holds dictionary ids joined by '|'. A null or empty setting yields null
            // rather than an empty list, so callers must handle null.
            String ids = options.classdictIdsSetting;
            if (TextUtils.isEmpty(ids)) {
                return null;
            }
            return Arrays.asList(StringUtil.splitEscaped(ids, '|'));
        }
        @Override
        public String getTextBeforeCursor() {
            // Yields null both when no view was registered and when the registered view has since
            // been garbage-collected; otherwise it asks the view for up to 8 characters before the
            // cursor.
            if (listenerRef == null) {
                return null;
            }
            ImeContext listener = listenerRef.get();
            if (listener == null) {
                return null;
            }
            return listener.getTextBeforeCursor(8);
        }
		@Override
		public String getString(int type) {
			// Maps a PathType constant to a location. User dictionary, hot dictionary, custom
			// phrase and user associate files live under internal storage. The smart directory and
			// crash log live on external storage. CONTACT_INFO instead returns the text of a
			// string resource. Any other type returns null.
			switch (type) {
			case PathType.SMART_DIR:
				return Environment.getExternalStorageDirectory() + File.separator + "MinebexIME" + File.separator + "Smart";
			case PathType.USER_DICT:
				return context.getFilesDir() + File.separator + "user_dict.dic";
			case PathType.CRASH_LOG:
				return Environment.getExternalStorageDirectory() + File.separator + "smart_crash.log";
            case PathType.HOT_DICT:
                return context.getFilesDir() + File.separator + "hot_dict.dic";
            case PathType.CUSTOM_PHRASE:
                return context.getFilesDir() + File.separator + "cphrase";
            case PathType.USER_ASSOCIATE:
                return context.getFilesDir() + File.separator + "userAss.bin";
            case PathType.CONTACT_INFO:
                return context.getString(R.string.word_predict_contact_info);
            }
			return null;
		}
		@Override
		public void onKeystokeInit(boolean enabled) {
			// Dictionary loading through MediaRetryHelper happens only when enabled is true.
			if (enabled) {
				MediaRetryHelper helper = new MediaRetryHelper(engine, context);
				// External storage may not be mounted yet, for example early after boot. In that
				// case the helper is marked for a later retry instead of relying only on the
				// immediate init.
				helper.pendingRetry = !StorageUtils.isExternalStorageMounted();
				if (helper.pendingRetry) {
					// 存储不可用时延迟重试，并等待存储挂载
					helper.handler = new MediaRetryHelper.RetryHandler(helper);
					// Schedules message 2 on the helper's handler ten seconds from now as a timed
					// retry, independent of the mount broadcast.
					helper.handler.sendEmptyMessageDelayed(2, 10000L);
					if (!helper.receiverRegistered) {
						helper.receiver = new MediaMountReceiver(helper);
						// MEDIA_MOUNTED broadcasts carry a file: data URI, and a filter with no
						// data scheme would not match them, so the file scheme is added.
						IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
						filter.addDataScheme("file");
						helper.context.registerReceiver(helper.receiver, filter);
						helper.receiverRegistered = true;
					}
				}
				// Runs whether or not storage was available; the scheduled message and the
				// receiver cover the unmounted case.
				helper.init();
			}
			// Set even when enabled is false. The field is volatile, so other threads that read it
			// see the update.
			dictInitialized = true;
		}
	}

}
