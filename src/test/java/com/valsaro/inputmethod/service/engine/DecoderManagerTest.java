package com.valsaro.inputmethod.service.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.valsaro.inputx.R;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.decoder.callback.ResultNotify;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Keys through DecoderManager, KeystokeDecoderImpl and LocalKeystokeInput to the engine. */
@RunWith(RobolectricTestRunner.class)
public class DecoderManagerTest {
    private DecoderManager manager;
    private final List<String> committed = new ArrayList<>();

    @Before
    public void setUp() {
        manager = new DecoderManager(RuntimeEnvironment.getApplication(), new HcrSession(),
                new HcrSessionFactory(), null);
        manager.inputSink = new Sink();
        manager.setListener(new Settings());
    }

    @After
    public void tearDown() {
        manager.keystokeDecoder.release();
    }

    @Test
    public void pinyinChoiceKeepsTheRestOfTheSpell() {
        manager.setInputMode(0x01);
        type("nihao");
        EngineState result = manager.keystokeDecoder.getResult();
        assertEquals("ni'hao", result.spellDisplay.spell);
        manager.chooseCandidateWord(words().indexOf("你"));
        assertEquals("你hao", result.spellDisplay.spell);
        assertTrue(words().contains("好"));
        manager.chooseCandidateWord(words().indexOf("好"));
        assertEquals("你好", committed.get(committed.size() - 1));

        // the whole choice was learned: it comes first next time
        type("nihao");
        assertEquals("你好", words().get(0));
    }

    @Test
    public void nineKeyDigitsGiveCandidatesOfTheirLetters() {
        manager.setInputMode(0x11);
        type("64");
        assertTrue(words().contains("你"));
        assertTrue(manager.keystokeDecoder.getResult().combinations.contains("ni"));
    }

    @Test
    public void englishLettersGoThrough() {
        manager.setInputMode(0x04);
        type("hello");
        assertEquals("hello", words().get(0));
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            manager.inputSpell(key, -1, -1);
        }
    }

    private List<String> words() {
        List<String> words = new ArrayList<>();
        for (Candidate c : manager.keystokeDecoder.getResult().candidates) {
            words.add(c.getText());
        }
        return words;
    }

    /** Keeps what the decoder commits, as SmartDecodeHandler hands it on. */
    private class Sink implements ResultNotify {
        public void onChoose(int type, int index, String text, String showText, int spellLength, boolean autoCommit) {
            if (autoCommit) {
                committed.add(showText);
            }
        }
        public void onResult(int type, EngineState resultElement) { }
        public void onCloudResult(int type, EngineState resultElement) { }
        public void onCommitText(int type, String text, int length) { }
        public void onKeyCode(int keyCode) { }
        public void onMessage(int type, int action, int length) { }
        public void onSpellInput(int type, char c) { }
        public void onDecodeError(int type, int errorId) { }
        public void onFilterChanged(int filterType) { }
        public void onRecognizeStart() { }
        public void onStrokeEnd() { }
    }

    /** The input settings at their defaults; the raw resources as InputEngineProxy opens them. */
    private static class Settings implements DecodeCallback {
        public InputStream openResource(DataSourceType type) {
            Resources res = RuntimeEnvironment.getApplication().getResources();
            switch (type) {
                case eSymbols: return res.openRawResource(R.raw.key_sym);
                case eInternalCustomPhrase: return res.openRawResource(R.raw.cphrase_default);
                case eInnerUserWord: return res.openRawResource(R.raw.inner_userword);
                default: return res.openRawResource(R.raw.py_map);
            }
        }
        public InputStream openClassDict(String fileName) { return null; }
        public List<String> getClassDictNames() { return null; }
        public String getString(int id) { return null; }
        public String getTextBeforeCursor() { return ""; }
        public int getFuzzyRules() { return 0; }
        public int getShuangPinType() { return 0; }
        public boolean isTraditional() { return false; }
        public boolean isKeyCorrectionEnabled() { return false; }
        public boolean isKeyboardPointInput() { return false; }
        public int getHcrMode() { return 0; }
        public int getUpdateDelay() { return 0; }
        public boolean isPredictEnabled() { return false; }
        public boolean isSpaceChooseAssociate() { return false; }
        public boolean isSingleCodeLearnEnabled() { return false; }
        public boolean isUserWordLearnDisabled() { return false; }
        public boolean isPinyinHintEnabled() { return false; }
        public boolean isPinyinCloudEnabled() { return false; }
        public boolean getLayoutParam() { return false; }
        public void onKeystokeInit(boolean success) { }
    }
}
