/*
 * Keeps the set of installed expression packs in memory, installs pack files into the expression
 * directory, deletes them, and loads each pack's expressions for listeners. Background work runs
 * as TaskRunner tasks, and results come back through postMessage codes 1 to 7, which
 * dispatchMessage turns into list changes, cache updates and listener calls. The pack list,
 * content cache, recent list and the map from a remark key to a selected pack id are shared
 * between these paths, and most methods that touch the list and cache are synchronized.
 * setListener must supply the data source before addListener, which then starts either the
 * first-launch copy of the bundled pack or a reload of saved packs. It starts one only while
 * loadState is 0.
 */
package com.valsaro.inputmethod.service.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.config.ThemeFileLocator;
import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.ThreadUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.ContentManager;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.aidl.Marker;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionCategory;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.service.expression.ExpressionSource;
import com.valsaro.inputmethod.service.expression.ExpressionSupport;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.dao.EmojiDao;
import com.valsaro.inputmethod.service.dao.EmojiPackDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Loads, installs and removes expression packs and serves their content to listeners.
public class EmojiManager extends AsyncLoader implements ContentManager {

    protected static final String TAG = "b";

    /**
     * Carries a finished content load from loadEmojiContent to dispatchMessage code 2; refresh
     * holds the caller's outsideLoad flag and is passed back to the listener unchanged.
     */
    final class LoadRequest {
        List<Expression> contents;
        String packageName;
        boolean refresh;
        NamedFinishCallback<List<Expression>> listener;
    }

    /**
     * Posted with code 6 by notifyLoadResult; a resultCode of 0 removes the pack from memory
     * before the listener gets onUpdate.
     */
    final class ResultMessage {
        String packageName;
        int resultCode;
    }

    /**
     * Packs known in memory, in display order. insertEmoji creates the list lazily and code 7
     * replaces it wholesale, so it is null until the first pack arrives and readers check for null
     * and empty.
     */
    private ArrayList<EmojiPack> emojiEntities;

    /**
     * Loaded expressions keyed by pack id, or by "common" for recents. An entry is dropped when
     * its pack is replaced or removed, so the next queryItems reloads it.
     */
    private HashMap<String, List<Expression>> contentCache;

    /**
     * Copied from preferences. While it is true, addListener installs the bundled pack instead of
     * restoring saved ones, then clears the flag both here and in preferences.
     */
    private boolean firstLaunch;

    private final EmojiDao storage;

    /**
     * Supplied by setListener; its item parses pack files and layout folders. While it is unset,
     * queryItems answers null and addListener throws.
     */
    private ValueHolder<ExpressionSource> dataSource;

    /**
     * Most recently used first: markRecent moves an expression to index 0, and loadEmojiContent
     * refills the list from storage for the "common" key.
     */
    private List<Expression> recentContents;

    /**
     * Maps a remark key to the pack id chosen for it. It is kept in preferences in the "key,id|"
     * form that the constructor reads and serializeMappings writes.
     */
    private HashMap<String, String> packageMappings;

    private EmojiPackDao localStore;

    private InnerPreferences preferences;

    private Marker callback;

    private EmojiUpdateListener listener;
    
    /**
     * 0 before loading, 1 while initDefaultExpression or loadSavedExpressions runs, 2 when done.
     * It is written inside TaskRunner tasks and read in addListener.
     */
    private volatile int loadState;

    public EmojiManager(Context ctx, ServiceContext config, EmojiPackDao store, EmojiDao storage) {
        super(ctx, config);
        this.preferences = config.getPreferences();

        // stored as "key,id|key,id|..."
        String selectIds = this.preferences.emojiCurrentSelectId;
        if (!TextUtils.isEmpty(selectIds)) {
            String[] datas = StringUtil.splitByString(selectIds, "|");
            if (datas != null && datas.length != 0) {
                for (String data : datas) {
                    if (!TextUtils.isEmpty(data)) {
                        // Each "|"-separated entry must split on "," into exactly two parts, or it
                        // is skipped. For example "a,x|b,y" gives a→x and b→y, and a repeated key
                        // keeps its last id. The map stays null when no entry qualifies.
                        String[] entity = StringUtil.splitByString(data, ",");
                        if (entity == null) {
                            continue;
                        }

                        if (entity.length != 2) {
                            continue;
                        }

                        if (this.packageMappings == null) {
                            this.packageMappings = new HashMap<String, String>();
                        }

                        this.packageMappings.put(entity[0], entity[1]);
                    }
                }
            }
        }

        // Nothing is loaded yet, so the next addListener starts a load.
        this.loadState = 0;
        this.localStore = store;
        this.storage = storage;
        this.firstLaunch = this.preferences.firstInEmoji;
    }

