/*
 * Delivers a chosen Expression to the editor in the way picked by a mode code. It may set text or
 * a file path as composing text. It may copy text to the clipboard and then fire a paste 200 ms
 * later through PasteHandler. It may also hand a path to a ShareHandler that the factory builds on
 * first use. Several modes decode comma-separated hex numbers into chars, and image modes may
 * first write a JPEG copy beside the source file. Failing branches break to one shared failure
 * toast and return false; an unknown mode returns true without acting.
 */
package com.valsaro.inputmethod.input.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.valsaro.common.util.clipboard.ClipboardLabelUtils;
import com.valsaro.common.util.clipboard.ClipboardTextUtils;
import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionSupport;
import com.valsaro.inputx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * @表情包提交器
 *
 *       默认表情包提交器，提交选中的表情到当前输入框
 */
public final class ExpressionCommitter {

    private Context context;
    ImeContext editor;
    public AssistClient externalService;
    private DialogHost toaster;

    private final FeatureHost config;
    /**
     * Built lazily by ShareHandlerFactory on first share and reused afterwards.
     */
    private ShareHandler imageShare;

    private ShareHandler textShare;
    /**
     * Runs the delayed paste on the main looper after the clipboard has been filled.
     */
    private PasteHandler pasteHandler;

    /**
     * The editor must be non-null, since its Context is read here.
     */
    public ExpressionCommitter(ImeContext editor, DialogHost toaster, FeatureHost config) {
        this.editor = editor;
        this.config = config;
        this.context = editor.getContext();
        this.toaster = toaster;
        this.pasteHandler = new PasteHandler(this);
    }

    private static String resolvePath(Expression expression) {
        // Returns sbcode when AppInfoUtils.isWeChat accepts cachedPath and sbcode is set;
        // otherwise it returns unicode.
        return AppInfoUtils.isWeChat(expression.cachedPath) && expression.sbcode != null ? expression.sbcode : expression.unicode;
    }

