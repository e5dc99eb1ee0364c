package com.valsaro.inputmethod.service.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The decoding pipeline as InputEngineProxy.initEngine wires it: DecoderFacade, the engine thread
 * (SmartDecodeHandler, DecoderManager, KeystokeDecoderImpl, LocalKeystokeInput) and the results
 * handed back on the main thread (DecoderWorker) to the ResultCallback the input method sets.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderPipelineTest {
    private InputEngineProxy proxy;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        proxy = new InputEngineProxy();
        proxy.onInit(context);
        // initEngine's body, with the settings the input method's AppComponents holds
        InputEngineProxy.engine = new DecoderFacade(context);
        InputEngineProxy.engine.setListener(proxy.new DictResourceProvider(
                new UserSettings(context, null), new InnerPreferences(context)));
        proxy.setCallback(recorder);
        proxy.setInputMode(0x01);
        settle();
    }

    /** Waits for the engine thread (isReady is answered on it), then runs the main thread. */
    private void settle() {
        assertTrue(proxy.isReady());
        ShadowLooper.idleMainLooper();
    }

    private void type(String spell) {
        for (char c : spell.toCharArray()) {
            proxy.inputSpell(c, -1, -1);
        }
        settle();
    }

    private List<String> candidates() {
        DecoderResult result = proxy.getResults();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < result.getCount(); i++) {
            words.add(result.getCandidate(i).getText());
        }
        return words;
    }

    @Test
    public void pinyinGivesCandidatesAndChoosingCommits() {
        type("nihao");
        assertTrue(recorder.results > 0);
        assertEquals("ni'hao", proxy.getResults().getSpellText());
        List<String> words = candidates();
        assertTrue(words.toString(), words.contains("你好"));

        proxy.chooseCandidateWord(words.indexOf("你好"));
        settle();
        assertEquals("你好", recorder.committed);
    }

    @Test
    public void deleteRemovesTheLastSpellLetterThenTheEditorsCharacter() {
        type("ni");
        proxy.delete(0);
        settle();
        assertEquals("n", proxy.getResults().getSpellText());

        proxy.delete(0);
        proxy.delete(0);
        settle();
        // with no spell left the delete goes to the editor (bit 0x200 of the delete action)
        assertTrue((recorder.deleteAction & 0x200) != 0);
    }

    /** Records what the decoder reports, as InputKeyHandler receives it. */
    static final class Recorder implements ResultCallback {
        int results;
        String committed;
        int deleteAction;

        @Override
        public void onReset() {
        }

        @Override
        public void onCharInput(int index, char ch) {
        }

        @Override
        public void onCursorMove(int index, int cursorPos) {
        }

        @Override
        public void onStrokeUpdate(int type, int action, int length) {
            deleteAction = action;
        }

        @Override
        public void onCommit(int type, int index, String word, String code, int length, boolean autoCommit) {
            committed = code;
        }

        @Override
        public void onCompose(int composeMode, String text, int cursorPos) {
        }

        @Override
        public void onResult(int resultType) {
            results++;
        }

        @Override
        public void onSwitch(int newMode) {
        }

        @Override
        public void onDelete(int count) {
        }
    }
}
