/*
 * Gathers the skins available on the device in a fixed order on a TaskRunner thread. First come
 * camera and album import placeholders (priorities 273 and 274), then user-defined archives (275),
 * then asset themes from the manifest (278, or 277 for the default), then the installed theme
 * (279), then archives in the skin theme directory (280), and last archives from common download
 * folders, installed by SkinLoader and returned through addSkin (280). Each entry goes to
 * listener.onSkinFound. When an entry's name matches selectedName, the found flag is set. The run
 * then ends with reportProgress(0): if nothing matched, it stores the manifest's default skin name
 * under key 20496. Call setSettings before execute, because selectedName is only filled there and
 * several steps read settings without a null check.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.service.config.ThemeEntry;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.config.ThemeTable;
import com.valsaro.inputmethod.service.layout.data.SkinDirectories;
import com.valsaro.inputmethod.service.theme.ThemeManifestLoader;
import com.valsaro.inputmethod.setting.view.tab.skin.data.SkinFileUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinListener;
import com.valsaro.inputmethod.setting.view.tab.skin.loader.SkinLoader;
import com.valsaro.inputmethod.setting.view.tab.skin.model.ResourceSkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 加载本地皮肤文件
 */
public final class LocalSkinTask extends SkinTask {

    /**
     * 默认皮肤选择
     */
    private ResourceSkinInfo selectedSkin;

    /**
     * 设置Provider
     */
    private ServiceClient settings;

    /**
     * Fixed external-storage folders scanned for .it archives at the end of each run; built once
     * when the class loads. A folder that lists nothing is skipped by SkinLoader.updateFiles.
     */
    private final static String[] DOWNLOAD_DIRS = {Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Tencent/QQfile_recv", Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/我的下载/浏览器应用", Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Download", Environment.getExternalStorageDirectory().getAbsolutePath() + "/download",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/UCDownloads",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/QQBrowser/安装包",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/flyflow/downloads",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/360Browser/download",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/apc/ApcBrowser/downloads",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/huohoubrowser/downloads",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/MxBrowser/Downloads",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTDownload",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/kbrowser_fast/download/App",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/ydBrowser/download",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/2345浏览器下载/安装包",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/kbrowser/download/other",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTDownload/other",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/2345浏览器下载/其他",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyCollections/Others"};

    public LocalSkinTask(final Context context, final SkinListener listener) {
        super(context, listener);
    }

    /**
     * Only the final step calls this, and only on an uncancelled run.
     */
    @Override
    protected final void reportProgress(int msg) {
        // If no entry matched selectedName, the default manifest theme recorded by loadSkins is
        // written under key 20496, the same key setSettings reads selectedName from. If no
        // manifest theme was marked default, nothing is written.
        if (!found) {
            final SkinInfo skinInfo;
            if (selectedSkin != null) {
                skinInfo = selectedSkin;
            } else {
                skinInfo = null;
            }
            if (skinInfo != null) {
                settings.setString(20496, skinInfo.getName());
            }
        }
        super.reportProgress(msg);
    }

    /**
     * Lists user-defined .it archives under skin/user_define and reports them with priority 275.
     */
    @Override
    protected final void loadUserSkins() {
        final String desDir = SkinDirs.SKIN_DIR_WITH_SEP + "user_define";
        final String[] fileNames = SkinFileUtils.listSkinFiles(context, "skin" + File.separator + "user_define", ".it", 275);
        // With no user archives, the installed theme is offered instead. It must equal the value
        // under key 20497 exactly and case-sensitively, a different key from selectedName.
        if (fileNames == null || fileNames.length == 0) {
            ResourceSkinInfo skinInfo = buildDefaultSkin();
            String selectedName = settings.getString(20497);
            if (skinInfo != null && TextUtils.equals(skinInfo.getName(), selectedName)) {
                // Setting found here makes loadCurrentSkin return early, so the installed theme is
                // not reported twice in one run.
                found = true;
                if (listener != null && !cancelled) {
                    listener.onSkinFound(skinInfo);
                }
            }
        } else {
            addSkins(fileNames, desDir, 275);
        }
    }