    /**
     * 提交指定表情
     *
     * @param expression 指定表情
     * @param mode 输入方式
     * @return 是否提交成功
     */
    public boolean commitExpression(Expression expression, int mode) {
        // A null expression only shows the failure toast.
        if (expression == null) {
            // 提交失败提示
            toaster.showToastTip(R.string.expression_commit_fail);
            return false;
        }
        // Without WRITE_EXTERNAL_STORAGE a load-failed toast appears; with it, the message chosen
        // by sortIndex is shown. Both cases return false.
        if (!expression.checked) {
            if (!PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                toaster.showToastTip(R.string.expression_load_failed_toast_tip);
            } else {
                showToast(expression.sortIndex);
            }
            return false;
        }

        String text = null;
        String unicode = null;

        // For an emoji whose text is "A#sep#B#sep#C", text becomes "A" and unicode "C"; any other
        // text keeps unicode null.
        if (expression.emoji) {
            text = expression.text;
            if (text != null && text.contains("#sep#")) {
                String[] unicodes = text.split("#sep#");
                if (unicodes != null) {
                    text = unicodes[0];
                    unicode = unicodes[unicodes.length - 1];
                } else {
                    text = expression.text;
                    unicode = null;
                }

            } else {
                text = expression.text;
                unicode = null;
            }
        } else {
            text = expression.text;
            unicode = null;
        }

        switch (mode) {
            // Converts the file to JPEG and composes the JPEG path after applyMode(20); a missing
            // file or a failed conversion ends in the failure toast.
            case 1:
                String path = expression.absPath;
                if (!FileUtil.exists(path)) {
                    break;
                }
                path = saveAsJpeg(path);
                if (path == null) {
                    break;
                }
                toaster.applyMode(20);
                editor.setComposingText(path, 0);
                return true;

            case 3:
                // Below Jelly Bean, or with no unicode part, the raw text is composed instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                        unicode == null) {
                    editor.setComposingText(text, 0);
                    return true;
                }

                // "41,42" decodes to "AB"; each hex value is cast to one char, so only its low 16
                // bits are kept.
                String[] _unicodes = TextUtils.split(unicode, ",");
                char[] chars = new char[_unicodes.length];

                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) Integer.valueOf(_unicodes[i], 16).intValue();
                }

                path = new String(chars);
                editor.setComposingText(path, 0);
                return true;

            case 4:
                // Decodes text the same way and pastes it through the clipboard; empty text splits
                // into no parts, decodes to "", and takes the failure path.
                String[] unicodes = TextUtils.split(text, ",");

                if (unicodes == null) {
                    return true;
                }
                chars = new char[unicodes.length];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) Integer.valueOf(unicodes[i], 16).intValue();
                }

                String codeStr = new String(chars);
                if (codeStr.length() == 0) {
                    break;
                }
                this.pasteText(codeStr);
                this.pasteHandler.sendEmptyMessageDelayed(0, 200);
                return true;

            // Composes the decoded text; null or empty text ends in the failure toast.
            case 2:
                String src = text;
                if (src != null && src.length() != 0) {
                    String[] strings = TextUtils.split(src, ",");
                    if (strings != null) {
                        chars = new char[strings.length];
                        for (int i = 0; i < chars.length; i++) {
                            chars[i] = (char) Integer.valueOf(strings[i], 16).intValue();
                        }
                        src = new String(chars);
                        editor.setComposingText(src, 0);
                        return true;
                    }
                    return true;
                }
                break;

            // Needs the file at absPath to exist, then passes that path string to the text share
            // handler.
            case 6:
                String sbcode = expression.absPath;
                if (!FileUtil.exists(sbcode)) {
                    break;
                }
                if (textShare == null) {
                    textShare = ShareHandlerFactory.createTextShare(toaster, editor.getContext());
                }
                textShare.share(sbcode);
                return true;

            // Shares absPath as an image directly, with no existence check and no JPEG conversion.
            case 7:
                sbcode = expression.absPath;
                if (this.imageShare == null) {
                    this.imageShare = ShareHandlerFactory.createImageShare(toaster, editor.getContext());
                    this.imageShare.share(sbcode);
                    return true;
                }
                this.imageShare.share(sbcode);
                return true;

            // Copies the raw text and pastes it 200 ms later.
            case 0:
                this.pasteText(text);
                this.pasteHandler.sendEmptyMessageDelayed(0, 200);
                return true;

            // Like mode 7, but shares the JPEG copy from saveAsJpeg.
            case 5:
                path = expression.absPath;
                path = saveAsJpeg(path);
                if (path == null) {
                    break;
                }
                if (this.imageShare == null) {
                    this.imageShare = ShareHandlerFactory.createImageShare(toaster, editor.getContext());
                    this.imageShare.share(path);
                    return true;
                }
                this.imageShare.share(path);
                return true;

            // Composes the string chosen by resolvePath.
            case 9:
                path = resolvePath(expression);
                editor.setComposingText(path, 0);
                return true;

            // Pastes the string chosen by resolvePath through the clipboard.
            case 10:
                codeStr = resolvePath(expression);
                this.pasteText(codeStr);
                this.pasteHandler.sendEmptyMessageDelayed(0, 200);
                return true;

            default:
                return true;
        }
        // Reached only through the break statements above.
        toaster.showToastTip(R.string.expression_commit_fail);
        return false;
    }

    private void showToast(int index) {
        toaster.showToastTip(ExpressionSupport.getUnsupportedMessageId(index));
    }

    /**
     * 将表情文字复制到剪贴板以便粘贴
     *
     * @param text 需要粘贴的表情文字
     */
    private void pasteText(String text) {
        int apiVersion = Build.VERSION.SDK_INT;
        this.copyToClipboard(text, apiVersion);
    }

    private void copyToClipboard(String text, int apiVersion) {
        // From Honeycomb on, the text is stored as a labelled clip; older versions use the plain
        // text clipboard.
        if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardLabelUtils.copyLabeledText(context, text, "com.valsaro.autosendpic.clip");
        } else {
            ClipboardTextUtils.copyText(context, text);
        }
    }

    /**
     * Writes path + ".jpg", so "/x/a.gif" becomes "/x/a.gif.jpg". An existing copy is returned
     * without decoding again, and a failed decode gives null.
     */
    private static String saveAsJpeg(String path) {
        String newPath = path + ".jpg";
        File file = new File(newPath);
        if (file.exists()) {
            return newPath;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap origin = BitmapUtils.decodeFileWithOptions(path, opts);
        if (origin == null) {
            return null;
        }
        // A failure here is ignored, since opening the output stream below also creates the file.
        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            Bitmap newBitmp = Bitmap.createBitmap(origin).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(newBitmp);
            Paint paint = new Paint();
            // The canvas is filled white before the original is drawn on top, so transparent
            // pixels come out white in the alpha-free JPEG.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(origin, new Matrix(), paint);
            canvas.save();
            canvas.restore();
            // A failed compress or any exception deletes the partial file and returns null.
            if (!newBitmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                file.delete();
                return null;
            }
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            // Flush and close errors are swallowed so the path can still be returned.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return newPath;
    }

    /**
     * Holds the committer weakly, so a pending paste message does not keep it alive; if it has
     * been collected, the message is dropped.
     */
    static final class PasteHandler extends Handler {

        private WeakReference<ExpressionCommitter> owner;

        PasteHandler(ExpressionCommitter committer) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(committer);
        }

        @Override
        public final void handleMessage(Message msg) {
            ExpressionCommitter committer = this.owner.get();
            if (committer == null) {
                return;
            }
            // Only what 0 is handled, the value every delayed paste sends.
            switch (msg.what) {
                case 0:
                    InputConnection inputConnection = committer.editor.getInputConnection();
                    if (inputConnection != null) {
                        // Asks the current InputConnection to perform this context-menu action on
                        // the clipboard text set 200 ms earlier.
                        inputConnection.performContextMenuAction(16908322);
                    }
                    break;
            }
        }
    }
}
