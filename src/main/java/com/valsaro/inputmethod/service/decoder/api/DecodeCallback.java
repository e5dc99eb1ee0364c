package com.valsaro.inputmethod.service.decoder.api;

import java.io.InputStream;
import java.util.List;

/**
 * Settings and resources that the decoders read from the input method: the dictionary streams,
 * the user's input settings and the text around the cursor.
 */
public interface DecodeCallback {

    /** The raw resources a decoder loads. */
    enum DataSourceType {
        eEnglishMap, ePinyinMap, eSymbols, eStrokeMap, eEmojiAss, eInternalCustomPhrase, eInnerUserWord
    }

    /** Ids for {@link #getString(int)}. */
    final class PathType {
        public static final int SMART_DIR = 0;
        public static final int USER_DICT = 1;
        public static final int CRASH_LOG = 2;
        public static final int HOT_DICT = 3;
        public static final int CUSTOM_PHRASE = 4;
        public static final int USER_ASSOCIATE = 5;
        public static final int CONTACT_INFO = 6;
        public static final int LAYOUT = 7;
        public static final int LAYOUT_RES = 8;
    }

    /** Texts for {@link #getString(int)}. */
    final class TextId {
        public static final int CONTACT_CANDIDATE = PathType.CONTACT_INFO;
    }

    /** The decoder kinds, as the high bits of a result type. */
    final class DecoderType {
        public static final int KEYSTOKE = 0x1000000;
        public static final int HCR = 0x4000000;
    }

    InputStream openResource(DataSourceType type);

    InputStream openClassDict(String fileName);

    List<String> getClassDictNames();

    String getString(int id);

    String getTextBeforeCursor();

    int getFuzzyRules();

    int getShuangPinType();

    boolean isTraditional();

    boolean isKeyCorrectionEnabled();

    boolean isKeyboardPointInput();

    int getHcrMode();

    int getUpdateDelay();

    boolean isPredictEnabled();

    boolean isSpaceChooseAssociate();

    boolean isSingleCodeLearnEnabled();

    boolean isUserWordLearnDisabled();

    boolean isPinyinHintEnabled();

    boolean isPinyinCloudEnabled();

    boolean getLayoutParam();

    void onKeystokeInit(boolean success);
}
