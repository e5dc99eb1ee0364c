package com.valsaro.inputmethod.service.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The decoding pipeline as InputEngineProxy.initEngine wires it: DecoderFacade, the engine thread
 * (SmartDecodeHandler, DecoderManager, KeystokeDecoderImpl, LocalKeystokeInput) and the results
 * handed back on the main thread (DecoderWorker) to the ResultCallback the input method sets.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderPipelineTest {
    private DecoderFacade proxy;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        proxy = new DecoderFacade(context);
        // the input method's settings: defaults, resources from the app (DictResourceProvider's
        // job, which needs the input method's AppComponents)
        proxy.setListener((DecodeCallback) Proxy.newProxyInstance(DecodeCallback.class.getClassLoader(),
                new Class<?>[] {DecodeCallback.class}, (p, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if ("openResource".equals(method.getName())) {
                        return context.getResources().openRawResource(R.raw.py_map);
                    }
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                }));
        proxy.setCallback(recorder);
        proxy.setInputMode(0x01);
        settle();
    }

    /** Waits for the engine thread (isLoaded is answered on it), then runs the main thread. */
    private void settle() {
        proxy.isLoaded();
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
        assertTrue(words.toString(), words.contains("你"));

        // a character for the first syllable keeps the rest of the spell; the last one commits all
        proxy.chooseCandidateWord(words.indexOf("你"));
        settle();
        assertEquals("你hao", proxy.getResults().getSpellText());
        proxy.chooseCandidateWord(candidates().indexOf("好"));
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

    @Test
    public void askingPastTheLastCandidateLeavesTheEngineAnswering() {
        type("ni");
        DecoderResult result = proxy.getResults();
        int i = 0;
        while (i < 10000 && result.getCandidate(i) != null) {
            i++;
        }
        assertTrue(i > 0 && i < 10000);

        proxy.delete(0);
        settle();
        assertEquals("n", proxy.getResults().getSpellText());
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
