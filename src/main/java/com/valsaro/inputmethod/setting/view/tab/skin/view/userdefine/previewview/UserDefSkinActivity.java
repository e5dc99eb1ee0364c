/*
 * Hosts the custom-skin settings screen built by UserDefSkinSettingView and ends itself according
 * to the picker callbacks. Choosing an image finishes at once. Taking a photo starts
 * SkinTryActivity and sets skinApplied, so when this activity resumes it returns RESULT_OK and
 * finishes. onDestroy tears down the controller's handlers, bitmaps, theme maps and preview data
 * field by field, then releases two services through the controller's context.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.PickerListener;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme.ThemeBuilder;

public class UserDefSkinActivity extends Activity {
    private UserDefSkinSettingView controller;
    
    private boolean skinApplied ;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		skinApplied = false;
		controller = new UserDefSkinSettingView(this, new PickerListener() {
		    @Override
			public void onChooseImage() {
		        finish();
		    }

		    @Override
			public void onTakePhoto() {
		    	SkinTryActivity.start(UserDefSkinActivity.this);
		    	// Set only after the launch, so that the onResume fired on returning from
		    	// SkinTryActivity closes this screen with RESULT_OK.
		    	skinApplied = true;
		    }
		});
		// If the controller produced no view, no content is set and the window stays empty.
		if (controller.getView() != null) {
		    setContentView(controller.getView());
		}
	}
    
    @Override
    protected void onDestroy() {
        UserDefSkinSettingView settingView = controller;
        // The released flag is set before the handlers are cleared and nulled.
        settingView.released = true;
        if (settingView.uiHandler != null) {
            // Drops any queued messages so none run on the UI handler after teardown; the handler
            // is then nulled.
            settingView.uiHandler.removeMessages(1);
            settingView.uiHandler.removeMessages(2);
            settingView.uiHandler = null;
        }
        if (settingView.workerHandler != null) {
            settingView.workerHandler.removeMessages(0);
            settingView.workerHandler.removeMessages(3);
            // Ends the worker thread once any message it is running returns.
            settingView.workerHandler.getLooper().quit();
            settingView.workerHandler = null;
        }
        if (settingView.previewBitmap != null) {
            // Recycling frees the pixel memory, and nulling the field keeps anything from drawing
            // the recycled bitmap.
            settingView.previewBitmap.recycle();
            settingView.previewBitmap = null;
        }
        if (settingView.skinModel != null) {
            ThemeBuilder resources = settingView.skinModel;
            if (resources.resolvedStyles != null) {
                resources.resolvedStyles.clear();
                resources.resolvedStyles = null;
            }
            if (resources.styleInputs != null) {
                resources.styleInputs.clear();
                resources.styleInputs = null;
            }
            if (resources.sourceStyles != null) {
                resources.sourceStyles.clear();
                resources.sourceStyles = null;
            }
            if (resources.backupStyles != null) {
                resources.backupStyles.clear();
                resources.backupStyles = null;
            }
            // recycleDrawables is passed the maps while they still hold their entries, before the
            // maps are cleared below.
            ThemeBuilder.recycleDrawables(resources.defaultDrawables);
            ThemeBuilder.recycleDrawables(resources.androidLDrawables);
            if (resources.defaultDrawables != null) {
                resources.defaultDrawables.clear();
                resources.defaultDrawables = null;
            }
            if (resources.androidLDrawables != null) {
                resources.androidLDrawables.clear();
                resources.androidLDrawables = null;
            }
            // System.gc is only a request to the runtime; collection is not guaranteed.
            System.gc();
            settingView.skinModel = null;
        }
        if (settingView.previewView != null) {
            UserDefSkinPreView preView = settingView.previewView;
            if (preView.background != null) {
                preView.background.recycle();
                preView.background = null;
            }
            if (preView.dataMap != null) {
                preView.dataMap.clear();
                preView.dataMap = null;
            }
            // As with the theme maps, drawableMap is handed over before it is cleared and nulled.
            UserDefSkinPreView.releaseDrawables(preView.drawableMap);
            if (preView.drawableMap != null) {
                preView.drawableMap.clear();
                preView.drawableMap = null;
            }
            System.gc();
            settingView.previewView = null;
        }
        AppServiceRegistry.releaseService(settingView.context, 16);
        AppServiceRegistry.releaseService(settingView.context, 48);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// onResume also runs on first start, when skinApplied is still false, so the activity only
    	// closes after the photo path has been taken.
    	if(skinApplied){
    		setResult(RESULT_OK);
    		finish();
    	}
    }
}
