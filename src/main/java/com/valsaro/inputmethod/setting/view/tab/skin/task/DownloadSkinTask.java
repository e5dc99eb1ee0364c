/*
 * Turns the styles in the layout configuration into skin entries. startTask runs the loading steps
 * in sequence on a TaskRunner thread and checks the volatile cancelled flag after each one. Only
 * loadSkins does any work here; the current-skin, theme and user steps are empty. Each non-null
 * style becomes a NumberedSkinInfo whose name is the style count, so getNumericId can parse it
 * back. If the run is not cancelled, it ends by reporting state 1.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.task;

import android.content.Context;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.inputmethod.service.layout.data.LayoutInfo;
import com.valsaro.inputmethod.service.layout.data.StyleData;
import com.valsaro.inputmethod.service.layout.parser.LayoutLoader;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinListener;
import com.valsaro.inputmethod.setting.view.tab.skin.model.NumberedSkinInfo;

import java.util.ArrayList;

/**
 * 从布局配置中加载样式皮肤
 */
public final class DownloadSkinTask extends SkinTask {

    public DownloadSkinTask(final Context context, final SkinListener listener) {
        super(context, listener);
    }

    @Override
    protected final void startTask() {
        // Clears found and cancelled so a task that was cancelled before can run again.
        resetFlags();
        // The runnable is kept in the shared worker field and runs off the calling thread, so
        // listener calls arrive on the TaskRunner thread.
        worker = new Runnable() {
            @Override
            public final void run() {
                loadCurrentSkin();
                // Cancellation is only checked between steps; a step already running finishes its
                // own loop, although loadSkins stops reporting once the flag is set.
                if (cancelled) {
                    return;
                }
                loadSkins();
                if (cancelled) {
                    return;
                }
                loadThemeSkins();
                if (cancelled) {
                    return;
                }
                // Sent only when every step finishes uncancelled; LocalSkinTask sends 0 instead.
                reportProgress(1);
            }
        };
        TaskRunner.execute(worker);
    }

    /**
     * No user skins are loaded by this task.
     */
    @Override
    protected final void loadUserSkins() {
    }

    @Override
    public final void loadSkins() {
        LayoutInfo config = new LayoutLoader(context).loadLayoutInfo();
        // With no layout info, nothing is reported and the caller still gets state 1.
        if (config == null) {
            return;
        }
        ArrayList<StyleData> data = null;
        // Values are copied in index order; a null or empty styles collection leaves data null,
        // and the method returns.
        if (config.styles != null) {
            for (int i = 0; i < config.styles.size(); i++) {
                if (data == null)
                    data = new ArrayList<StyleData>();
                data.add(config.styles.valueAt(i));
            }
        }
        if (data == null) {
            return;
        }
        for (StyleData sd : data) {
            if (sd != null) {
                NumberedSkinInfo skinInfo = new NumberedSkinInfo();
                // For example, a style count of 12 becomes the name "12", which getNumericId later
                // turns back into 12.
                skinInfo.setName(Integer.toString(sd.count));
                skinInfo.setTitle(sd.name);
                skinInfo.setDescription(sd.type);
                // Every style entry shares priority 277.
                skinInfo.setPriority(277);
                // The flag is re-checked per style, so a cancel during the loop stops further
                // reports.
                if (listener != null && !cancelled) {
                    listener.onSkinFound(skinInfo);
                }
            }
        }
    }

    @Override
    protected final void loadThemeSkins() {
    }

    @Override
    protected final void loadCurrentSkin() {
    }
}
