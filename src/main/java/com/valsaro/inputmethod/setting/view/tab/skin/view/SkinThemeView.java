/*
 * Implements a settings tab page that lists skin packs in a two-column grid and lets the user
 * enable, preview or delete a pack, or build a skin from a camera photo or a gallery image. The
 * constructor takes a shared SkinManager from AppServiceRegistry, rebinds its clients when they
 * are absent or disconnected, registers this view as a LoadCallback and starts loading. collapse
 * builds the grid from the manager's list, onComplete refreshes it when loading ends, and
 * onItemLoaded reacts to an enable attempt. Permission answers arrive in onPermissionResult and
 * returning activity results in show. destroy releases the service and unregisters the callback.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.permission.GrantedCallback;
import com.valsaro.inputmethod.permission.PermissionDialogs;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.base.tab.SettingTab;
import com.valsaro.inputmethod.setting.base.tab.TabTitleData;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.LoadCallback;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinMatcher;
import com.valsaro.inputmethod.setting.view.tab.skin.data.manager.SkinManager;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinPackInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.pool.SkinItemPool;
import com.valsaro.inputmethod.setting.view.tab.skin.task.SkinTask;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinTypeMasks;
import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.adapter.SkinThemeAdapter;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme.ThemeManager;
import com.valsaro.inputx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * 皮肤主题商店页面
 */
