package com.valsaro.inputmethod.input.selection;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.DefaultInputModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The editing pad's keys, as KeyActionHandler hands them to the controller SelectionControllerFactory
 * makes, on a real EditText's InputConnection.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSelectionControllerTest {

    @Test
    public void lineKeysMoveTheCursorAndForwardDeleteRemovesTheNextCharacter() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("ab\ncd");
        editText.setSelection(4);
        final InputConnection connection = editText.onCreateInputConnection(new EditorInfo());
        ImeContext ime = (ImeContext) Proxy.newProxyInstance(ImeContext.class.getClassLoader(),
                new Class<?>[] {ImeContext.class},
                (proxy, method, args) -> "getInputConnection".equals(method.getName()) ? connection
                        : "getContext".equals(method.getName()) ? RuntimeEnvironment.getApplication() : null);
        DefaultInputModeManager modes = new DefaultInputModeManager(RuntimeEnvironment.getApplication());
        // not selecting, as the start of input sets it
        modes.setPendingState(8192, 1);
        modes.commitPending();
        TextSelectionController controller = SelectionControllerFactory.create(ime, modes);

        controller.performAction(-1037); // line start
        assertEquals(3, editText.getSelectionStart());
        controller.performAction(-1039); // forward delete
        assertEquals("ab\nd", editText.getText().toString());
        controller.performAction(-1038); // line end
        assertEquals(4, editText.getSelectionEnd());

        editText.setText("\nab");
        editText.setSelection(0);
        controller.performAction(-1038); // line end: the first line is empty
        assertEquals(0, editText.getSelectionStart());
        assertEquals(0, editText.getSelectionEnd());
    }
}