    @Override
    public final Object get() {
        return this;
    }

    // Returns 0 when nothing changed, 1 when added, 2 when an older version was replaced.
    private synchronized int insertEmoji(EmojiPack entity, int i) {
        if (entity == null || entity.emojiId == null) {
            return 0;
        }

        // The first pack starts the list whatever position i asks for.
        if (this.emojiEntities == null) {
            this.emojiEntities = new ArrayList<EmojiPack>();
            this.emojiEntities.add(entity);
            return 1;
        }

        int count = this.emojiEntities.size();
        for (int j = 0; j < count; j++) {
            EmojiPack pack = this.emojiEntities.get(j);
            // Packs match by emojiId, and a version already present that is equal or higher wins,
            // leaving everything unchanged.
            if (!pack.emojiId.equals(entity.emojiId)) {
                continue;
            }

            if (pack.version >= entity.version) {
                return 0;
            }

            // When i is not -1 and does not exceed the last index, the newer pack is taken out and
            // inserted enabled at index 2; otherwise it takes the old pack's slot. Callers pass -1
            // when loading and 2 when installing: with five packs and i = 2 the pack moves to
            // index 2, and with i = -1 it stays where the old one was.
            if (count - 1 >= i && i != -1) {
                this.emojiEntities.remove(j);
                entity.enabled = true;
                this.emojiEntities.add(2, entity);
            } else {
                this.emojiEntities.set(j, entity);
            }

            // The cached expressions belong to the old version, so they are dropped and reloaded
            // on the next query.
            String id = entity.emojiId;
            if (this.contentCache != null && !this.contentCache.isEmpty()) {
                this.contentCache.remove(id);
            }
            return 2;
        }

        // A new id uses count instead of count - 1, so a position just past the end also counts.
        // For example, count 3 with i = 2 inserts at index 2, and i = -1 appends.
        if (count >= i && i != -1) {
            entity.enabled = true;
            this.emojiEntities.add(2, entity);
        } else {
            this.emojiEntities.add(entity);
        }

        return 1;
    }

    /**
     * Extracts the pack archive into expressionDir/<emojiId>/ and returns that directory with a
     * trailing separator. It returns null when ThemeFileLocator.unzip gives back an empty path.
     * The elapsed time is only logged.
     */
    private static String unzipExpression(String path, String emojiId) {
        long time = System.currentTimeMillis();
        String expFilePathDir = ExpressionPaths.expressionDir() + File.separator + emojiId
                + File.separator;

        path = ThemeFileLocator.unzip(path, expFilePathDir, null);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        long cost = System.currentTimeMillis() - time;
        DebugLog.debug(TAG, "install expression id|time:  " + emojiId + "    " + cost);
        return expFilePathDir;
    }

    /**
     * For example, with "/" as the separator, "/a/p" gives "/a/p/layout/", or "/a/p/layout_land/"
     * for landscape.
     */
    private static String getLayoutDir(String path, boolean landscape) {
        return path + File.separator + (landscape ? "layout_land" : "layout") + File.separator;
    }

    /**
     * Moves expression to the front of the recent list without duplicating it (indexOf uses
     * Expression.equals), stamps its use time, persists it and records mode as the current
     * expression id.
     */
    private synchronized void markRecent(Expression expression, String mode) {
        if (this.recentContents == null) {
            this.recentContents = new ArrayList<Expression>();
        }

        int index = this.recentContents.indexOf(expression);
        if (index != -1) {
            this.recentContents.remove(index);
        }

        this.recentContents.add(0, expression);
        expression.updateExpTime = System.currentTimeMillis();
        this.storage.saveEmoji(expression);
        this.preferences.setCurrentExpressionId(mode);
    }

    /**
     * Loads every file in dir as a pack; a missing dir, a non-directory or an empty listing does
     * nothing. File i gets updateTime -i, so the listing gives 0, -1, -2 and so on, in the
     * unspecified order that File.listFiles returns.
     */
    private void loadDirectory(String mode, File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        final int len = files.length;
        for (int i = 0; i < len; i++) {
            loadEmojiFile(mode, files[i], -i);
        }
    }

    /**
     * Files the data source cannot parse as a pack are ignored, and so are packs whose archive
     * fails to unzip.
     */
    private void loadEmojiFile(String mode, File expFile, int updateTime) {
        String path = expFile.getAbsolutePath();
        EmojiPack entity = this.dataSource.getItem().findPack(path);

        if (entity != null) {
            String dir = unzipExpression(path, entity.emojiId);
            if (TextUtils.isEmpty(dir)) {
                return;
            }

            // Only the pack with the fixed bundled id is marked as the asset pack.
            entity.isAsserts = entity.emojiId.equals("90f61d3d-a7e7-426a-b767-e5c9f5260278");
            entity.parentContentDir = dir;
            entity.prefixPreview(dir);
            // Loaded packs start disabled and carry mode as their remark, which later decides
            // isLocal through packageMappings.
            entity.enabled = false;
            entity.remark = mode;
            entity.updateTime = updateTime;

            // Saved to the local store first, then posted with position -1, so insertEmoji appends
            // the pack or replaces the old one in place.
            storeEmoji(entity);
            sendEmojiMessage(entity, -1);
        }
    }