public final class SkinThemeView extends LinearLayout
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SettingTab,
        SkinMatcher, LoadCallback {
    /**
     * Cast to Activity for permission dialogs and ThemeManager, so this view only works when it is
     * built with an Activity context.
     */
    private Context mContext;
    //调用皮肤方法类
    private final SkinManager mSkinManager;
    /**
     * Built lazily by collapse and null until then, which is why onItemLoaded and onComplete check
     * it before refreshing.
     */
    private SkinThemeAdapter mGridAdapter;
    private AssistClient mAssistExternal;
    /**
     * Set to the pack clicked in onItemClick, or to the pack found by name in onItemLoaded (null
     * when no match); onItemClick reads its version to choose the tracking event.
     */
    private SkinPackInfo mShowWebSite;
    private ServiceClient mServiceClient;
    /**
     * Created once by showWaitingDialog and then reused; dismissed when a load result arrives or
     * the page pauses.
     */
    private Dialog mWaitingDialog;
    private Dialog mTipDialog;
    /**
     * Shared flag between clicks and onItemLoaded: a successful load opens SkinTryActivity only
     * while this is true, and that path clears it again; pause and a failed load also clear it.
     */
    private boolean mIsWaiting;
    private View mContentView;
    /**
     * Created on the first plain-kind item click; show ignores returning activity results while it
     * is still null.
     */
    private ThemeManager mThemeManager;
    /**
     * The same list object is handed to the adapter, so click positions index straight into it.
     */
    private ArrayList<SkinPackInfo> mSkinShowList;

    private SettingViewNavigator mSettingViewFlipper;
    // 是否请求过存储权限
    private boolean mHasRequestExternalStoragePermission;

    public SkinThemeView(Context context, SettingViewNavigator viewFlipper, AssistClient assistExternal, ServiceClient serviceClient) {
        super(context);
        mContext = context;
        mSettingViewFlipper = viewFlipper;
        mServiceClient = serviceClient;
        mAssistExternal = assistExternal;

        // Service id 33 is released with the same id in destroy, so the acquire and the release
        // must stay paired.
        mSkinManager = (SkinManager) AppServiceRegistry.acquireService(mContext, 33);
        SkinManager skinManager = mSkinManager;
        // When the manager has no assist client or it is disconnected, this view's client replaces
        // it and the manager's skinLoader is dropped.
        if (skinManager.assistExternal == null || !skinManager.assistExternal.checkConnected()) {
            skinManager.assistExternal = mAssistExternal;
            skinManager.skinLoader = null;
        }
        // Before the service client is swapped, the old skin listener is detached from the old
        // client and cleared, so the stale client does not keep calling it.
        if (skinManager.serviceClient == null || !skinManager.serviceClient.checkConnected()) {
            if (skinManager.skinListener != null) {
                if (skinManager.serviceClient != null) {
                    skinManager.serviceClient.removeTextListener(skinManager.skinListener);
                }
                skinManager.skinListener = null;
            }
            skinManager.serviceClient = mServiceClient;
        }
        if (skinManager.skinListsByType == null) {
            skinManager.skinListsByType = new SparseArray<>();
        }
        // The same type group, derived from 256, is computed again in onPermissionResult and
        // destroy, so registering, reloading and unregistering all touch the same callback list.
        int typeGroup = SkinTypeMasks.getTypeGroup(256);
        ArrayList<LoadCallback> callbacks = skinManager.skinListsByType.get(typeGroup);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            skinManager.skinListsByType.put(typeGroup, callbacks);
        }
        // Each constructed view adds itself once; destroy removes it. Results from loadSkins come
        // back through onComplete.
        callbacks.add(this);
        mSkinManager.loadSkins();
        // In a constructor the field is still null, so this branch always inflates the layout
        // exactly once.
        if (mContentView == null){
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.setting_theme_shop, null);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Resolves the string resource and shows it as a toast.
     */
    private void showMessage(int resId) {
        String text = mContext.getString(resId);
        ToastUtil.showToastText(mContext, text, true);
    }

    /**
     * Status 5 hands off to the detail page through the navigator, passing the id as the ThemeId
     * extra. Any other status asks the manager to enable the pack; when that returns true, the
     * waiting dialog stays up until onItemLoaded dismisses it.
     */
    private void tryToSkin(int skinStatus, String skinId, SkinPackInfo si) {
        if(skinStatus == 5){
            Intent intent = new Intent();
            intent.setAction("com.valsaro.inputmethod.theme.switchto.detail");
            intent.putExtra("ThemeId", skinId);
            mSettingViewFlipper.switchTo(7424, 1, intent);
            return ;
        }
        if (mSkinManager.enableSkinById(si.getName(), si.getPriority())) {
            mIsWaiting = true;
            showWaitingDialog();
        }
    }
    //取消dialog
    private static void dissmissDialog(DialogInterface di, int position) {
        di.dismiss();
    }
    //删除皮肤
    private void removeSkinById(SkinPackInfo si, DialogInterface di, int position) {
        mSkinManager.removeSkin(si);
        di.dismiss();
    }

    /**
     * Dismisses any visible instance first, then lazily creates the progress dialog and shows it;
     * no cancel listener is passed.
     */
    private void showWaitingDialog() {
        dismissWaitingDialog();
        if (mWaitingDialog == null) {
            mWaitingDialog = DialogUtil.createProgressDialog(mContext, 
                    mContext.getString(R.string.theme_try),
                    mContext.getString(R.string.setting_themeshop_waiting_text), null,
                    mContext.getString(R.string.button_text_cancel));
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    private void dismissWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Passes 1 to pickImage; it relies on mThemeManager having been created by a plain-kind click.
     */
    private void pickFromGallery() {
        mThemeManager.pickImage(1);
    }
    
    /**
     * Passes 0 to pickImage, the same value onPermissionResult uses once every camera-flow
     * permission is granted.
     */
    private void pickFromCamera() {
        mThemeManager.pickImage(0);
    }

    /**
     * Delegates straight to the manager's getSkinStatus; the adapter receives this view in its
     * constructor.
     */
    @Override
    public int resolve(int type, String id) {
        return mSkinManager.getSkinStatus(type, id);
    }

    /**
     * Handles the request codes used in this class: 1 from collapse, 2 from the storage checks in
     * onItemClick, and 3 from the camera flow. Each denial adds one to the counter stored under
     * 4135. onItemClick compares that counter to 2 to choose between a request dialog and a
     * settings dialog. Example: 0 → deny → 1 → deny → 2, so the next camera click shows the
     * settings dialog.
     */
    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 only reacts when the first permission is write storage, and it reads only that
        // first grant result.
        if (requestCode == 1) {
            if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }

            // 只要用户允许一个权限，就执行动作
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant, the type-group loader is rerun. Unless loadState is 2, the running
                // task is cancelled first and this group's cached list and name map are emptied,
                // so the reload starts clean. Example: loadState 1 → cancel, clear, execute, set
                // 1. loadState 2 → execute without clearing, then set 1.
                if (mSkinManager != null) {
                    int typeGroup = SkinTypeMasks.getTypeGroup(256);
                    SkinTask loader = mSkinManager.getSkinLoader(typeGroup);
                    if (loader != null) {
                        if (mSkinManager.loadState != 2) {
                            loader.cancel();
                            SkinItemPool itemPool = mSkinManager.skinData;
                            if (itemPool.itemLists != null) {
                                ArrayList<SkinPackInfo> itemList = itemPool.itemLists.get(typeGroup);
                                if (itemList != null) {
                                    itemList.clear();
                                }
                            }
                            if (itemPool.localSkins != null) {
                                TreeMap<String, SkinPackInfo> itemMap = itemPool.localSkins.get(typeGroup);
                                if (itemMap != null) {
                                    itemMap.clear();
                                }
                            }
                        }
                        loader.execute();
                        mSkinManager.loadState = 1;
                    }
                }
            } else {
                // On a denial, a toast is shown and the shared denial counter is incremented.
                int count = mServiceClient.getInt(4135);
                Toast.makeText(mContext, R.string.request_external_storage_permission_failed_toast_tip,
                        Toast.LENGTH_SHORT).show();
                mServiceClient.setInt(4135, count + 1);
            }
        } else if (requestCode == 2) {
            // Only a denied storage result is handled here; a grant, or any other first
            // permission, returns at once.
            if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            int count = mServiceClient.getInt(4135);
            Toast.makeText(mContext, R.string.request_external_storage_permission_failed_toast_tip,
                    Toast.LENGTH_SHORT).show();
            mServiceClient.setInt(4135, count + 1);
        } else if (requestCode == 3) {
            // All returned permissions must be granted. Example: storage and camera requested with
            // one granted gives 1 ≠ 2, so a deny toast is shown. A single-permission request that
            // is granted gives 1 = 1, so the camera pick proceeds.
            int grantedNumber = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedNumber++;
                }
            }
            if (grantedNumber == permissions.length) {
                mThemeManager.pickImage(0);
            } else {
                int count = mServiceClient.getInt(4135);
                Toast.makeText(mContext, R.string.request_storage_camera_deny,
                        Toast.LENGTH_SHORT).show();
                mServiceClient.setInt(4135, count + 1);
            }
        }
    }

    @Override
    public void initialize(Intent intent) {
    }

    /**
     * Every result first dismisses the waiting dialog. A failure shows a retry toast and clears
     * mIsWaiting. A success with a name opens the preview only if a click is still waiting, and
     * always refreshes the grid. A null name does nothing further.
     */
    @Override
    public void onItemLoaded(String name, boolean isSuccess) {
        dismissWaitingDialog();
        if (!isSuccess) {
            ToastUtil.showToastText(mContext, "皮肤启用失败，请重试", false);
            mIsWaiting = false;
            return;
        }
        if (name != null) {
            if (mIsWaiting) {
                // 在本地皮肤池中按名称查找
                SkinItemPool itemPool = mSkinManager.skinData;
                SkinPackInfo found = null;
                if (itemPool.localSkins != null) {
                    // Walks each type group's name map in index order; the first map that contains
                    // the name wins.
                    for (int i = 0; i < itemPool.localSkins.size(); i++) {
                        TreeMap<String, SkinPackInfo> itemMap = itemPool.localSkins.valueAt(i);
                        if (itemMap != null) {
                            SkinPackInfo info = itemMap.get(name);
                            if (info != null) {
                                found = info;
                                break;
                            }
                        }
                    }
                }
                mShowWebSite = found;
                // The preview is started even when no pack matched and mShowWebSite is null.
                SkinTryActivity.start(mContext);
                mIsWaiting = false;
            }
            if (mGridAdapter != null) {
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Releases service 33 and removes this view from the same type-group callback list it joined
     * in the constructor.
     */
    @Override
    public void destroy() {
        AppServiceRegistry.releaseService(mContext, 33);
        dismissWaitingDialog();
        if (mSkinManager.skinListsByType != null) {
            int typeGroup = SkinTypeMasks.getTypeGroup(256);
            ArrayList<LoadCallback> callbacks = mSkinManager.skinListsByType.get(typeGroup);
            if (callbacks != null && !callbacks.isEmpty()) {
                callbacks.remove(this);
            }
        }
    }

    @Override
    public void handleNewIntent(Intent intent) {
    }

    /**
     * Requests storage permission once per instance with code 1 and the current denial counter;
     * the result comes back in onPermissionResult. It then builds the grid on the first call only.
     */
    @Override
    public void collapse() {
        mIsWaiting = true;
        if(!mHasRequestExternalStoragePermission){
            PermissionDialogs.checkStoragePermission((Activity) mContext, mContext.getString(R.string.request_external_storage_permission_title),
                    mContext.getString(R.string.request_external_storage_permission_content_load_local_skin),
                    mContext.getString(R.string.request_permission_button_text),
                    mContext.getString(R.string.request_external_storage_permission_again_content_load_local_skin),
                    1, mServiceClient.getInt(4135), null);
            mHasRequestExternalStoragePermission = true;
        }
        // The list is fetched here only if onComplete has not already supplied one.
        if (mSkinShowList == null) {
            if (mSkinManager != null) {
                mSkinShowList = mSkinManager.getSkinDataList();
            }
        }
        // The adapter, listeners and two columns are set up only once. reset runs before setItems
        // so the adapter starts empty, and it is filled only when a list is already available.
        if (mGridAdapter == null) {
            GridView themeListView = (GridView) mContentView.findViewById(R.id.setting_skin_theme_gridview);
            themeListView.setNumColumns(2);
            mGridAdapter = new SkinThemeAdapter(mContext, this);
            themeListView.setAdapter(mGridAdapter);
            themeListView.setOnItemClickListener(this);
            themeListView.setOnItemLongClickListener(this);
            themeListView.setNumColumns(2);
            //从皮肤池中加载
            mGridAdapter.reset();
            if (mSkinShowList != null) {
                mGridAdapter.setItems(mSkinShowList);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reacts only to resume_from 1, and only after a plain-kind click has created mThemeManager.
     * result_request selects the flow: 2 crops the returned uri, 3 locates a captured image, and 4
     * restarts picking.
     */
    @Override
    public void show(Intent intent) {
        mIsWaiting = true;
        int request = intent != null ? intent.getIntExtra("resume_from", 0) : 0;
        if (request == 1 && mThemeManager != null) {

            int requestCode = intent.getIntExtra("result_request", 0);
            int resultCode = intent.getIntExtra("result_code", 0);

            if (requestCode == 2) {
                // A non-OK result discards the temporary picture; an OK result crops the uri from
                // the intent, if one is present.
                if (resultCode != Activity.RESULT_OK) {
                    ThemeManager.deleteTempPicture();
                    return;
                }

                Uri captureUri = intent.getData();

                if (captureUri != null) {
                    mThemeManager.cropImage(captureUri, requestCode, null);
                }
            } else if (requestCode == 3) {
                // Three image sources are tried in order: a Bitmap in the "data" extra, a
                // non-empty temp file, then the intent's data uri. The first one found is cropped,
                // posted to the handler as message 2, and ends the method.
                if (resultCode == Activity.RESULT_OK) {

                    Uri mImageCaptureUri = ThemeManager.getTempFileUri("image");

                    Bitmap photo = null;
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        if (extras != null && intent.hasExtra("data")) {
                            photo = (Bitmap)extras.get("data");
                            mThemeManager.cropImage(mImageCaptureUri, requestCode, photo);
                            mThemeManager.handler.obtainMessage(
                                    2,
                                    mImageCaptureUri
                                    ).sendToTarget();
                            return;
                        }
                    }
                    File f = ThemeManager.getTempFile("image");
                    if (f != null && f.length() > 0) {
                        mThemeManager.cropImage(mImageCaptureUri, requestCode, null);
                        mThemeManager.handler.obtainMessage(
                                2,
                                mImageCaptureUri
                                ).sendToTarget();
                        return;
                    }
                    if (intent != null) {
                        Uri resultData = intent.getData();
                        if (resultData != null) {
                            mThemeManager.handler.obtainMessage(
                                    2,
                                    resultData
                                    ).sendToTarget();
                            mThemeManager.cropImage(resultData, requestCode, null);
                            return;
                        }
                    }
                    // 图片尚未入库，等待媒体扫描结果
                    IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_SCANNER_STARTED");
                    filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
                    filter.addDataScheme("file");
                    mThemeManager.themeBuilder = mThemeManager.new MediaScanReceiver();
                    mThemeManager.activity.registerReceiver(mThemeManager.themeBuilder, filter);
                    try {
                        mThemeManager.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    } catch (SecurityException e) {
                        // 系统不允许发送该广播时忽略
                    }
                } else {
                    // A cancelled or failed capture only removes the temporary picture.
                    ThemeManager.deleteTempPicture();
                }
            } else if (requestCode == 4) {
                // Result 2 clears the temp picture and reopens the camera; result 3 clears it and
                // opens the gallery; any other result is ignored.
                if (resultCode == 2) {
                    ThemeManager.deleteTempPicture();
                    mThemeManager.openCamera();
                } else if (resultCode == 3) {
                    ThemeManager.deleteTempPicture();
                    mThemeManager.openGallery();
                }
            }
        }
    }

    @Override
    public void expand() {
        pause();
    }

    /**
     * Replaces the list with the manager's current one and refreshes the adapter if it exists.
     * When the adapter is not built yet, collapse later reuses this list because it is no longer
     * null.
     */
    @Override
    public void onComplete() {
        mSkinShowList = mSkinManager.getSkinDataList();
        if (mGridAdapter != null) {
            mGridAdapter.setItems(mSkinShowList);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public TabTitleData getTitleData() {
        // A new anonymous instance is returned on each call; resources are only read when its
        // getters run.
        return new TabTitleData() {
            @Override
            public String getTitle() {
                return mContext.getString(R.string.skin_theme_desc);
            }
            
            @Override
            public Drawable getIcon() {
                return mContext.getResources().getDrawable(R.drawable.setting_tab_skin);
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public Drawable getSelectedIcon() {
                return mContext.getResources().getDrawable(R.drawable.setting_tab_skin_pressed);
            }
        };
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewType() {
        return 1824;
    }

    /**
     * The pack id is its name, or its title when the name is null. Plain kinds start a photo skin:
     * 273 uses the camera, other plain kinds use the gallery. Other packs with status 2 open the
     * preview at once. Custom kinds are enabled directly, and the rest pass a storage check first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SkinPackInfo si = mSkinShowList.get(position);
        String name = si.getName() == null
                ? si.getTitle() : si.getName();
        final int priority = si.getPriority();
        // 拍照或照片自制皮肤
        if (SkinTypeMasks.isPlainKind(priority)) {
            mIsWaiting = true;
            if (mThemeManager == null) {
                mThemeManager = new ThemeManager((Activity)mContext, mAssistExternal);
            }
            // Camera flow: both permissions denied asks for both, only storage asks for storage,
            // and only camera asks for camera, all with code 3. Once the counter reaches 2, a
            // settings dialog is shown instead, with codes 7, 4 or 6. If nothing is denied,
            // pickFromCamera runs at once.
            if (priority == 273) {
                EventTracker.trackClick(new EventParams().setEventName("输入法_皮肤页_拍照作皮肤点击"));
                int failedCount = mServiceClient.getInt(4135);
                GrantedCallback callback = () -> pickFromCamera();
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.CAMERA);
                List<String> deniedPermissions = PermissionUtils.filterDeniedPermissions(mContext, permissions);
                if (deniedPermissions != null && deniedPermissions.size() != 0) {
                    if (deniedPermissions.size() == 2) {
                        if (failedCount < 2) {
                            PermissionDialogs.requestPermissionsWithDialog((Activity) mContext,
                                    mContext.getString(R.string.request_storage_and_camera_permission_title),
                                    mContext.getString(R.string.request_storage_and_camera_permission_content),
                                    mContext.getString(R.string.request_permission_button_text),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA}, 3);
                            return;
                        }
                        PermissionDialogs.showSettingsDialog(mContext,
                                mContext.getString(R.string.request_storage_and_camera_permission_title),
                                mContext.getString(R.string.request_storage_and_camera_permission_content),
                                mContext.getString(R.string.request_permission_button_text), 7).show();
                        return;
                    }
                    // With exactly two permissions checked, a single denied entry is either
                    // storage or camera, so these two branches cover that case.
                    if (deniedPermissions.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (failedCount < 2) {
                            PermissionDialogs.requestPermissionsWithDialog((Activity) mContext,
                                    mContext.getString(R.string.request_external_storage_permission_title),
                                    mContext.getString(R.string.request_external_storage_permission_pick_photo_skin),
                                    mContext.getString(R.string.request_permission_button_text),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                            return;
                        }
                        PermissionDialogs.showSettingsDialog(mContext,
                                mContext.getString(R.string.request_external_storage_permission_title),
                                mContext.getString(R.string.request_external_storage_permission_pick_photo_skin),
                                mContext.getString(R.string.request_permission_button_text), 4).show();
                        return;
                    }
                    if (deniedPermissions.get(0).equals(Manifest.permission.CAMERA)) {
                        if (failedCount < 2) {
                            PermissionDialogs.requestPermissionsWithDialog((Activity) mContext,
                                    mContext.getString(R.string.request_camera_permission_title),
                                    mContext.getString(R.string.request_camera_permission_content_text),
                                    mContext.getString(R.string.request_permission_button_text),
                                    new String[]{Manifest.permission.CAMERA}, 3);
                            return;
                        }
                        PermissionDialogs.showSettingsDialog(mContext,
                                mContext.getString(R.string.request_camera_permission_title),
                                mContext.getString(R.string.request_camera_permission_content_text),
                                mContext.getString(R.string.request_permission_button_text), 6).show();
                    }
                } else if (callback != null) {
                    callback.doWork();
                }
            } else {
                // Gallery flow: checkStoragePermission gets request code 2 and pickFromGallery as
                // its callback.
                EventTracker.trackClick(new EventParams().setEventName("输入法_皮肤页_照片作皮肤点击"));
                PermissionDialogs.checkStoragePermission((Activity) mContext, mContext.getString(R.string.request_external_storage_permission_title),
                        mContext.getString(R.string.request_external_storage_permission_content_photo_skin),
                        mContext.getString(R.string.request_permission_button_text),
                        mContext.getString(R.string.request_external_storage_permission_content_photo_skin),
                        2, mServiceClient.getInt(4135), (GrantedCallback) () -> pickFromGallery());
            }
        } else {
            String skinId = name;
            // Status 2 opens the preview directly, without enabling the pack again or checking
            // storage.
            final int skinStatus = mSkinManager.getSkinStatus(priority, skinId);
            mShowWebSite = si;
            //选中当前皮肤，直接去皮肤页面
            if (skinStatus == 2) {
                dismissWaitingDialog();
                SkinTryActivity.start(mContext);
                return;
            }
            if (SkinTypeMasks.isCustomKind(priority)) {
                String event;
                // The tracking event depends only on whether the pack's version is "black".
                if ("black".equals(mShowWebSite.getVersion())) {
                    event = "输入法_皮肤页_雅黑皮肤点击";
                } else {
                    event = "输入法_皮肤页_羽白皮肤点击";
                }
                EventTracker.trackClick(new EventParams().setEventName(event));

                if (mSkinManager.enableSkinById(si.getName(), si.getPriority())) {
                    mIsWaiting = true;
                    showWaitingDialog();
                }
            } else {

                // The callback captures the status, id and pack computed above, so tryToSkin acts
                // on this click even if it runs later.
                PermissionDialogs.checkStoragePermission((Activity) mContext, mContext.getString(R.string.request_external_storage_permission_title),
                        mContext.getString(R.string.request_external_storage_permission_content_load_sdcard_skin),
                        mContext.getString(R.string.request_permission_button_text),
                        mContext.getString(R.string.request_external_storage_permission_again_content_load_sdcard_skin),
                            2, mServiceClient.getInt(4135),
                        (GrantedCallback) () -> tryToSkin(skinStatus, skinId, si));

            }
        }
    }

    /**
     * The event is always consumed. Plain kinds, the current skin, and defaults (flag10 set with
     * type code 21) cannot be deleted. Any other pack gets a confirm dialog whose OK button
     * removes it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final SkinPackInfo si = mSkinShowList.get(position);
        final int skinThemeTemp = si.getPriority();
        //自带皮肤不能主动删除
        if (SkinTypeMasks.isPlainKind(skinThemeTemp)) {
            return true;
        }
        //选中的不能删除
        if (Objects.equals(si.getName(), mSkinManager.getCurrentSkinId())) {
            showMessage(R.string.enable_theme_not_delete);
            return true;
        }
        //默认皮肤不能删除
        boolean isDefault = SkinTypeMasks.hasFlag10(skinThemeTemp)
            && SkinTypeMasks.getTypeCode(skinThemeTemp) == 21;
        if (isDefault) {
            showMessage(R.string.default_theme_not_delete);
            return true;
        }
        String tip = "";
        // Only priority exactly 278 adds the extra warning text before the pack title.
        if (278 == skinThemeTemp) {
            tip = mContext.getString(R.string.setting_skin_theme_assert);
        }
        DialogUtil.createAlertDialog(mContext, "温馨提示",
                mContext.getString(R.string.setting_skin_layout_del_dialog_msg) + tip + si.getTitle(), "确定",
                (di, which) -> removeSkinById(si, di, which),
                "取消", (di, which) -> dissmissDialog(di, which)).show();
        return true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
    
    /**
     * Clearing mIsWaiting stops a load result that arrives late from opening the preview; both
     * dialogs are then closed.
     */
    @Override
    public void pause() {
        mIsWaiting = false;
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        dismissWaitingDialog();
    }
}