    /**
     * Reads the theme manifest and reports each asset theme that is not excluded and whose info
     * loads.
     */
    @Override
    protected final void loadSkins() {
        ArrayList<ThemeEntry> themes = null;
        // 获取所有皮肤的路径
        final ThemeTable manifest = new ThemeManifestLoader(context).loadManifest();
        if (manifest.themes != null && manifest.themes.size() > 0) {
            Iterator it = manifest.themes.values().iterator();
            // The manifest's values are copied in their iteration order; an empty or null map
            // leaves themes null, and the method returns.
            themes = new ArrayList<ThemeEntry>(manifest.themes.size());
            while (it.hasNext()) {
                themes.add((ThemeEntry) it.next());
            }
        }
        if (themes == null) {
            return;
        }
        for (final ThemeEntry theme : themes) {
            // Exclusion is checked against the manifest entry's name, not the loaded theme's id.
            if (!isExcluded(theme.name)) {
                final String filename = theme.path;
                final String fullpath = theme.path;
                final boolean isDefault = theme.isDefault;
                final String path = "theme" + File.separator + filename;
                // Themes whose asset info fails to load are skipped silently.
                ThemeInfo themeInfo = ThemeInfo.loadFromAssets(filename, context);
                if (themeInfo != null) {
                    final ResourceSkinInfo skinInfo = new ResourceSkinInfo(themeInfo, fullpath, 278);
                    skinInfo.setVersion(filename);
                    // The description points inside the assets, e.g. theme/<path>/<assetPath>,
                    // while version keeps the bare manifest path.
                    skinInfo.setDescription(SkinFileUtils.joinPaths("theme", filename, themeInfo.assetPath));
                    // If several themes are marked default, the last one iterated becomes the
                    // fallback used by reportProgress.
                    if (isDefault) {
                        this.selectedSkin = skinInfo;
                        skinInfo.setPriority(277);
                    }
                    String selectedName = this.selectedName;
                    // Matching here ignores case, so "Blue" matches a selectedName of "blue".
                    if (selectedName != null && selectedName.equalsIgnoreCase(skinInfo.getName())) {
                        found = true;
                    }

                    if (listener != null && !cancelled) {
                        listener.onSkinFound(skinInfo);
                    }
                }
            }
        }
    }

    @Override
    protected final void loadThemeSkins() {
        final String desDir = SkinDirs.SKIN_DIR_WITH_SEP + "theme";
        final String[] fileNames = SkinFileUtils.listSkinFiles(context, "skin" + File.separator + "theme", ".it", 280);
        if (fileNames != null) {
            addSkins(fileNames, desDir, 280);
        }
    }

    @Override
    protected final void startTask() {
        // Resets found and cancelled, so each run decides the selection from scratch.
        resetFlags();
        worker = new Runnable() {
            @Override
            public final void run() {
                final Context context = LocalSkinTask.this.context;
                SkinInfo info = null;
                // Both tip strings are resolved on the worker thread before any cancellation
                // check.
                final String fromCameraTip = context.getString(R.string.theme_import_from_take_photo);
                final String fromAlbumTip = context.getString(R.string.theme_import_from_album);
                info = new ResourceSkinInfo();
                info.setPriority(273);
                info.setTitle(fromCameraTip);
                // These two placeholder calls have no null check, so listener must be non-null
                // when the task runs.
                listener.onSkinFound(info);

                info = new ResourceSkinInfo();
                info.setPriority(274);
                info.setTitle(fromAlbumTip);
                listener.onSkinFound(info);

                // Cancellation is checked between steps; addSkins also checks it per file.
                if (cancelled) {
                    return;
                }
                // 加载用户自定义皮肤文件
                loadUserSkins();
                if (cancelled) {
                    return;
                }
                // 加载清单中的皮肤文件
                loadSkins();
                if (cancelled) {
                    return;
                }
                // 加载当前所使用的皮肤文件
                loadCurrentSkin();
                if (cancelled) {
                    return;
                }
                loadThemeSkins();
                if (cancelled) {
                    return;
                }
                // Downloaded archives are installed into the same theme directory that
                // loadThemeSkins just scanned; each one that succeeds comes back through addSkin.
                String desDir = SkinDirs.SKIN_DIR_WITH_SEP + "theme";
                new SkinLoader(LocalSkinTask.this).updateFiles(DOWNLOAD_DIRS, desDir, ".it");
                if (cancelled) {
                    return;
                }
                // State 0 marks the end of local loading; a cancelled run returns earlier and
                // sends no state at all.
                reportProgress(0);
            }
        };
        TaskRunner.execute(worker);
    }

