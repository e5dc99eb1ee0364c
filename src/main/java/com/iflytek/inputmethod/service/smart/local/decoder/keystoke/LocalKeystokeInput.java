package com.iflytek.inputmethod.service.smart.local.decoder.keystoke;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.crypto.Md5Util;
import com.valsaro.common.util.device.MemoryInfo;
import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.service.core.StoragePaths;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.engine.config.DictPaths;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback.DataSourceType;
import com.valsaro.inputmethod.service.engine.hcr.CharBufferPool;
import com.valsaro.inputmethod.service.engine.hcr.HcrNativeBridge;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.listener.RecognizeCallback;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrSessionState;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrTextItem;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;
import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.service.engine.hcr.model.WordSegment;
import com.valsaro.inputmethod.service.decoder.result.StrokePoints;
import com.iflytek.inputmethod.service.smart.engine.LocalEngine;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class LocalKeystokeInput {
    class LoadFailureException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        private LoadFailureException() {
        }

        @Override
        public String getMessage() {
            String dataDir = FileUtil.getAppDataDir(mContext) + File.separator;
            String libPath = dataDir + "lib" + File.separator + "libbeibeiinput.so";
            File libFile = new File(libPath);
            long libSize = libFile.exists() ? libFile.length() : -1L;
            String appLibPath = dataDir + "app_lib" + File.separator + "libbeibeiinput.so";
            File appLibFile = new File(appLibPath);
            long appLibSize = appLibFile.exists() ? appLibFile.length() : -1L;
            return "keystokespacestatus:" + Integer.toString(LocalKeystokeInput.getAvailableSpace(false)) + ",load library:" + Long.toString(libSize) + ", app_lib size:" + appLibSize + ",mem left:" + MemoryInfo.getLeftRam(mContext) + "process mem:" + MemoryInfo.getProcessRam(mContext) + "total mem:" + MemoryInfo.getTotalRam();
        }

        @Override
        public void printStackTrace(PrintWriter printWriter) {
        }
    }

    class MockEngineException extends RuntimeException {
        private static final long serialVersionUID = 1;

        private MockEngineException() {
        }

        @Override
        public String getMessage() {
            return "keystokeinitstatus" + Integer.toString(mInitStep) + ",keystokespacestatus:" + Integer.toString(getAvailableSpace(false)) + ",mem left:" + MemoryInfo.getLeftRam(mContext) + "process mem:" + MemoryInfo.getProcessRam(mContext) + "total mem:" + MemoryInfo.getTotalRam() + ",loaddictStep:" + mLoadDictStep + ",engieninit:" + mEngineInit;
        }

        @Override
        public void printStackTrace(PrintWriter printWriter) {
        }
    }

    private static final int MAX_USER_WORD_OR_ASSO_LEN = 255;
    private static final int STEP_INIT_ENGINE = 4;
    private static final int STEP_LOAD_DICTS = 16;
    private static final int STEP_LOAD_LIB = 1;
    private static final int STEP_LOAD_SYMBOL = 8;
    private static final int STEP_SET_LOG_FILE = 2;
    private static final String TAG = "LocalKeystokeInput";
    private static final int TEMP_ASS_TEM_DICTIONARY_MAX_WORD = 512;
    private static final String TEMP_DICTIONARY_POST = ".tmp";
    private static final String TEMP_USER_ASS_DICTIONARY_NAME = "/temp_user_ass_dict.dic";
    private static final int TEMP_USER_DICTIONARY_MAX_WORD = 1024;
    private static final String TEMP_USER_DICTIONARY_NAME = "/temp_user_dict.dic";
    private static boolean mLoadLibrary = false;
    private HashMap<DataSourceType, ArrayList<Pair<byte[], Long>>> mCachedMapping;
    private DecodeCallback mCallback;
    private Context mContext;
    private int mCurrentConvertType;
    private boolean mCurrentEnglishUpper;
    private int mCurrentFuzzyRule;
    private char[] mCurrentShuangpinCustomMap;
    private int mCurrentShuangpinType;
    private boolean mCustomPhraseLoadSuccess;
    private String mCustomPhrasePath;
    private HashMap<String, String> mEmojiUssMapping;
    private CharBufferPool mEngineArrayPool;
    private int mEngineInit = -3;
    private RecognizeCallback mEngineListener;
    private HcrSessionFactory mEnginePinyinDisplayInfoPool;
    private HcrSession mEngineResultPool;
    private String mEngineVersion;
    private String mHotDictPath;
    private int mInitStep = -1;
    private WordCandidate mLastLoadClassdictInfo;
    private int mLoadDictStep = -1;
    private HashMap<String, WordCandidate> mLoadedClassDictList;
    private boolean mMapppingLoadSuccess;
    private int mCurrentMode = -1;

    private boolean mSymbolLoadSuccess;
    private String mTempUserAssociateDictionaryPath = null;
    private DataOutputStream mTempUserAssociateDictOs;
    private int mTempUserAssociateNumber;
    private String mTempUserDictionaryPath = null;
    private DataOutputStream mTempUserDictOs;
    private int mTempUserWordNumber;
    private String mUserAssociatePath;
    private String mUserDictPath;

    public LocalKeystokeInput(HcrSession resultPool, HcrSessionFactory pinyinDisplayInfoPool, RecognizeCallback engineListener) {
        mEngineArrayPool = new CharBufferPool();
        mEngineResultPool = resultPool;
        mEnginePinyinDisplayInfoPool = pinyinDisplayInfoPool;
        mCachedMapping = new HashMap<>();
        mEmojiUssMapping = new HashMap<>();
        mEngineListener = engineListener;
    }

    private void addToTempFile(boolean isWord, char[] ustring, int length, int action) throws IOException {
        if (mTempUserDictOs == null) {
            mTempUserDictOs = new DataOutputStream(new FileOutputStream(mTempUserDictionaryPath, true));
        }
        mTempUserDictOs.writeBoolean(isWord);
        mTempUserDictOs.writeInt(length);
        for (int i = 0; i < length; i++) {
            mTempUserDictOs.writeChar(ustring[i]);
        }
        mTempUserDictOs.writeInt(action);
        mTempUserDictOs.flush();
        mTempUserWordNumber++;
        if (mTempUserWordNumber > TEMP_USER_DICTIONARY_MAX_WORD) {
            saveUserWords();
        }
    }

    private void addUserAssociateFromTempFile() {
        if (mTempUserAssociateDictionaryPath == null) {
            return;
        }
        DataInputStream dataInputStream = null;

        // set only when a corrupted record is met; the temp file is then dropped after saving
        boolean corrupted = false;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(mTempUserAssociateDictionaryPath));
            // reading ends with an IOException at the end of the file
            while (true) {
                int flag = dataInputStream.readInt();
                int writeLen = dataInputStream.readInt();
                int readLen = dataInputStream.readInt();
                if (writeLen < 0 || readLen < 0) {
                    corrupted = true;
                    break;
                } else if (writeLen > MAX_USER_WORD_OR_ASSO_LEN || readLen > MAX_USER_WORD_OR_ASSO_LEN) {
                    corrupted = true;
                    break;
                } else {
                    char[] writeBuffer = mEngineArrayPool.getBuffer(writeLen);
                    int readSize = 1024;
                    if (readLen <= 1024) {
                        readSize = readLen <= 0 ? 1 : readLen;
                    }
                    if (readSize > mEngineArrayPool.scratch.length) {
                        mEngineArrayPool.scratch = new char[readSize];
                    }
                    char[] readBuffer = mEngineArrayPool.scratch;
                    for (int i = 0; i < writeLen; i++) {
                        writeBuffer[i] = dataInputStream.readChar();
                    }
                    for (int i = 0; i < readLen; i++) {
                        readBuffer[i] = dataInputStream.readChar();
                    }

                    boolean added = HcrNativeBridge.controlUserAssociate(writeBuffer, writeLen, readBuffer, readLen, flag);
                    DebugLog.debug(TAG, "addUserAssociateFromTempFile: " + added);
                }
            }
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (corrupted) {
            clearTempUserAssociateFile();
            saveUserAssociate();
        }
    }

    private void addUserAssociateToTempFile(char[] writeBuffer, int writeLen, char[] readBuffer, int readLen, int flag) throws IOException {
        if (mTempUserAssociateDictOs == null) {
            mTempUserAssociateDictOs = new DataOutputStream(new FileOutputStream(mTempUserAssociateDictionaryPath, true));
        }
        mTempUserAssociateDictOs.writeInt(flag);
        mTempUserAssociateDictOs.writeInt(writeLen);
        mTempUserAssociateDictOs.writeInt(readLen);
        for (int i = 0; i < writeLen; i++) {
            mTempUserAssociateDictOs.writeChar(writeBuffer[i]);
        }
        for (int i = 0; i < readLen; i++) {
            mTempUserAssociateDictOs.writeChar(readBuffer[i]);
        }
        mTempUserAssociateDictOs.flush();
        mTempUserAssociateNumber++;
        if (mTempUserAssociateNumber > TEMP_ASS_TEM_DICTIONARY_MAX_WORD) {
            saveUserAssociate();
        }
    }

    private void addUserDictFromTempFile() {
        if (mTempUserDictionaryPath == null) {
            return;
        }
        DataInputStream dataInputStream = null;
        // set only when a corrupted record is met; the temp file is then dropped after saving
        boolean corrupted = false;
        try {

            dataInputStream = new DataInputStream(new FileInputStream(mTempUserDictionaryPath));
            // reading ends with an IOException at the end of the file
            while (true) {
                // read isword
                boolean isWord = dataInputStream.readBoolean();
                // string len
                int length = dataInputStream.readInt();
                // read limit
                if (length <= 0 || length >= MAX_USER_WORD_OR_ASSO_LEN) {
                    corrupted = true;
                    break;
                } else {
                    // read string
                    char[] acquire = mEngineArrayPool.getBuffer(length);
                    for (int i = 0; i < length; i++) {
                        acquire[i] = dataInputStream.readChar();
                    }
                    int action = dataInputStream.readInt();
                    if (isWord) {
                        LocalEngine.nativeSmartAddUserWord(false, acquire, length, action);
                    } else {
                        LocalEngine.nativeSmartAddUserWord(true, acquire, length, action);
                    }
                }
            }
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (corrupted) {
            clearTempUserDictFile();
            saveUserWords();
        }
    }

    private void clearTempUserAssociateFile() {
        mTempUserAssociateNumber = 0;
        if (mTempUserAssociateDictOs != null) {
            try {
                mTempUserAssociateDictOs.close();
            } catch (IOException ignored) {
            } finally {
                mTempUserAssociateDictOs = null;
            }
        }
        if (mTempUserAssociateDictionaryPath != null) {
            File file = new File(mTempUserAssociateDictionaryPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void clearTempUserDictFile() {
        mTempUserWordNumber = 0;
        if (mTempUserDictOs != null) {
            try {
                mTempUserDictOs.close();
            } catch (IOException ignored) {
            } finally {
                mTempUserDictOs = null;
            }
        }
        if (mTempUserDictionaryPath != null) {
            File file = new File(mTempUserDictionaryPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private static int getAvailableSpace(boolean isSdCard) {
        File dataDirectory;
        if (isSdCard) {
            dataDirectory = Environment.getExternalStorageDirectory();
        } else {
            dataDirectory = Environment.getDataDirectory();
        }
        StatFs statFs = new StatFs(dataDirectory.getPath());
        return (int) (((((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks())) / 1024) / 1024);
    }

    private boolean initMainDicts(Context context) {
        String filesDir = context.getFilesDir().getAbsolutePath() + File.separator;
        mLoadDictStep = 0;

        String mainDictPath = filesDir + "maindict.lit";
        boolean mainExtracted = AssetExtractor.extractAssetWithRetry(context, "internalDicts", "maindict.lit", mainDictPath, 5834981, 3);
        if (!mainExtracted) {
            mainExtracted = AssetExtractor.extractAsset(context, "internalDicts", "maindict.lit", mainDictPath, 5834981);
        }
        if (!mainExtracted) {
            if (!StorageUtils.isExternalStorageMounted()) {
                File file = new File(mainDictPath);
                if (file.exists()) {
                    file.length();
                }
                mLoadDictStep = 2;
                return false;
            }
            // fall back to the dictionary directory on external storage
            mainDictPath = DictPaths.DICT_DIR + "maindict.lit";
            if (!AssetExtractor.extractAssetWithRetry(context, "internalDicts", "maindict.lit", mainDictPath, 5834981, 3) && !AssetExtractor.extractAsset(context, "internalDicts", "maindict.lit", mainDictPath, 5834981)) {
                File file = new File(mainDictPath);
                if (file.exists()) {
                    file.length();
                }
                mLoadDictStep = 1;
                return false;
            }
        }
        if (!LocalEngine.nativeSmartLoadResByFile(mainDictPath, 5834981, 10101)) {
            mLoadDictStep = 3;
            if (CrashReporter.isInitialized()) {
                CrashReporter.logDebug(TAG, "main dict md5: " + Md5Util.md5File(new File(mainDictPath)));
            }
            return false;
        }
        String englishDictPath = filesDir + "englishdict.lit";
        boolean englishExtracted = AssetExtractor.extractAssetWithRetry(context, "internalDicts", "englishdict.lit", englishDictPath, 457050, 3);
        if (!englishExtracted) {
            englishExtracted = AssetExtractor.extractAsset(context, "internalDicts", "englishdict.lit", englishDictPath, 457050);
        }
        if (!englishExtracted) {
            englishDictPath = DictPaths.DICT_DIR + "englishdict.lit";
            boolean yn_exsit = StorageUtils.isExternalStorageMounted();
            if (yn_exsit && !AssetExtractor.extractAssetWithRetry(context, "internalDicts", "englishdict.lit", englishDictPath, 457050, 3) && !AssetExtractor.extractAsset(context, "internalDicts", "englishdict.lit", englishDictPath, 457050)) {
                mLoadDictStep = 4;
                return false;
            }
            if (!yn_exsit) {
                mLoadDictStep = 5;
                return false;
            }
        }
        if (!LocalEngine.nativeSmartLoadResByFile(englishDictPath, 457050, 10102)) {
            mLoadDictStep = 6;
            if (CrashReporter.isInitialized()) {
                CrashReporter.logDebug(TAG, "english dict md5: " + Md5Util.md5File(new File(englishDictPath)));
            }
            return false;
        }
        String spzDictPath = filesDir + "spzdict.lit";
        boolean spzExtracted = AssetExtractor.extractAssetWithRetry(context, "internalDicts", "spzdict.lit", spzDictPath, 171674, 3);
        if (!spzExtracted) {
            spzExtracted = AssetExtractor.extractAsset(context, "internalDicts", "spzdict.lit", spzDictPath, 171674);
        }
        if (!spzExtracted) {
            spzDictPath = DictPaths.DICT_DIR + "spzdict.lit";
            boolean yn_exsit = StorageUtils.isExternalStorageMounted();
            if (yn_exsit && !AssetExtractor.extractAssetWithRetry(context, "internalDicts", "spzdict.lit", spzDictPath, 171674, 3) && !AssetExtractor.extractAsset(context, "internalDicts", "spzdict.lit", spzDictPath, 171674)) {
                mLoadDictStep = 7;
                return false;
            }
            if (!yn_exsit) {
                mLoadDictStep = 8;
                return false;
            }
        }
        if (!LocalEngine.nativeSmartLoadResByFile(spzDictPath, 171674, 10103)) {
            mLoadDictStep = 9;
            if (CrashReporter.isInitialized()) {
                CrashReporter.logDebug(TAG, "spz dict md5: " + Md5Util.md5File(new File(spzDictPath)));
            }
            return false;
        }
        return true;
    }

    private boolean initializeInner() {
        mInitStep = 0;
        if (!loadSmartLibraryWithRetry(mContext)) {
            throw new LoadFailureException();
        }
        mInitStep = 0 | STEP_LOAD_LIB;
        LocalEngine.nativeSmartSetLogFile(StoragePaths.crashLogPath);
        mInitStep |= STEP_SET_LOG_FILE;
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "create smart engine---1---create");
        }
        mEngineInit = LocalEngine.nativeSmartInitEngine(mContext, mEngineListener);
        if (mEngineInit != 1) {
            return false;
        }
        mInitStep |= STEP_INIT_ENGINE;
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "create smart engine---2---loadSymbols");
        }
        if (!loadSymbol()) {
            LocalEngine.nativeSmartReleaseEngine();
            return false;
        }
        mInitStep |= STEP_LOAD_SYMBOL;
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "create smart engine---3---initMainDicts");
        }
        if (!initMainDicts(mContext)) {
            LocalEngine.nativeSmartReleaseEngine();
            return false;
        }
        mInitStep |= STEP_LOAD_DICTS;
        mUserDictPath = StoragePaths.getUserDictPath(mContext);
        mHotDictPath = StoragePaths.getHotDictPath(mContext);
        mUserAssociatePath = StoragePaths.getUserAssociationPath(mContext);
        mCustomPhrasePath = StoragePaths.getCustomPhrasePath(mContext);
        mTempUserDictionaryPath = StoragePaths.resolvePath(mContext, TEMP_USER_DICTIONARY_NAME);
        mTempUserAssociateDictionaryPath = StoragePaths.resolvePath(mContext, TEMP_USER_ASS_DICTIONARY_NAME);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "create smart engine---4---loadUserDict");
        }
        loadUserDict();
        loadUserAssociate();
        loadHotDict();
        loadCustomPhrase(DataSourceType.eInternalCustomPhrase);
        return true;
    }

    private boolean initializeWithRetry() {
        for (int i = 0; i < 3; i++) {
            if (initializeInner()) {
                loadClassDicts(mCallback);
                return true;
            }
        }
        throwMockException();
        return false;
    }

    private WordCandidate loadClassDict(String path, boolean isInner, boolean isLoadDict) {
        WordCandidate parseClassDict;
        DebugLog.info(TAG, "loadClassDict begin, readOnly : " + isLoadDict + path);
        char[] buffer = mEngineArrayPool.buffers[10];
        int loadClassDict = 0;
        if (isInner) {
            parseClassDict = loadInnerClassDict(path, isLoadDict);
        } else {
            int loadResult = LocalEngine.nativeSmartLoadClassDict(path, isLoadDict, buffer, 1024);
            if (loadResult < 0) {
                buffer = new char[(-loadResult)];
                LocalEngine.nativeSmartLoadClassDict(path, isLoadDict, buffer, -loadResult);
            }
            parseClassDict = parseClassDict(buffer, loadResult);
        }
        if (parseClassDict != null) {
            if (parseClassDict.word != null) {
                parseClassDict.word = parseClassDict.word.trim();
            }
            if (parseClassDict.text != null) {
                parseClassDict.text = parseClassDict.text.trim();
            }
            if (parseClassDict.tag != null) {
                parseClassDict.tag = parseClassDict.tag.trim();
            }
            if (parseClassDict.source != null) {
                parseClassDict.source = parseClassDict.source.trim();
            }
            if (parseClassDict.hint != null) {
                parseClassDict.hint = parseClassDict.hint.trim();
            }
            if (parseClassDict.prefix != null) {
                parseClassDict.prefix = parseClassDict.prefix.trim();
            }
            if (parseClassDict.pinyin != null) {
                parseClassDict.pinyin = parseClassDict.pinyin.trim();
            }
            if (parseClassDict.extra != null) {
                parseClassDict.extra = parseClassDict.extra.trim();
            }
            parseClassDict.suffix = path;
            parseClassDict.isUserWord = isInner;
            if (parseClassDict.weight <= 0) {
                if (parseClassDict.weight == 0) {
                    loadClassDict = 17;
                } else if (parseClassDict.weight == -1) {
                    loadClassDict = 21;
                } else if (parseClassDict.weight == -2) {
                    loadClassDict = 19;
                } else {
                    loadClassDict = 20;
                }
            } else if (!isLoadDict || this.mLoadedClassDictList.containsKey(parseClassDict.word)) {
                DebugLog.info(TAG, "loadClassDict load");
                loadClassDict = 1;
            } else {
                DebugLog.info(TAG, "loadClassDict not load");
                loadClassDict = 2;
            }
            parseClassDict.flags = loadClassDict;
        }
        DebugLog.info(TAG, "loadClassDict end, readOnly : " + isLoadDict + parseClassDict);
        return parseClassDict;
    }

    private void loadClassDicts(DecodeCallback callback) {
        mLoadedClassDictList = new HashMap<>();
    }

    private boolean loadCustomPhrase(DataSourceType type) {
        InputStream in = mCallback.openResource(type);
        if (in == null) {
            DebugLog.error(TAG, "customphraseInputstream null");
            return false;
        }
        mCustomPhraseLoadSuccess = true;
        FileUtil.readByBlock(in, new FileUtil.ReadCallback() {
            private int ret = 1;

            @Override
            public void onReadBlock(byte[] data, int length, int index, boolean last) {
                if (this.ret == 1) {
                    this.ret = LocalEngine.nativeSmartLoadInternalCustomDict(data, length, index, last, 1, true);
                    DebugLog.debug(LocalKeystokeInput.TAG, "ret:" + this.ret + "," + length + "," + index + "," + last);
                }
                if (last) {
                    mCustomPhraseLoadSuccess = this.ret == 1 ? true : false;
                }
            }
        });
        if (DebugLog.isEnabled()) {
            DebugLog.info(TAG, "load file custom phrases : " + mCustomPhraseLoadSuccess);
        }
        return mCustomPhraseLoadSuccess;
    }

    private void loadEmoji() {
        InputStream in = null;
        try {
            in = this.mCallback.openResource(DataSourceType.eEmojiAss);
            readEmojiFromIs(in);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    private boolean loadHotDict() {
        File file = new File(mHotDictPath);
        if (!file.exists()) {
            return false;
        }
        if (HcrNativeBridge.loadResByFile(mHotDictPath, (int) file.length())) {
            return true;
        }
        return false;
    }

    private WordCandidate loadInnerClassDict(String path, boolean readOnly) {
        InputStream in = mCallback.openClassDict(path);
        if (in == null) {
            return null;
        }
        FileUtil.readByBlock(in, new FileUtil.ReadCallback() {
            int len;

            @Override
            public void onReadBlock(byte[] bytes, int length, int index, boolean lastBlock) {
                if (!lastBlock) {
                    this.len = HcrNativeBridge.loadInternalClsDict(bytes, length, index, lastBlock, readOnly, null, 0);
                } else {
                    char[] buffer = mEngineArrayPool.buffers[10];
                    this.len = HcrNativeBridge.loadInternalClsDict(bytes, length, index, lastBlock, readOnly, buffer, buffer.length);
                    if (this.len < 0) {
                        buffer = new char[(-this.len)];
                        this.len = HcrNativeBridge.loadInternalClsDict(bytes, length, index, lastBlock, readOnly, buffer, buffer.length);
                    }
                    mLastLoadClassdictInfo = parseClassDict(buffer, this.len);
                }
            }
        });
        return mLastLoadClassdictInfo;
    }

    private void loadInnerUserWord() {
        InputStream in = null;
        try {
            in = this.mCallback.openResource(DataSourceType.eInnerUserWord);
            readUserWordFromIs(in);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    private boolean loadMappingDict(DataSourceType dataSourceType) {
        int blockIndex = 0;
        if (dataSourceType == DataSourceType.eEnglishMap) {
            dataSourceType = DataSourceType.ePinyinMap;
        }
        ArrayList<Pair<byte[], Long>> arrayList = mCachedMapping.get(dataSourceType);
        if (arrayList != null) {
            // replay the blocks cached from an earlier read of the pinyin mapping
            mMapppingLoadSuccess = true;
            for (Pair<byte[], Long> pair : arrayList) {
                if (mMapppingLoadSuccess) {
                    int nextIndex = blockIndex + 1;
                    boolean flag = (nextIndex == arrayList.size()) ? true : false;
                    mMapppingLoadSuccess = HcrNativeBridge.loadResByFd(pair.first, pair.second.intValue(), blockIndex, flag);
                    blockIndex = nextIndex;
                }
            }
            return mMapppingLoadSuccess;
        }
        InputStream in = mCallback.openResource(dataSourceType);
        if (in == null) {
            DebugLog.error(TAG, "setInputMode 2.1 mMappingInputstream null");
            return false;
        }
        mMapppingLoadSuccess = true;
        final boolean isPinyinMap = dataSourceType == DataSourceType.ePinyinMap;
        final DataSourceType mappingType = dataSourceType;
        FileUtil.readByBlock(in, new FileUtil.ReadCallback() {
            ArrayList<Pair<byte[], Long>> cache = null;

            @Override
            public void onReadBlock(byte[] data, int length, int index, boolean last) {
                if (mMapppingLoadSuccess) {
                    mMapppingLoadSuccess = HcrNativeBridge.loadResByFd(data, length, index, last);
                }
                if (isPinyinMap) {
                    if (index == 0) {
                        this.cache = new ArrayList<>();
                    }
                    if (last && mMapppingLoadSuccess) {
                        mCachedMapping.put(mappingType, this.cache);
                    }
                    this.cache.add(new Pair<>(data, Long.valueOf((long) length)));
                }
            }
        });
        return mMapppingLoadSuccess;
    }

    private static boolean loadSmartLibraryWithReLinker(Context context) {
        if (mLoadLibrary) {
            return true;
        }
        try {
            System.loadLibrary("beibeiinput");
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }

    private static boolean loadSmartLibraryWithRetry(Context context) {
        int attempt = 0;
        while (true) {
            int next = attempt + 1;
            if (attempt >= 3) {
                return false;
            }
            if (loadSmartLibraryWithReLinker(context)) {
                return true;
            }
            attempt = next;
        }
    }

    private boolean loadSymbol() {
        InputStream in = mCallback.openResource(DataSourceType.eSymbols);
        mSymbolLoadSuccess = true;
        FileUtil.readByBlock(in, new FileUtil.ReadCallback() {
            @Override
            public void onReadBlock(byte[] data, int length, int index, boolean last) {
                if (mSymbolLoadSuccess) {
                    mSymbolLoadSuccess = LocalEngine.nativeSmartLoadResByFd(10001, data, length, index, last);
                }
            }
        });
        return mSymbolLoadSuccess;
    }

    private boolean loadUserAssociate() {
        boolean nativeSmartLoadAndSaveUserAss = LocalEngine.nativeSmartLoadAndSaveUserAss(mUserAssociatePath, 0);
        if (DebugLog.isEnabled()) {
            DebugLog.info(TAG, "load user associate:" + nativeSmartLoadAndSaveUserAss);
        }
        addUserAssociateFromTempFile();
        return nativeSmartLoadAndSaveUserAss;
    }

    private boolean loadUserDict() {
        int nativeSmartLoadUserDict = LocalEngine.nativeSmartLoadUserDict(mUserDictPath, 0);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "KeystokeInput__Init__3 LoadUserDict " + nativeSmartLoadUserDict);
        }
        addUserDictFromTempFile();
        return nativeSmartLoadUserDict > 0;
    }

    private void parseCandidates(char[] cArr, int dataLen, int totalCandidates, PhraseCandidate[] phraseCandidateArr) {
        int parsed = 0;
        int pos = 0;
        int outIndex = 0;
        // each record: length-prefixed code, length-prefixed word, then two chars forming an int
        while (parsed < totalCandidates && pos < dataLen) {
            PhraseCandidate phraseCandidate = mEngineResultPool.getCandidate();

            int lenEmitKey = (int) cArr[pos];
            pos++;
            phraseCandidate.pinyin = new String(cArr, pos, lenEmitKey);
            int textPos = pos + lenEmitKey;
            int textLen = (int) cArr[textPos];
            textPos++;
            phraseCandidate.text = new String(cArr, textPos, textLen);
            int frequencyPos = textPos + textLen;
            phraseCandidate.frequency = (((int) cArr[frequencyPos]) << 16) | ((int) cArr[frequencyPos + 1]);
            phraseCandidateArr[outIndex] = phraseCandidate;
            pos = frequencyPos + 2;
            parsed++;
            outIndex++;
        }
    }

    private WordCandidate parseClassDict(char[] cArr, int dataLen) {
        WordCandidate wordCandidate = new WordCandidate();
        int limit = (int) cArr[0];
        wordCandidate.word = new String(cArr, 1, limit);
        int i = limit + 1;
        int high = (int) cArr[i];
        i++;
        int low = (int) cArr[i];
        i++;
        wordCandidate.frequency = ((high << 16) | low) & 0xfffffff;
        high = (int) cArr[i];
        i++;
        low = (int) cArr[i];
        i++;
        wordCandidate.weight = (high << 16) | low;
        limit = (int) cArr[i];
        i++;
        wordCandidate.tag = new String(cArr, i, limit);
        i += limit;
        limit = (int) cArr[i];
        i++;
        wordCandidate.source = new String(cArr, i, limit);
        i += limit;
        limit = (int) cArr[i];
        i++;
        wordCandidate.hint = new String(cArr, i, limit);
        i += limit;
        limit = (int) cArr[i];
        i++;
        wordCandidate.prefix = new String(cArr, i, limit);
        i += limit;
        limit = (int) cArr[i];
        wordCandidate.pinyin = new String(cArr, i + 1, limit);
        return wordCandidate;
    }

    private void print(StrokePoints trail) {
        if (DebugLog.isEnabled()) {
            StringBuilder stringBuilder = new StringBuilder();
            if (trail != null && trail.points.size() > 0) {
                int[] xs = trail.getXArray();
                int[] ys = trail.getYArray();
                int length = xs.length;
                for (int i = 0; i < length; i++) {
                    stringBuilder.append(xs[i]);
                    stringBuilder.append(',');
                }
                DebugLog.error(TAG, "decode:x:" + stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
                for (int i = 0; i < length; i++) {
                    stringBuilder.append(ys[i]);
                    stringBuilder.append(',');
                }
                DebugLog.error(TAG, "decode:y:" + stringBuilder.toString());
            }
        }
    }

    private void print(int[] values) {
        if (DebugLog.isEnabled()) {
            StringBuilder stringBuilder = new StringBuilder();
            if (values != null) {
                for (int value : values) {
                    stringBuilder.append(value);
                    stringBuilder.append(',');
                }
            }
            DebugLog.error(TAG, "parms:" + stringBuilder.toString());
        }
    }

    private void readEmojiFromIs(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String readLine = bufferedReader.readLine();
        while (readLine != null) {
            if (!readLine.startsWith("#")) {
                String[] splitEscaped = StringUtil.splitEscaped(readLine, '=');
                if (splitEscaped != null && splitEscaped.length == 2) {
                    this.mEmojiUssMapping.put(splitEscaped[0], String.valueOf(Character.toChars(Integer.decode(splitEscaped[1]).intValue())));
                }
            }
            readLine = bufferedReader.readLine();
        }
    }

    private void readUserWordFromIs(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String readLine = bufferedReader.readLine();
        while (readLine != null) {
            if (!readLine.startsWith("#")) {
                if (!TextUtils.isEmpty(readLine)) {
                    DebugLog.debug(TAG, "addUserWordToEngine: " + readLine);
                    addUserWordToEngine(readLine.toCharArray(), 2);
                }
            }
            readLine = bufferedReader.readLine();
        }
    }

    private void throwMockException() {
        throw new MockEngineException();
    }

    public boolean addCustomPhrase(char[] key, char[] phrase, int position) {
        return LocalEngine.nativeSmartAddCustomPhrase(key, phrase, position);
    }

    public boolean addUserCodeToEngine(char[] code, int action) {
        boolean nativeSmartAddUserWord = LocalEngine.nativeSmartAddUserWord(true, code, code.length, action);
        if (nativeSmartAddUserWord) {
            try {
                addToTempFile(false, code, code.length, action);
            } catch (IOException unused) {
                saveUserWords();
            }
        }
        return nativeSmartAddUserWord;
    }

    public boolean addUserWordToEngine(char[] code, int action) {
        boolean nativeSmartAddUserWord = LocalEngine.nativeSmartAddUserWord(false, code, code.length, action);
        if (nativeSmartAddUserWord) {
            try {
                addToTempFile(true, code, code.length, action);
            } catch (IOException unused) {
                saveUserWords();
            }
        }
        return nativeSmartAddUserWord;
    }

    public int chooseCandidate(int k) {
        return LocalEngine.nativeSmartChooseWord(k);
    }

    public int chooseCombin(String pinyin) {
        int len = pinyin.length();
        char[] acquire = mEngineArrayPool.getBuffer(len);
        pinyin.getChars(0, len, acquire, 0);
        return LocalEngine.nativeSmartChoosePinyin(acquire, len);
    }

    public int chooseEnglishWordOrComb(String input) {
        int len = input.length();
        char[] acquire = mEngineArrayPool.getBuffer(len);
        input.getChars(0, len, acquire, 0);
        return LocalEngine.nativeSmartChooseEnglishWord(acquire, len);
    }

    public boolean controlUserAssociate(char[] keyEdit, char[] valueEdit, int flag) {
        int keyLen = keyEdit.length;
        int hzLen = valueEdit.length;
        boolean controlUserAssociate = HcrNativeBridge.controlUserAssociate(keyEdit, keyLen, valueEdit, hzLen, flag);
        if (controlUserAssociate) {
            try {
                addUserAssociateToTempFile(keyEdit, keyLen, valueEdit, hzLen, flag);
            } catch (IOException unused) {
                saveUserAssociate();
            }
        }
        return controlUserAssociate;
    }

    public String convertChinese(char[] input, int emit_toend) {
        int length = input.length;
        char[] acquire = mEngineArrayPool.getBuffer(length);
        int nativeSmartUtilChineseConvert = LocalEngine.nativeSmartUtilChineseConvert(input, input.length, acquire, acquire.length, emit_toend);
        return new String(acquire, 0, nativeSmartUtilChineseConvert);
    }

    public String convertPinyin(char[] hzs) {
        char[] buffer = mEngineArrayPool.buffers[10];
        return String.valueOf(buffer, 0, LocalEngine.nativeSmartUnicodeToPinyin(hzs, hzs.length, buffer, 1024));
    }

    public int delete() {
        return LocalEngine.nativeSmartProcessInputKeys('\b', -1, -1);
    }

    public boolean deleteCustomPhrase(char[] key, char[] phrase) {
        return LocalEngine.nativeSmartDelCustomPhrase(key, phrase);
    }

    public boolean deleteUserAsscoiate() {
        boolean controlUserAssociate = HcrNativeBridge.controlUserAssociate(" ".toCharArray(), 1, " ".toCharArray(), 1, 4);
        if (controlUserAssociate) {
            saveUserAssociate();
            if (mTempUserAssociateDictionaryPath != null) {
                File file = new File(mTempUserAssociateDictionaryPath);
                if (file.exists()) {
                    file.delete();
                }
                clearTempUserAssociateFile();
            }
        }
        return controlUserAssociate;
    }

    public boolean deleteUserWord(char[] code, boolean isPinyin) {
        boolean nativeSmartDeleteUserWord = LocalEngine.nativeSmartDeleteUserWord(code, code.length, isPinyin);
        if (nativeSmartDeleteUserWord) {
            saveUserWords();
        }
        return nativeSmartDeleteUserWord;
    }

    public boolean deleteUserWords(int category) {
        boolean nativeSmartDeleteUserWords = LocalEngine.nativeSmartDeleteUserWords(category);
        if (nativeSmartDeleteUserWords) {
            saveUserWords();
        }
        return nativeSmartDeleteUserWords;
    }

    public int getCandidateWordsCount() {
        return LocalEngine.nativeSmartGetSelectWordCount();
    }

    public int getCandidates(int start, int len, PhraseCandidate[] candidates) {
        char[] buffer = mEngineArrayPool.buffers[10];
        int nativeSmartGetSelectWordsArray = LocalEngine.nativeSmartGetSelectWordsArray(start, len, buffer, buffer.length);
        parseCandidates(buffer, buffer.length, nativeSmartGetSelectWordsArray, candidates);
        return nativeSmartGetSelectWordsArray;
    }

    public WordCandidate getClassDictInfo(String path, boolean isInnerData) {
        return loadClassDict(path, isInnerData, true);
    }

    public int getCombinationKeys(ArrayList<String> arrayList) {
        char[] acquire = mEngineArrayPool.getBuffer(512);
        int nativeSmartGetCombinationKeys = LocalEngine.nativeSmartGetCombinationKeys(acquire, acquire.length);
        if (nativeSmartGetCombinationKeys < 0) {
            acquire = mEngineArrayPool.buffers[10];
            nativeSmartGetCombinationKeys = LocalEngine.nativeSmartGetCombinationKeys(acquire, acquire.length);
        }
        arrayList.clear();
        if (nativeSmartGetCombinationKeys == 0) {
            return 0;
        }
        int pos = 0;
        int count = 0;
        while (count < nativeSmartGetCombinationKeys) {
            int lenEmitKey = (int) acquire[pos];
            int start = pos + 1;
            arrayList.add(new String(acquire, start, lenEmitKey));
            pos = start + lenEmitKey;
            count++;
        }
        return arrayList.size();
    }

    public int getCombinationKeysCount() {
        return LocalEngine.nativeSmartGetCombinationKeysCount();
    }

    public HcrTextItem getCustomPhrase(int index) {
        char[] buffer = mEngineArrayPool.getBuffer(260);
        if (LocalEngine.nativeSmartGetCustomPhrase(index, buffer, 260) < 0) {
            buffer = mEngineArrayPool.buffers[10];
            LocalEngine.nativeSmartGetCustomPhrase(index, buffer, buffer.length);
        }
        HcrTextItem textItem = new HcrTextItem();
        int pinyinLen = (int) buffer[0];
        textItem.pinyin = new String(buffer, 1, pinyinLen);
        int pos = pinyinLen + 1;
        int len = (int) buffer[pos];
        pos++;
        textItem.text = new String(buffer, pos, len);
        pos += len;
        textItem.score = (((int) buffer[pos]) << 16) | ((int) buffer[pos + 1]);
        return textItem;
    }

    public int getCustomPhraseCount() {
        return LocalEngine.nativeSmartGetCustomPhraseCnt();
    }

    public String getEmitStringOfCandidate(int index) {
        char[] acquire = mEngineArrayPool.getBuffer(256);
        int nativeSmartGetEmitKeys = LocalEngine.nativeSmartGetEmitKeys(index, acquire, acquire.length);
        if (nativeSmartGetEmitKeys <= 0) {
            return null;
        }
        return new String(acquire, 0, nativeSmartGetEmitKeys);
    }

    public HashMap<String, String> getEmojiUssMapping() {
        return mEmojiUssMapping;
    }

    public String getEngineVersion() {
        if (mEngineVersion == null) {
            mEngineVersion = LocalEngine.nativeSmartGetSvnVersion();
        }
        return mEngineVersion;
    }

    public PhraseCandidate getHistroyChooseSmartResult() {
        char[] acquire = mEngineArrayPool.getBuffer(130);
        if (LocalEngine.nativeSmartGetHistoryWord(acquire, 130) <= 0) {
            return null;
        }
        PhraseCandidate smartResult = new PhraseCandidate();
        int i = (int) acquire[0];
        smartResult.pinyin = new String(acquire, 1, i);
        i++;
        int len = (int) acquire[i];
        i++;
        smartResult.text = new String(acquire, i, len);
        i += len;
        smartResult.frequency = (((int) acquire[i]) << 16) | ((int) acquire[i + 1]);
        return smartResult;
    }

    public int getInputMethod() {
        return mCurrentMode;
    }

    public String getInputSpellString() {
        char[] acquire = mEngineArrayPool.getBuffer(132);
        HcrNativeBridge.getString(acquire, 0);
        return String.valueOf(acquire, 2, acquire[1]);
    }

    public Collection<WordCandidate> getLoadedClassDictList() {
        if (mLoadedClassDictList != null) {
            return mLoadedClassDictList.values();
        }
        return null;
    }

    public int getMoreCandidateWords() {
        return LocalEngine.nativeSmartGetUnCommonWordCount();
    }

    public WordSegment getPinyinCloudString() {
        char[] acquire = mEngineArrayPool.getBuffer(132);
        if (HcrNativeBridge.getString(acquire, 1) <= 0) {
            return null;
        }
        char i = acquire[0];
        String valueOf = String.valueOf(acquire, 2, acquire[1]);
        WordSegment wordSegment = new WordSegment();
        wordSegment.length = i;
        wordSegment.word = valueOf;
        return wordSegment;
    }

    public HcrSessionState getPinyinDisplay() {
        char[] resultInfo = mEngineArrayPool.getBuffer(400);
        if (!LocalEngine.nativeSmartGetParsedKeys(resultInfo, resultInfo.length)) {
            return null;
        }
        int lenInputString = (int) resultInfo[0];
        String whole_input_string = String.valueOf(resultInfo, 1, lenInputString);
        int start = lenInputString + 1;
        char[] bytes_offset = new char[lenInputString];
        System.arraycopy(resultInfo, start, bytes_offset, 0, lenInputString);
        start += lenInputString;
        int lenTrd = (int) resultInfo[start];
        start++;
        char[] bytes = new char[lenTrd];
        System.arraycopy(resultInfo, start, bytes, 0, lenTrd);
        start += lenTrd;
        int selStart = (int) resultInfo[start];
        int selEnd = (int) resultInfo[start + 1];
        HcrSessionState display = (HcrSessionState) mEnginePinyinDisplayInfoPool.acquire();
        display.spell = whole_input_string;
        display.parsedKeys = bytes;
        display.offsets = bytes_offset;
        display.parsedLength = lenTrd;
        display.validLength = selEnd;
        display.fixedLength = selStart;
        return display;
    }

    public int getPredictWordsCount(char[] prefixStarr, boolean flag, int len) {
        return LocalEngine.nativeSmartGetWordAssociation(prefixStarr, prefixStarr.length, flag, len);
    }

    public int getUserWordsCount(int category) {
        return LocalEngine.nativeSmartGetUserWordsCount(category);
    }

    public int importUserWords(String path, int category) {
        int nativeSmartLoadUserDict = 0;
        if (new File(path).exists()) {
            nativeSmartLoadUserDict = LocalEngine.nativeSmartLoadUserDict(path, category);
        }
        if (nativeSmartLoadUserDict > 0) {
            saveUserWords();
        }
        return nativeSmartLoadUserDict;
    }

    public boolean init(Context context, DecodeCallback decodeCallback) {
        mContext = context;
        mCallback = decodeCallback;
        return initializeWithRetry();
    }

    public boolean initKeyboardLayoutParm(int i, int j, int k, int l, int m, int n, int iKh_key_k, int iKh_key_l, int iKh_key_x, boolean isSetDefaultRanges) {
        int[] coordinateVector = new int[]{i, j, k, l, m, n, iKh_key_k, iKh_key_l, iKh_key_x};
        if (DebugLog.isEnabled()) {
            print(coordinateVector);
        }
        return LocalEngine.nativeSmartSetKeyboardLayout(coordinateVector, isSetDefaultRanges ? 1 : 0);
    }

    public WordCandidate loadClassDict(String path, boolean isInnerData) {
        WordCandidate loadClassDict = loadClassDict(path, isInnerData, false);
        if (loadClassDict != null && loadClassDict.isValidCandidate()) {
            mLoadedClassDictList.put(loadClassDict.word, loadClassDict);
        }
        return loadClassDict;
    }

    public int loadCustomPhrases(String filename, int phraseEncoding, boolean isInternal) {
        return LocalEngine.nativeSmartLoadCustomDict(filename, phraseEncoding, isInternal);
    }

    public boolean loadHotDictionary() {
        if (TextUtils.isEmpty(mHotDictPath)) {
            return false;
        }
        File file = new File(mHotDictPath);
        if (!file.exists()) {
            return false;
        }
        int length = (int) file.length();
        if (HcrNativeBridge.loadResByFile(mHotDictPath, length)) {
            LocalEngine.nativeSmartSetInputMethod(mCurrentMode, -1);
            if ((this.mCurrentMode & 15) == 1 || (this.mCurrentMode & 15) == 5) {
                setFuzzyRules(mCallback.getFuzzyRules());
            }
            return true;
        }
        return false;
    }

    public boolean loadOrSaveUserAssociate(String associatePath, int mode) {
        return LocalEngine.nativeSmartLoadAndSaveUserAss(associatePath, mode);
    }

    public boolean loadUserDictionary() {
        File file = new File(mUserDictPath);
        if (!file.exists()) {
            return false;
        }
        if (LocalEngine.nativeSmartLoadUserDict(mUserDictPath, 0) > 0) {
            LocalEngine.nativeSmartSetInputMethod(mCurrentMode, -1);
            if ((this.mCurrentMode & 15) == 1 || (this.mCurrentMode & 15) == 5) {
                setFuzzyRules(mCallback.getFuzzyRules());
            }
            return true;
        }
        return false;
    }

    public int processEditPinyin(int replayType, char actionKey) {
        return LocalEngine.nativeSmartEditPinyin(replayType, actionKey == '\b' ? '\u0000' : actionKey, -1, -1);
    }

    public int processEditPinyin(int replayType, char actionKey, int start, int end) {
        return actionKey == '\b' ? LocalEngine.nativeSmartEditPinyin(replayType, '\u0000', -1, -1) : LocalEngine.nativeSmartEditPinyin(replayType, actionKey, start, end);
    }

    public int processInputKey(char actionKey) {
        return LocalEngine.nativeSmartProcessInputKeys(actionKey, -1, -1);
    }

    public int processInputKey(char actionKey, int x, int y) {
        return LocalEngine.nativeSmartProcessInputKeys(actionKey, x, y);
    }

    public int queryWordInfo(char[] code, boolean isExtraLen, boolean allMatch) {
        return LocalEngine.nativeSmartQueryWordInfo(code, code.length, isExtraLen, allMatch);
    }

    public boolean reInit() {
        saveUserWords();
        saveUserAssociate();
        LocalEngine.nativeSmartReleaseEngine();
        if (mLoadedClassDictList != null) {
            mLoadedClassDictList.clear();
        }
        boolean init = init(mContext, mCallback);
        setCodeConvertType(mCurrentConvertType);
        setEnglishUppercase(mCurrentEnglishUpper);
        setFuzzyRules(mCurrentFuzzyRule);
        int mode = mCurrentMode;
        mCurrentMode = -1;
        setInputMode(mode);
        setShuangpinType(mCurrentShuangpinType, mCurrentShuangpinCustomMap);
        return init;
    }

    public int refreshDecodeResults() {
        return LocalEngine.nativeSmartRefreshResults();
    }

    public void release() {
        saveUserWords();
        saveUserAssociate();
        LocalEngine.nativeSmartReleaseEngine();
        mLoadedClassDictList.clear();
        mLoadedClassDictList = null;
        mCallback = null;
        mEngineArrayPool = null;
        mEngineResultPool.clear();
        mEngineResultPool = null;
        mEnginePinyinDisplayInfoPool.clear();
        mEnginePinyinDisplayInfoPool = null;
    }

    public void resetKeyProcessing() {
        LocalEngine.nativeSmartBeginKeyProcessingSession();
    }

    public boolean saveCustomPhrases() {
        return LocalEngine.nativeSmartSaveCustomPhrases(mCustomPhrasePath, 1);
    }

    public boolean saveCustomPhrases(String filename, int phraseEncoding) {
        return LocalEngine.nativeSmartSaveCustomPhrases(filename, phraseEncoding);
    }

    public void saveUserAssociate() {
        if (mUserAssociatePath == null) {
            return;
        }
        String tempPath = mUserAssociatePath + TEMP_DICTIONARY_POST;
        boolean nativeSmartLoadAndSaveUserAss = LocalEngine.nativeSmartLoadAndSaveUserAss(tempPath, 1);
        if (!nativeSmartLoadAndSaveUserAss) {
            nativeSmartLoadAndSaveUserAss = LocalEngine.nativeSmartLoadAndSaveUserAss(tempPath, 1);
        }
        if (nativeSmartLoadAndSaveUserAss) {
            File file = new File(mUserAssociatePath);
            File tempFile = new File(tempPath);
            if (!tempFile.renameTo(file)) {
                if (!FileUtil.copyFile(tempPath, mUserAssociatePath, true)) {
                    return;
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            clearTempUserAssociateFile();
        }
    }

    public void saveUserWords() {
        String tempPath = mUserDictPath.concat(TEMP_DICTIONARY_POST);
        int i = 0;
        boolean nativeSmartSaveUserWords;
        do {
            nativeSmartSaveUserWords = LocalEngine.nativeSmartSaveUserWords(tempPath, 0);
        } while (!nativeSmartSaveUserWords && ++i < 3);
        if (nativeSmartSaveUserWords) {
            File file = new File(mUserDictPath);
            File tempFile = new File(tempPath);
            if (!tempFile.renameTo(file)) {
                if (!FileUtil.copyFile(tempPath, mUserDictPath, true)) {
                    return;
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            clearTempUserDictFile();
        }
    }

    public boolean saveUserWords(String filepath) {
        return LocalEngine.nativeSmartSaveUserWords(filepath, 1);
    }

    public boolean saveUserWords(String path, int category) {
        return LocalEngine.nativeSmartSaveUserWords(path, category);
    }

    public void setChoosePostion(int pos) {
        int nativeSmartSetReservedStates = LocalEngine.nativeSmartSetReservedStates(pos);
        if (DebugLog.isEnabled()) {
            DebugLog.info(TAG, "setChoosePosition:pos:" + pos + ",ret:" + nativeSmartSetReservedStates);
        }
    }

    public void setCodeConvertType(int convertType) {
        mCurrentConvertType = convertType;
        LocalEngine.nativeSmartSetCodeConvertType(convertType);
    }

    public boolean setCustomPhrasesPos(int startPos) {
        return LocalEngine.nativeSmartSetCustomPhrasesPos(startPos);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        mCallback = decodeCallback;
    }

    public void setEnglishUppercase(boolean upper) {
        mCurrentEnglishUpper = upper;
        LocalEngine.nativeSmartSetEngineParam(1, this.mCurrentEnglishUpper ? 1 : 0);
    }

    public void setFuzzyRules(int rules) {
        mCurrentFuzzyRule = rules;
        LocalEngine.nativeSmartSetFuzzyPinyinRules(rules);
    }

    public boolean setInputMode(int mode) {
        if (mode == mCurrentMode) {
            return true;
        }
        int methodMode = mode & 15;
        if (methodMode != (this.mCurrentMode & 15)) {
            switch (methodMode) {
                case 1:
                    loadMappingDict(DataSourceType.ePinyinMap);
                    break;
                case 2:
                    if (!loadMappingDict(DataSourceType.eStrokeMap)) {
                        return false;
                    }
                    break;
                case 4:
                    loadMappingDict(DataSourceType.eEnglishMap);
                    break;
                case 5:
                    loadMappingDict(DataSourceType.ePinyinMap);
                    break;
                case 8:
                    loadMappingDict(DataSourceType.ePinyinMap);
                    break;
                case 9:
                    loadMappingDict(DataSourceType.ePinyinMap);
                    break;
                case 12:
                    loadMappingDict(DataSourceType.ePinyinMap);
                    break;
                default:
                    return false;
            }
        }
        if (methodMode == 2) {
            mode = 2;
        }
        LocalEngine.nativeSmartSetInputMethod(mode, this.mCurrentMode);
        if ((mode & 1) == 1 || (mode & 8) == 8) {
            setFuzzyRules(mCallback.getFuzzyRules());
        }
        mCurrentMode = mode;
        return true;
    }

    public void setKeyCorrectionEnable(boolean enable) {
        if (this.mCurrentMode == -1) {
            return;
        }
        if (enable) {
            if ((this.mCurrentMode & 240) == 0 && mCallback.getShuangPinType() == 0) {
                setInputMode((mCurrentMode ^ 0) | 48);
            }
        } else if ((this.mCurrentMode & 240) == 48) {
            setInputMode((mCurrentMode ^ 48) | 0);
        }
    }

    public void setMixEnglishInputEnable(boolean enable) {
        int mode;
        if (this.mCurrentMode == -1) {
            return;
        }
        if ((this.mCurrentMode & 1) == 1 || (this.mCurrentMode & 8) == 8) {
            if (enable && (this.mCurrentMode & 4) != 4) {
                mode = this.mCurrentMode | 4;
                setInputMode(mode);
            } else if (!enable && (this.mCurrentMode & 4) == 4) {
                mode = mCurrentMode ^ 4;
                setInputMode(mode);
            }
        }
    }

    public void setShuangpinEnable(boolean enable) {
        int mode;
        if (this.mCurrentMode == -1) {
            return;
        }
        if (enable) {
            if ((this.mCurrentMode & 1) == 1) {
                mode = mCurrentMode ^ 1 | 8;
                if ((this.mCurrentMode & 240) == 48) {
                    mode = mode ^ 48 | 0;
                }
                setInputMode(mode);
            }
        } else if ((this.mCurrentMode & 8) == 8) {
            mode = mCurrentMode ^ 8 | 1;
            if ((this.mCurrentMode & 240) == 0 && mCallback.isKeyCorrectionEnabled()) {
                mode |= 48;
            }
            setInputMode(mode);
        }
    }

    public boolean setShuangpinType(int shuangpinType, char[] customMap) {
        mCurrentShuangpinType = shuangpinType;
        mCurrentShuangpinCustomMap = customMap;
        int i = 0;
        if (customMap != null) {
            i = customMap.length;
        }
        return LocalEngine.nativeSmartSetDoublePhoneType(shuangpinType, customMap, i);
    }

    public int setSmartStrokeFilter(int strokeLen) {
        int nativeSmartStrokeFilter = LocalEngine.nativeSmartStrokeFilter(strokeLen);
        if (DebugLog.isEnabled()) {
            DebugLog.info(TAG, "setSmartStrokeFilter:stroke:" + strokeLen + ",ret:" + nativeSmartStrokeFilter);
        }
        return nativeSmartStrokeFilter;
    }

    public int swypeDecode(StrokePoints trail) {
        if (DebugLog.isEnabled()) {
            print(trail);
        }
        return LocalEngine.nativeSmartProcessTrail(trail.getXArray(), trail.getYArray(), trail.points.size());
    }

    public boolean unloadClassDict(String dictPath) {
        if (TextUtils.isEmpty(dictPath)) {
            return false;
        }
        boolean nativeSmartDetachClassDict = LocalEngine.nativeSmartDetachClassDict(dictPath);
        if (nativeSmartDetachClassDict) {
            for (Iterator<WordCandidate> it = mLoadedClassDictList.values().iterator(); it.hasNext(); ) {
                if (dictPath.equals(it.next().suffix)) {
                    it.remove();
                }
            }
        }
        return nativeSmartDetachClassDict;
    }
}
