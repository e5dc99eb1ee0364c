/*
 * Applies emoticon picks and text commits to the editor. handleEvent sends code 4 to
 * applyItemUpdate and code 7 to commitText, and both write through ImeContext.setComposingText.
 * After writing, applyItemUpdate refreshes the panel, records the entry with the candidate manager
 * and pops the input mode state. It then posts message 0 to a weakly held handler, which later
 * resets the alpha of popup 6. When the stored origin is 1, the entry is also added to the
 * results.
 */
package com.valsaro.inputmethod.input.emoticon.action;

import android.os.Handler;
import android.os.Message;

import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;

import java.lang.ref.WeakReference;

/**
 * 表情操作的数据层控制类
 *
 */
public final class EmoticonController {
    private EmoticonMessageHandler messageHandler;
    private InputModeController emoticonData;
    private ImeContext inputEvents;
    private ActionCallback inputCore;
    PanelHost panelView;
    public AssistClient assistant;

    public EmoticonController(ImeContext event, ActionCallback core, InputModeController input,
                              PanelHost dialog) {
        this.inputEvents = event;
        this.panelView = dialog;
        this.inputCore = core;
        this.emoticonData = input;
        // Handler's no-argument constructor binds to the looper of the current thread, so the
        // controller must be built on a thread that has one.
        this.messageHandler = new EmoticonMessageHandler(this);
    }

    /**
     * Static with a weak reference so queued messages do not keep the controller alive; if the
     * controller has been collected, message 0 does nothing.
     */
    static final class EmoticonMessageHandler extends Handler {
        private WeakReference<EmoticonController> controllerRef;

        public EmoticonMessageHandler(EmoticonController controller) {
            this.controllerRef = new WeakReference<EmoticonController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EmoticonController controller = controllerRef.get();
                    if (controller != null) {
                        controller.panelView.setDialogAlpha(6);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 将指定的表情更新到文本区,同时同步表情数据
     *
     * @param entry 需要更新为文本区的表情
     */
    private void applyItemUpdate(SymbolConfig.SymbolEntry entry) {
        // The text goes to the editor first, then the panel refresh, candidate recording and mode
        // pop. The alpha change is posted rather than done inline, so it runs after this call
        // returns.
        inputEvents.setComposingText(entry.data, entry.offset);
        panelView.getEmoticonPanel().refresh();
        inputCore.getCandidateManager().addCandidate(entry.data, entry.offset);
        emoticonData.popState();
        messageHandler.sendEmptyMessage(0);
        // The entry also goes to the symbol recents when the panel was opened from the symbol
        // panel (origin 1).
        if (inputCore.getCandidateManager().getIndex() == 1) {
            inputCore.getResults().addResult(entry.data, entry.offset);
        }
    }

    /**
     * 提交一个文本字符串到输入法
     *
     * @param text    提交的文本
     * @param newCell 随文本一起传递的参数
     */
    private void commitText(String text, int newCell) {
        // Performs the same write as the first step of applyItemUpdate, but without any panel,
        // history or mode side effects.
        inputEvents.setComposingText(text, newCell);
    }

    /**
     * 表情事件的主处理入口
     *
     * @param code 相应表情中的事件号
     * @param arg1 事件的第一个参数
     * @param arg2 事件的第二个参数
     * @return 始终返回 true
     */
    public boolean handleEvent(int code, int arg1, Object arg2) {
        switch (code) {
            // 从表情面板上点击一个表情
            case 4:
                // arg2 must be a SymbolEntry; arg1 is ignored for this code.
                applyItemUpdate((SymbolConfig.SymbolEntry) arg2);
                break;
            // 提交一个文本到输入区
            case 7:
                // arg2 is the text, and arg1 becomes the second setComposingText argument.
                commitText((String) arg2, arg1);
                break;
            default:
                break;
        }
        // Unknown codes do nothing but still return true.
        return true;
    }
}