    @Override
    protected final void loadCurrentSkin() {
        // found set by any earlier step, either a user skin or a manifest theme matching
        // selectedName, suppresses the installed-theme entry.
        if (found) {
            return;
        }
        final ResourceSkinInfo skinInfo = buildDefaultSkin();
        // This comparison is exact and case-sensitive, unlike the case-insensitive matches in
        // loadSkins, addSkin and addSkins.
        if (skinInfo != null && skinInfo.getName().equals(selectedName)) {
            found = true;
            // 添加到回调列表
            if (listener != null && !cancelled) {
                listener.onSkinFound(skinInfo);
            }
        }
    }

    /**
     * selectedName is read once here from key 20496; resetFlags does not refresh it, so a changed
     * setting needs another call.
     */
    public final void setSettings(final ServiceClient settings) {
        this.settings = settings;
        // 初始化选择资源名称
        if (this.settings != null) {
            selectedName = this.settings.getString(20496);
        }
    }

    /**
     * Called by SkinLoader on the worker thread after each archive from the download folders
     * installs; the path serves as both version and description.
     */
    public final void addSkin(final ThemeInfo themeInfo, final String filePath) {
        final ResourceSkinInfo skinInfo = new ResourceSkinInfo(themeInfo, filePath, 280);
        skinInfo.setDescription(filePath);
        if (selectedName != null && selectedName.equalsIgnoreCase(skinInfo.getName())) {
            found = true;
        }
        if (listener != null && !cancelled) {
            listener.onSkinFound(skinInfo);
        }
    }

    /**
     * 判断当前的皮肤名字是否被排除掉
     */
    private boolean isExcluded(final String title) {
        // Key 20498 holds a comma-separated list that is re-read for every theme; with
        // "classic,dark", a title of "dark" is excluded but "Dark" is not, since equals is
        // case-sensitive.
        final String excludes = settings.getString(20498);
        if (TextUtils.isEmpty(excludes)) {
            return false;
        }
        // An empty setting returns false early, and a null split result also counts as not
        // excluded.
        final String[] list = StringUtil.splitEscaped(excludes, ',');
        if (list != null) {
            int foundIndex = -1;
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(title)) {
                    foundIndex = i;
                    break;
                }
            }
            return foundIndex != -1;
        }
        return false;
    }

    /**
     * Returns null when no installed theme info loads; otherwise an entry with priority 279 whose
     * description points at the asset path inside the installed theme directory.
     */
    private ResourceSkinInfo buildDefaultSkin() {
        ResourceSkinInfo skinInfo = null;
        ThemeInfo themeInfo = ThemeInfo.loadFromInstalled(context);
        if (themeInfo != null) {
            skinInfo = new ResourceSkinInfo(themeInfo, SkinDirectories.getThemeDirectory(context), 279);
            skinInfo.setDescription(SkinFileUtils.joinPaths(SkinDirectories.getThemeDirectory(context), themeInfo.assetPath));
        }
        return skinInfo;
    }

    /**
     * 批量添加皮肤列表
     */
    private void addSkins(final String[] names, final String dir, final int priority) {
        // Checked before each file, so a cancel stops the batch part-way and leaves the later
        // names unread.
        for (final String name : names) {
            if (cancelled) {
                break;
            }
            final String filePath = dir + File.separator + name;
            // Archives that yield no theme info are skipped without reporting.
            ThemeInfo themeInfo = ThemeInfo.loadFromArchive(filePath);
            if (themeInfo != null) {
                final ResourceSkinInfo skinInfo = new ResourceSkinInfo(themeInfo, filePath, priority);
                skinInfo.setDescription(filePath);
                // A case-insensitive name match marks the selection as found, so the default-skin
                // fallback in reportProgress is not applied.
                if (selectedName != null && selectedName.equalsIgnoreCase(skinInfo.getName())) {
                    found = true;
                }
                if (listener != null && !cancelled) {
                    listener.onSkinFound(skinInfo);
                }
            }
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
    }
}
