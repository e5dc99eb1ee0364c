package com.valsaro.inputmethod.input.composing;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.valsaro.inputmethod.input.ime.ImeContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * Composing and committing on a real EditText's InputConnection, as ImeManager drives its
 * ComposingTracker: commitText shows composing text, setComposingText commits it.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposingTrackerTest {
    private EditText editText;
    private ComposingTracker tracker;

    @Before
    public void setUp() {
        editText = new EditText(RuntimeEnvironment.getApplication());
        final InputConnection connection = editText.onCreateInputConnection(new EditorInfo());
        ImeContext ime = (ImeContext) Proxy.newProxyInstance(ImeContext.class.getClassLoader(),
                new Class<?>[] {ImeContext.class},
                (proxy, method, args) -> "getInputConnection".equals(method.getName()) ? connection : null);
        tracker = new ComposingTracker(ime);
    }

    @Test
    public void composingIsReplacedThenCommitted() {
        tracker.setComposingText("ni");
        tracker.setComposingText("你");
        assertEquals("你", editText.getText().toString());

        tracker.commitText("你好");
        tracker.commit();
        assertEquals("你好", editText.getText().toString());

        // the next composing text goes after the committed text
        tracker.setComposingText("a");
        tracker.clear();
        tracker.setComposingText("b");
        assertEquals("你好ab", editText.getText().toString());
    }
}