    /**
     * Without a callback nothing is posted. Otherwise dispatchMessage code 3 calls onFileUpdate
     * with type 15, the key, the path and resultCode: 0 for success, 254 when the copy failed, 255
     * when parsing or unzipping failed.
     */
    private void notifyCallback(String key, String path, UpdateCallback callback, int resultCode) {
        if (callback == null) {
            return;
        }

        AsyncLoader.CallbackRequest request = new AsyncLoader.CallbackRequest();
        request.key = key;
        request.path = path;
        request.callback = callback;
        request.resultCode = resultCode;
        postMessage(3, request);
    }

    /**
     * Hands the loaded list to dispatchMessage code 2, which caches it under key even when it is
     * null and then calls the listener.
     */
    private void postContent(String key, List<Expression> payload, boolean isOutside,
            NamedFinishCallback<List<Expression>> listener) {
        LoadRequest lr = new LoadRequest();
        lr.contents = payload;
        lr.packageName = key;
        lr.refresh = isOutside;
        lr.listener = listener;
        postMessage(2, lr);
    }

    /**
     * Builds a pack's expression list: it picks the item folder matching downloadSource, reads
     * that folder's portrait layout through the data source, and fills in each expression's path
     * and commit data. The "common" key returns the recent list from storage instead. When the
     * pack is unknown or its layout cannot be read, nothing is posted and the listener is not
     * called.
     */
    private void loadEmojiContent(String packageName, boolean outside,
            NamedFinishCallback<List<Expression>> callback, String downloadSource) {
        List<Expression> contents;
        if (!packageName.equals("common")) {
            // The in-memory list is searched before the local store.
            EmojiPack entitiy = findEntity(packageName);
            if (entitiy == null) {
                entitiy = this.localStore.findById(packageName);
            }

            if (entitiy == null) {
                return;
            }

            ExpressionCategory category;
            ArrayList<EmojiPack.Item> items = entitiy.items;
            String dirBase = entitiy.parentContentDir + entitiy.baseContentDir;
            String pkgPath = getLayoutDir(dirBase, false);
            // A pack without items yields a null list.
            if (items == null || items.isEmpty()) {
                category = null;
            } else {
                boolean matched = false;
                EmojiPack.Item defaultItem = null;
                EmojiPack.Item matchedItem = null;
                for (EmojiPack.Item i : items) {
                    String pkg = i.name;
                    // An item with no name, or one whose dir equals the pack's baseContentDir,
                    // becomes the default; when several qualify, the last one in the list wins.
                    if (TextUtils.isEmpty(pkg) || entitiy.baseContentDir.equals(i.dir)) {
                        defaultItem = i;
                    }

                    // An item whose name equals downloadSource matches. For a supported package,
                    // the installed version of that package must also be at least the item's
                    // version, and among matches the highest item version wins. For example, items
                    // "x" v3 and "x" v5 with "x" installed at v4 leave only v3.
                    if (!TextUtils.isEmpty(pkg) && pkg.equals(downloadSource)) {
                        boolean isNewversion = true;
                        if (ExpressionSupport.isSupportedPackage(downloadSource)) {
                            int downloadVersion =
                                    AppInfoUtils.getVersionCode(downloadSource, context);
                            if (downloadVersion < i.version) {
                                isNewversion = false;
                            }
                        }

                        if (isNewversion) {
                            if (matchedItem == null || i.version > matchedItem.version) {
                                matchedItem = i;
                                matched = true;
                            }
                        }
                    }
                }

                String contentDir;
                // A match whose dir is empty falls back to the default item's folder.
                if (matched && !TextUtils.isEmpty(matchedItem.dir)) {
                    contentDir = matchedItem.dir;
                } else {
                    contentDir = defaultItem.dir;
                }

                // 表情兼容逻辑
                String contentPath = getLayoutDir(entitiy.parentContentDir + contentDir, false);
                String lanPath = getLayoutDir(entitiy.parentContentDir + contentDir, true);

                // Parsed from the chosen item's layout folder, with the pack's base layout folder
                // passed as packagePath. A null result ends the load without posting.
                category = getExpressionData(contentPath, pkgPath);
                if (category == null) {
                    return;
                }

                // The name of every named item goes into a list and into a comma-joined string,
                // and both are shared by every expression of the pack. For example, names a and b
                // give "a,b".
                List<String> versions = new ArrayList<String>();
                if (items != null && !items.isEmpty()) {
                    for (EmojiPack.Item i : items) {
                        if (i != null) {
                            String pkg = i.name;
                            if (!TextUtils.isEmpty(pkg)) {
                                versions.add(pkg);
                            }
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < versions.size(); i++) {
                    sb.append(versions.get(i));
                    if (i < versions.size() - 1) {
                        sb.append(",");
                    }
                }

                // Images resolve under <parent><base>/res/, so each child's absPath is that folder
                // followed by its src.
                String resource = dirBase + File.separator + "res" + File.separator;
                List<Expression> undetermined = category.children;
                if (!(undetermined == null || undetermined.isEmpty())) {
                    for (Expression u : undetermined) {
                        u.absPath = resource + u.src;
                        u.asserts = false;
                        u.emoji = false;
                        u.commitType = category.type;
                        u.candidates = versions;
                        u.supportCode = sb.toString();
                    }
                }

                // The category takes the requested key as its name.
                category.name = packageName;
            }

            contents = category != null ? category.children : null;
        } else {
            // The list is refilled under the same lock that markRecent takes, so the two never
            // touch it at once.
            synchronized (this) {
                this.recentContents = this.storage.getEmojis(false);
                contents = this.recentContents;
            }
        }

        postContent(packageName, contents, outside, callback);
    }

    /**
     * With outside set, the listener is reset at once on the calling thread; otherwise the reset
     * goes through code 4 in dispatchMessage.
     */
    private void refresh(boolean outside) {
        if (outside) {
            refreshListener();
            return;
        }

        postMessage(4, null);
    }

    /**
     * Installs a pack file. It renames the file to .exp when needed, copies it to
     * downloadDir/<id>.exp, unzips it, saves the pack and posts it with position 2. Each outcome
     * is reported to supportCallback: 254 when the copy fails, 255 when the file is not a pack or
     * unzipping fails, and 0 with the copied path on success.
     */
    private boolean installExpressionFile(String key, String path, UpdateCallback supportCallback) {
        String filePath = path;
        EmojiPack entity = this.dataSource.getItem().findPack(filePath);

        if (entity != null) {
            // The new name swaps the text after the last dot for .exp, splitting at the last "/".
            // For example, "/d/p.zip" becomes "/d/p.exp", and later steps use that name.
            if (!isExpFile(filePath)) {
                int splash = filePath.lastIndexOf("/");
                int dot = filePath.lastIndexOf(".");

                String rename = filePath.substring(0, splash);
                rename = rename + File.separator;
                rename = rename + filePath.substring(splash + 1, dot);
                rename = rename + ".exp";

                File to = new File(rename);
                File from = new File(filePath);
                from.renameTo(to);
                filePath = rename;
            }

            if (!FileUtil.copyFile(filePath, ExpressionPaths.downloadDir() + entity.emojiId + ".exp",
                        true)) {
                notifyCallback(key, path, supportCallback, 254);
                return false;
            }

            // Unzips from the renamed source path, not from the copy in downloadDir.
            String dir = unzipExpression(filePath, entity.emojiId);
            if (TextUtils.isEmpty(dir)) {
                notifyCallback(key, path, supportCallback, 255);
                return false;
            }

            entity.parentContentDir = dir;
            entity.prefixPreview(dir);
            storeEmoji(entity);
            notifyCallback(key, ExpressionPaths.downloadDir() + entity.emojiId + ".exp",
                supportCallback, 0);
            sendEmojiMessage(entity, 2);
            return true;
        }

        notifyCallback(key, path, supportCallback, 255);
        return false;
    }

    /**
     * Wraps the pack and its insert position in a Message; dispatchMessage code 1 unwraps it and
     * passes arg1 to insertEmoji.
     */
    private void sendEmojiMessage(EmojiPack entitiy, int arg) {
        Message message = Message.obtain();
        message.obj = entitiy;
        message.arg1 = arg;
        postMessage(1, message);
    }

    private void installWithBundle(String key, String path, Bundle bundle,
            UpdateCallback supportCallback) {
        installExpressionFile(key, path, supportCallback);
    }

    private synchronized void setEmojiEntities(ArrayList<EmojiPack> entities) {
        this.emojiEntities = entities;
    }

    /**
     * Matches by emojiId only and ignores version.
     */
    private synchronized boolean containsEntity(EmojiPack entity) {
        if (this.emojiEntities == null || this.emojiEntities.isEmpty()) {
            return false;
        }

        for (EmojiPack e : this.emojiEntities) {
            if (e.emojiId.equals(entity.emojiId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the pack id stored for remark equals packageName. For example, with mapping
     * {"k": "p1"}, ("p1", "k") gives true, while ("p2", "k") or a null remark gives false.
     */
    private boolean isPackageMapped(String packageName, String remark) {
        if (this.packageMappings == null || this.packageMappings.isEmpty()) {
            return false;
        }

        if (remark == null) {
            return false;
        }

        if (this.packageMappings.get(remark) == null) {
            return false;
        }

        return this.packageMappings.get(remark).equals(packageName);
    }

    /**
     * Runs under the manager lock, so two content loads never parse at the same time.
     */
    private synchronized ExpressionCategory getExpressionData(String skinPath, String packagePath) {
        return this.dataSource.getItem().findCategory(skinPath, packagePath);
    }

    /**
     * Type 1 calls onAdd. Any other type, including 2 from an update or a content load, calls
     * onRemove. The field is read once into a local, so a clear in between cannot null it
     * mid-call.
     */
    private void notifyListener(EmojiPack data, int type) {
        EmojiUpdateListener listener = this.listener;
        if (listener == null) {
            return;
        }

        if (type == 1) {
            listener.onAdd(data);
        } else {
            listener.onRemove(data);
        }
    }

    /**
     * Saves the list, then code 7 keeps only the packs already in memory and adopts that list's
     * order.
     */
    private void persistEmojiList(ArrayList<EmojiPack> entities) {
        localStore.saveAll(entities);
        postMessage(7, entities);
    }

    /**
     * A pack counts as installed when expressionDir/<id>/info.ini exists.
     */
    private static boolean isExpressionInstalled(EmojiPack entity) {
        String id = entity.emojiId;
        String infoPath = ExpressionPaths.expressionDir() + File.separator + id + File.separator
                + "info.ini";
        return FileUtil.exists(infoPath);
    }

    /**
     * Null when the key was never loaded. A cached null list also comes back as null, so
     * queryItems loads it again.
     */
    private synchronized List<Expression> getCachedContent(String key) {
        if (this.contentCache == null || this.contentCache.isEmpty()) {
            return null;
        }

        return this.contentCache.get(key);
    }

    private void storeEmoji(EmojiPack entity) {
        this.localStore.save(entity);
    }

    /**
     * Scans downloadDir for pack files and uses role as each pack's remark.
     */
    private void loadFromStorage(String role) {
        loadDirectory(role, new File(ExpressionPaths.downloadDir()));
    }

    /**
     * Announces every installed in-memory pack to the listener again as an add, with remark set to
     * mode and isLocal recomputed, and drops packs whose files are gone. Missing ids are collected
     * first, so removeEntity does not change the list during the loop.
     */
    private synchronized void refreshEntities(String mode) {
        if (this.emojiEntities == null || this.emojiEntities.isEmpty()) {
            return;
        }

        List<String> ids = new ArrayList<String>();
        EmojiPack entity;
        for (int i = 0; i < this.emojiEntities.size(); i++) {
            entity = this.emojiEntities.get(i);
            String id = entity.emojiId;
            if (!isExpressionInstalled(entity)) {
                ids.add(id);
            } else {
                entity.remark = mode;
                entity.isLocal = isPackageMapped(entity.emojiId, mode);
                entity.enabled = false;
                notifyListener(entity, 1);
            }
        }

        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            removeEntity(id);
            // File deletion runs as its own task, after the in-memory entry is already gone.
            TaskRunner.executeWithPriority(() -> deleteExpressionFiles(id), PanelType.eEmoji);
        }
    }

    /**
     * Exact id match; null when the list is empty.
     */
    private synchronized EmojiPack findEntity(String key) {
        if (this.emojiEntities == null || this.emojiEntities.isEmpty()) {
            return null;
        }

        for (EmojiPack pack : this.emojiEntities) {
            if (key.equals(pack.emojiId)) {
                return pack;
            }
        }

        return null;
    }

    /**
     * Case-sensitive suffix check.
     */
    private static boolean isExpFile(String file) {
        if (file.endsWith(".exp")) {
            return true;
        }

        return false;
    }

    private void refreshListener() {
        EmojiUpdateListener listener = this.listener;
        if (listener == null) {
            return;
        }

        listener.onReset();
    }

    private boolean deleteExpression(String entityId) {
        // Deleting the bundled pack is recorded, so initDefaultExpression stops copying it out of
        // the assets.
        if (entityId.equals("90f61d3d-a7e7-426a-b767-e5c9f5260278")) {
            this.preferences.markInnerExpressionDelete();
        }

        // The entry is taken out of the local store. The result says whether the store held the
        // id: removeAll and rename delete files only when it did, and report 255 otherwise.
        boolean stored = this.localStore.exists(entityId);
        this.localStore.delete(entityId);
        return stored;
    }

    /**
     * Writes "key,id|" for each entry, including the trailing "|", in HashMap order, and returns
     * null when there are no mappings. For example, {"k": "p"} gives "k,p|", which the constructor
     * can read back.
     */
    private String serializeMappings() {
        if (this.packageMappings == null || this.packageMappings.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : this.packageMappings.entrySet()) {
            sb.append(entry.getKey());
            sb.append(",");
            sb.append(entry.getValue());
            sb.append("|");
        }

        return sb.toString();
    }

    /**
     * Drops every mapping whose value is key and saves the rest to preferences, then removes the
     * first list entry with that id along with its cached content.
     */
    private synchronized void removeEntity(String key) {
        if (this.packageMappings != null && !this.packageMappings.isEmpty()) {
            HashMap<String, String> newmaps = new HashMap<String, String>();
            for (Map.Entry<String, String> a : this.packageMappings.entrySet()) {
                String id = a.getValue();
                if (id.equals(key)) {
                    continue;
                }

                newmaps.put(a.getKey(), id);
            }

            this.packageMappings = newmaps;
            config.getPreferences().setEmojiCurrentSelectId(serializeMappings());
        }

        int count = this.emojiEntities.size();
        for (int j = 0; j < count; j++) {
            if (this.emojiEntities.get(j).emojiId.equals(key)) {
                this.emojiEntities.remove(j);
                break;
            }
        }

        if (this.contentCache != null && !this.contentCache.isEmpty()) {
            this.contentCache.remove(key);
        }
    }

    /**
     * Rescans downloadDir with the app's own package name as remark, then resets the listener
     * through code 4.
     */
    private void loadDefaultPackage() {
        loadFromStorage(this.context.getPackageName());
        refresh(false);
    }

    /**
     * Removes the store entry, the .exp copy and the unzipped folder, whether or not the store
     * held the id.
     */
    private void deleteExpressionFiles(String id) {
        deleteExpression(id);
        FileUtil.delete(ExpressionPaths.downloadDir() + id + ".exp");
        FileUtil.delete(ExpressionPaths.expressionDir() + File.separator + id);
    }

    // Copies the bundled expression pack out of the assets unless the user deleted it.
    private void initDefaultExpression(String remark) {
        // Marked as loading before any work starts, so addListener does not start a second load.
        this.loadState = 1;

        if (!this.preferences.innerExpressionDelete) {
            String emojiOutputDir = ExpressionPaths.downloadDir();
            FileUtil.makeDirs(emojiOutputDir);
            // Clears the extensionless path of the same id before the archive is copied out of the
            // assets.
            FileUtil.delete(emojiOutputDir + "90f61d3d-a7e7-426a-b767-e5c9f5260278");
            String outputPath = emojiOutputDir + "90f61d3d-a7e7-426a-b767-e5c9f5260278.exp";
            FileUtil.copyAsset(this.context, "expression/90f61d3d-a7e7-426a-b767-e5c9f5260278.exp",
                    outputPath);
            // The bundled pack gets updateTime 1, above the 0, -1 and so on of scanned files. It
            // also sits in downloadDir, so the scan below reads it again, and insertEmoji ignores
            // that copy because its version is not higher.
            loadEmojiFile(remark, new File(outputPath), 1);
        }

        loadFromStorage(remark);
        refresh(false);
        this.loadState = 2;
    }

    /**
     * Restores packs from the local store in findAllRecent order, or scans downloadDir when the
     * store is empty. Store entries whose files are missing are removed from the store. Only
     * installed packs are counted, and they get updateTime 0, -1, -2 and so on.
     */
    private void loadSavedExpressions(String id) {
        this.loadState = 1;
        List<EmojiPack> entities = this.localStore.findAllRecent();
        if (entities == null || entities.isEmpty()) {
            loadFromStorage(id);
        } else {
            EmojiPack entity;
            int updateTime = 0;
            for (int i = 0; i < entities.size(); i++) {
                entity = entities.get(i);
                if (!isExpressionInstalled(entity)) {
                    deleteExpression(entity.emojiId);
                } else {
                    entity.enabled = false;
                    entity.remark = id;
                    entity.updateTime = -updateTime;
                    sendEmojiMessage(entity, -1);
                    updateTime++;
                }
            }
        }

        refresh(false);
        this.loadState = 2;
    }

    /**
     * Receives each posted object in message.obj and applies it by code: 1 inserts a pack, 2
     * caches content, 3 runs a file callback, 4 resets the listener, 5 refreshes packs, 6 applies
     * a delete result, 7 replaces the list.
     */
    @Override
    public final void dispatchMessage(int what, Message message) {
        switch (what) {
            case 1:
                Message info = (Message) message.obj;
                EmojiPack entitiy = (EmojiPack) info.obj;
                // isLocal is set only when insertEmoji changed the list. A result of 1 reaches the
                // listener as onAdd, and 2 as onRemove.
                int rt = insertEmoji(entitiy, info.arg1);
                if (rt != 0) {
                    entitiy.isLocal = isPackageMapped(entitiy.emojiId, entitiy.remark);
                    notifyListener(entitiy, rt);
                }
                break;
            case 2:
                LoadRequest request = (LoadRequest) message.obj;
                NamedFinishCallback<List<Expression>> listener = request.listener;
                String packageName = request.packageName;
                List<Expression> contents = request.contents;

                if (this.contentCache == null) {
                    this.contentCache = new HashMap<String, List<Expression>>();
                }

                // Cached before the listener runs, so a queryItems made from inside onFinish hits
                // the cache.
                this.contentCache.put(packageName, contents);

                listener.onFinish(request.packageName, request.refresh, request.contents);

                notifyListener(findEntity(request.packageName), 2);
                break;
            case 3:
                AsyncLoader.CallbackRequest callbackRequest =
                        (AsyncLoader.CallbackRequest) message.obj;
                callbackRequest.callback.onFileUpdate(15, callbackRequest.key,
                        callbackRequest.path, callbackRequest.resultCode);
                break;
            case 4:
                refreshListener();
                break;
            case 5:
                refreshEntities((String) message.obj);
                break;
            case 6:
                ResultMessage resultMsg = (ResultMessage) message.obj;
                int resultCode = resultMsg.resultCode;
                if (resultCode == 0) {
                    removeEntity(resultMsg.packageName);
                }

                EmojiUpdateListener updateListener = this.listener;
                if (updateListener != null) {
                    updateListener.onUpdate(resultMsg.packageName, resultCode);
                }
                break;
            case 7:
                ArrayList<EmojiPack> mayRemoved = (ArrayList<EmojiPack>) message.obj;
                // Walks backwards, so remove(i) does not shift indexes still to be checked. For
                // example, [a, b, c] with only a and c in memory becomes [a, c].
                for (int i = mayRemoved.size() - 1; i >= 0; i--) {
                    if (!containsEntity(mayRemoved.get(i))) {
                        mayRemoved.remove(i);
                    }
                }
                setEmojiEntities(mayRemoved);
                break;
            default:
                break;
        }
    }

    @Override
    public final void register(Marker callback) {
        this.callback = callback;
    }

    /**
     * Must run before addListener, which throws without a data source.
     */
    @Override
    public final void setListener(ValueHolder dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final void select(EmojiPack entity) {
        // Only enabled packs change the mapping. The whole map is then written to preferences,
        // replacing any earlier pick for the same key.
        if (entity.enabled) {
            if (this.packageMappings == null) {
                this.packageMappings = new HashMap<String, String>();
            }

            // packs that are not loaded yet are mapped under a fixed key
            if (findEntity(entity.emojiId) != null) {
                this.packageMappings.put(entity.remark, entity.emojiId);
            } else {
                this.packageMappings.put("com.valsaro.smsemoji", entity.emojiId);
            }

            config.getPreferences().setEmojiCurrentSelectId(serializeMappings());
        }
    }

    /**
     * Posts the result as code 6, so removal from memory happens in dispatchMessage rather than in
     * the deleting task.
     */
    protected final void notifyLoadResult(String id, int resultCode) {
        ResultMessage message = new ResultMessage();
        message.packageName = id;
        message.resultCode = resultCode;
        postMessage(6, message);
    }

    /**
     * Replaces any earlier listener and refreshes in-memory packs, directly on the main thread or
     * through code 5 from other threads. If loading has finished (state 2), the listener is reset
     * and nothing else runs. Otherwise the first launch copies the bundled pack and later launches
     * restore saved packs, each as a TaskRunner task started only from state 0.
     */
    @Override
    public final void addListener(String packageName, EmojiUpdateListener listener) {
        if (listener == null) {
            throw new NullPointerException("regester EmojiRegesterListener is null");
        }

        if (this.dataSource == null) {
            throw new NullPointerException("Emoji entity is null");
        }

        this.listener = listener;

        boolean isMain = ThreadUtils.isMainThread();

        if (isMain) {
            refreshEntities(packageName);
        } else {
            postMessage(5, packageName);
        }

        // State 1 falls through, so the first-launch flag can still be cleared below.
        if (loadState == 1 || loadState == 2) {
            if (loadState == 2) {
                refresh(isMain);
                return;
            }
        }

        if (this.firstLaunch) {
            if (loadState != 1 && loadState != 2) {
                TaskRunner.executeWithPriority(() -> initDefaultExpression(packageName), PanelType.eEmoji);
            }
            this.preferences.clearFirstInEmoji();
            this.firstLaunch = false;
            return;
        }

        if (loadState != 1 && loadState != 2) {
            TaskRunner.executeWithPriority(()-> loadSavedExpressions(packageName), PanelType.eEmoji);
        }
    }

    /**
     * Recording runs as a task, so the recent list changes after this call returns.
     */
    @Override
    public final void addItem(String tabIndex, Expression item) {
        TaskRunner.executeWithPriority(() -> markRecent(item, tabIndex), PanelType.eEmoji);
    }

    /**
     * Installs the file at path as a pack in a TaskRunner task; the result reaches supportCallback
     * through code 3.
     */
    @Override
    public final void requestAssist(String key, String path, Bundle metas,
            UpdateCallback supportCallback) {
        TaskRunner.executeWithPriority(() -> installWithBundle(key, path, metas, supportCallback), PanelType.eEmoji);
    }

    /**
     * Answers from the cache at once when it can, and with null when no data source is set.
     * Otherwise it loads in a TaskRunner task and answers through dispatchMessage code 2. key is
     * the pack id and path is the source package name used to pick an item folder.
     */
    @Override
    public final void queryItems(String key, String path, boolean outsideLoad,
            NamedFinishCallback<List<Expression>> listener) {
        if (listener == null) {
            throw new NullPointerException("emoji data listener is null");
        }

        List<Expression> memoryContent = getCachedContent(key);
        DebugLog.debug(TAG, "loadContent: " + key + " ,packagename: " + path + " memcontent: " + memoryContent);

        if (memoryContent != null) {
            listener.onFinish(key, outsideLoad, memoryContent);
            return;
        }

        if (this.dataSource == null) {
            listener.onFinish(key, outsideLoad, null);
            return;
        }

        TaskRunner.execute(() -> loadEmojiContent(key, outsideLoad, listener, path));
    }

    /**
     * Saves captures; code 7 then narrows them to packs already in memory and adopts their order.
     */
    @Override
    public final void addAll(ArrayList<EmojiPack> captures) {
        TaskRunner.executeWithPriority(() -> persistEmojiList(captures), PanelType.eEmoji);
    }

    @Override
    public final void removeAll(final List<String> ids) {
        // Deletes each id in turn and reports each one separately through notifyLoadResult.
        TaskRunner.executeWithPriority(new Runnable() {

            @Override
            public final void run() {
                for (String id : ids) {
                    boolean ret = deleteExpression(id);
                    int resultCode = 0;
                    if (!ret) {
                        resultCode = 255;
                    } else {
                        FileUtil.delete(ExpressionPaths.downloadDir() + id + ".exp");
                        FileUtil.delete(ExpressionPaths.expressionDir() + File.separator + id);
                        resultCode = 0;
                    }
                    notifyLoadResult(id, resultCode);
                }
            }
        }, PanelType.eEmoji);
    }

    @Override
    public final synchronized boolean contains(String emojiId) {
        if (this.emojiEntities == null || this.emojiEntities.isEmpty()) {
            return false;
        }

        for (EmojiPack pack : this.emojiEntities) {
            if (pack.emojiId.equals(emojiId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean delete(String entityId) {
        return installExpressionFile(null, entityId, null);
    }

    @Override
    public final void rename(final String id) {
        // Deletes the single pack id the same way removeAll deletes each of its ids.
        TaskRunner.executeWithPriority(new Runnable() {

            @Override
            public final void run() {
                boolean ret = deleteExpression(id);
                int resultCode = 0;
                if (!ret) {
                    resultCode = 255;
                } else {
                    FileUtil.delete(ExpressionPaths.downloadDir() + id + ".exp");
                    FileUtil.delete(ExpressionPaths.expressionDir() + File.separator + id);
                    resultCode = 0;
                }
                notifyLoadResult(id, resultCode);
            }
        }, PanelType.eEmoji);
    }

    @Override
    public final void clear() {
        // Dropping the listener makes later notifyListener and refreshListener calls do nothing
        // before cancelAll runs.
        DebugLog.debug(TAG, "unregester");
        this.listener = null;
        cancelAll();
    }

    @Override
    public final void sync() {
        // Rescans downloadDir as a TaskRunner task, whatever loadState holds.
        TaskRunner.executeWithPriority(() -> loadDefaultPackage(), PanelType.eEmoji);
    }

    @Override
    public final String getName() {
        return this.preferences.currentExpressionId;
    }
}
