package com.valsaro.inputmethod.input.key;

import static org.junit.Assert.assertEquals;

import com.valsaro.inputmethod.ImeHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeKeysTest {
    private void p(String s) { System.out.println("XX " + s); }
    private void step(ImeHarness ime, String what, Runnable r) {
        try { r.run(); } catch (Throwable t) { p(what + " FAILED " + t); t.printStackTrace(System.out); }
        p(what + ": text='" + ime.text() + "' sel=" + ime.edit.getSelectionStart() + "," + ime.edit.getSelectionEnd() + " keys=" + ime.keys() + " codes=" + ime.codes() + " cands=" + ime.candidates());
    }
    @Test
    public void explore2() {
        ImeHarness ime = new ImeHarness();
        ime.dispatch(-1330);
        com.valsaro.common.util.log.DebugLog.enable();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        step(ime, "CN", () -> ime.press(-1324));
        org.robolectric.shadows.ShadowLog.stream = null;
        step(ime, "e", () -> ime.press('e'));
        step(ime, "edit", () -> ime.dispatch(-1045));
        step(ime, "all", () -> ime.press(-1036));
        step(ime, "copy", () -> ime.press(-1029));
        step(ime, "right", () -> ime.press(-1043));
        step(ime, "paste", () -> ime.press(-1031));
        step(ime, "left", () -> ime.press(-1041));
        step(ime, "select", () -> ime.press(-1034));
        step(ime, "left", () -> ime.press(-1041));
        step(ime, "cut", () -> ime.press(-1033));
    }

    @Test
    public void explore() {
        ImeHarness ime = new ImeHarness();
        step(ime, "start", () -> {});
        step(ime, "EN", () -> ime.press(-1341));
        step(ime, "2", () -> ime.press('2'));
        step(ime, "->en26", () -> ime.dispatch(-1330));
        step(ime, "a", () -> ime.press('a'));
        step(ime, "shift", () -> ime.press(-1016));
        step(ime, "b", () -> ime.press('b'));
        step(ime, "c", () -> ime.press('c'));
        step(ime, "123", () -> ime.press(-1047));
        step(ime, "1", () -> ime.press('1'));
        step(ime, "back", () -> ime.press(-1010));
        step(ime, "sym", () -> ime.press(-1200));
        step(ime, "@", () -> ime.tap(ImeHarness.find(ime.grid(), null, "@", false)));
        step(ime, "back", () -> ime.press(-1010));
        step(ime, "CN", () -> ime.press(-1324));
        step(ime, "->py9", () -> ime.dispatch(-1322));
        step(ime, "edit", () -> ime.dispatch(-1045));
        step(ime, "left", () -> ime.press(-1041));
        step(ime, "select", () -> ime.press(-1034));
        step(ime, "left", () -> ime.press(-1041));
        step(ime, "copy", () -> ime.press(-1029));
        step(ime, "right", () -> ime.press(-1043));
        step(ime, "paste", () -> ime.press(-1031));
        step(ime, "all", () -> ime.press(-1036));
        step(ime, "cut", () -> ime.press(-1033));
        step(ime, "paste", () -> ime.press(-1031));
        step(ime, "back", () -> ime.press(-1010));
        android.content.ClipboardManager cm = (android.content.ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        step(ime, "clip", () -> cm.setPrimaryClip(android.content.ClipData.newPlainText("x", "hello clip")));
        step(ime, "restart", () -> { ime.ime.onFinishInputView(false); ime.ime.onStartInputView(ime.info, true); ime.settle(); });
        step(ime, "broadcast", () -> { org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("com.valsaro.inputmethod.commit").putExtra("inputmethod_content", "from outside").putExtra("key_ime_care_fileid", false)); ime.settle(); });
        step(ime, "restart2", () -> { ime.ime.onStartInput(ime.info, true); ime.settle(); });
        step(ime, "config", () -> { android.content.res.Configuration c = new android.content.res.Configuration(ime.ime.getResources().getConfiguration()); c.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE; org.robolectric.RuntimeEnvironment.setQualifiers("+land"); ime.ime.onConfigurationChanged(c); ime.settle(); p("fullscreen " + ime.ime.onEvaluateFullscreenMode()); });
        step(ime, "6", () -> ime.press('6'));
        step(ime, "4", () -> ime.press('4'));
    }

    @Test
    public void fields() {
        for (int type : new int[]{android.text.InputType.TYPE_CLASS_NUMBER, android.text.InputType.TYPE_CLASS_PHONE,
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI}) {
            ImeHarness ime = new ImeHarness(type);
            step(ime, "type " + Integer.toHexString(type), () -> {});
        }
    }
}
