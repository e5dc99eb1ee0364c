package com.valsaro.inputmethod.input.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.InputType;

import com.valsaro.inputmethod.ImeHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The jobs ImeManager does for MineBexIME around the keys: the keyboard for the field's type, the
 * clipboard candidate, the external commit broadcast and
 * a configuration change.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeManagerJobsTest {

    /** Number and phone fields get the digit panel; password, email and URL fields the English 26 keys. */
    @Test
    public void theKeyboardFitsTheField() {
        for (int type : new int[]{InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE}) {
            ImeHarness ime = new ImeHarness(type);
            assertTrue(ime.keys().toString(), ime.keys().containsAll(Arrays.asList("1", "0", "back")));
            ime.press('7');
            assertEquals("7", ime.text());
        }
        for (int variation : new int[]{InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_URI}) {
            ImeHarness ime = new ImeHarness(InputType.TYPE_CLASS_TEXT | variation);
            assertTrue(ime.keys().toString(), ime.keys().containsAll(Arrays.asList("q", "shift", "cn")));
            ime.press('x');
            assertEquals("x", ime.text());
        }
    }

    /** Copied text is offered as a candidate; choosing it commits it. */
    @Test
    public void copiedTextIsOfferedAsACandidate() {
        ImeHarness ime = new ImeHarness();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "hello clip"));
        ime.settle();
        assertTrue(ime.candidates().toString(), ime.candidates().contains("hello clip"));
        ime.tap(ime.shown(Arrays.asList("hello clip")));
        assertEquals("hello clip", ime.text());
    }

    /** The broadcast com.valsaro.inputmethod.commit puts its text into the next started field. */
    @Test
    public void commitBroadcastPutsItsTextIntoTheField() {
        ImeHarness ime = new ImeHarness();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valsaro.inputmethod.commit")
                .putExtra("inputmethod_content", "from outside")
                .putExtra("key_ime_care_fileid", false));
        ime.settle();
        assertEquals("", ime.text());
        ime.ime.onStartInput(ime.info, true);
        ime.settle();
        assertEquals("from outside", ime.text());
    }

    /** Below Android 13 as well, the commit broadcast is taken from this app only. */
    @Test
    public void commitBroadcastOfAnotherAppIsNotTaken() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        ImeHarness ime = new ImeHarness();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        for (Context sender : new Context[]{
                RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0),
                RuntimeEnvironment.getApplication()}) {
            sender.sendBroadcast(new Intent("com.valsaro.inputmethod.commit")
                    .putExtra("inputmethod_content", sender.getPackageName())
                    .putExtra("key_ime_care_fileid", false));
            ime.settle();
            ime.ime.onStartInput(ime.info, true);
            ime.settle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ime.text());
    }

    /**
     * Turned to landscape the IME goes fullscreen (a phone's default) and keeps decoding; turned
     * back, the keyboard the user chose (pinyin 26 keys) is still the one shown.
     */
    @Test
    public void orientationChangeKeepsTheImeWorking() {
        ImeHarness ime = new ImeHarness();
        assertFalse(ime.ime.onEvaluateFullscreenMode());
        ime.dispatch(-1324); // switch menu: pinyin 26 keys
        rotate(ime, "+land", Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(ime.ime.onEvaluateFullscreenMode());
        // landscape keeps a layout of its own: 9 keys unless chosen there
        ime.press('6');
        ime.press('4');
        assertTrue(ime.candidates().toString(), ime.candidates().contains("你"));

        rotate(ime, "+port", Configuration.ORIENTATION_PORTRAIT);
        ime.press('n');
        ime.press('i');
        assertTrue(ime.candidates().toString(), ime.candidates().contains("你"));
    }

    private static void rotate(ImeHarness ime, String qualifiers, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration turned = new Configuration(ime.ime.getResources().getConfiguration());
        turned.orientation = orientation;
        ime.ime.onConfigurationChanged(turned);
        ime.restartInput();
    }
}
