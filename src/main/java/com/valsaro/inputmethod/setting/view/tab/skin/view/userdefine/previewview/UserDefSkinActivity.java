package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.PickerListener;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.resource.SkinResources;
import com.valsaro.inputmethod.state.StateManager;

public class UserDefSkinActivity extends Activity {
    private UserDefSkinSettingView controller;
    
    private boolean skinApplied ;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set.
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
		    	// The flag is set after launching. When this activity comes back to the front,
		    	// onResume finishes it with RESULT_OK.
		    	SkinTryActivity.launch(UserDefSkinActivity.this);
		    	skinApplied = true;
		    }
		});
		// If the controller builds no view, no content view is set.
		if (controller.getView() != null) {
		    setContentView(controller.getView());
		}
	}
    
    @Override
    protected void onDestroy() {
        // Assumes onCreate ran, so the controller is non-null. Its fields are torn down directly
        // here.
        UserDefSkinSettingView settingView = controller;
        // The controller is marked destroyed before its pending messages (1, 2 and 0, 3) are
        // removed and its handlers dropped.
        settingView.destroyed = true;
        if (settingView.messageHandler != null) {
            settingView.messageHandler.removeMessages(1);
            settingView.messageHandler.removeMessages(2);
            settingView.messageHandler = null;
        }
        if (settingView.taskHandler != null) {
            settingView.taskHandler.removeMessages(0);
            settingView.taskHandler.removeMessages(3);
            settingView.taskHandler = null;
        }
        if (settingView.bitmap != null) {
            settingView.bitmap.recycle();
            settingView.bitmap = null;
        }
        if (settingView.resources != null) {
            SkinResources resources = settingView.resources;
            if (resources.keyData != null) {
                resources.keyData.clear();
                resources.keyData = null;
            }
            if (resources.styleData != null) {
                resources.styleData.clear();
                resources.styleData = null;
            }
            if (resources.fontData != null) {
                resources.fontData.clear();
                resources.fontData = null;
            }
            if (resources.colorData != null) {
                resources.colorData.clear();
                resources.colorData = null;
            }
            // The drawable maps go to releaseDrawables before they are cleared, because cleared
            // maps would have nothing left to pass.
            SkinResources.releaseDrawables(resources.bgDrawables);
            SkinResources.releaseDrawables(resources.keyDrawables);
            if (resources.bgDrawables != null) {
                resources.bgDrawables.clear();
                resources.bgDrawables = null;
            }
            if (resources.keyDrawables != null) {
                resources.keyDrawables.clear();
                resources.keyDrawables = null;
            }
            System.gc();
            settingView.resources = null;
        }
        if (settingView.preView != null) {
            UserDefSkinPreView preView = settingView.preView;
            if (preView.background != null) {
                preView.background.recycle();
                preView.background = null;
            }
            if (preView.dataMap != null) {
                preView.dataMap.clear();
                preView.dataMap = null;
            }
            UserDefSkinPreView.releaseDrawables(preView.drawableMap);
            if (preView.drawableMap != null) {
                preView.drawableMap.clear();
                preView.drawableMap = null;
            }
            System.gc();
            settingView.preView = null;
        }
        StateManager.release(settingView.context, 16);
        StateManager.release(settingView.context, 48);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This also runs right after onCreate, when the flag is still false.
    	if(skinApplied){
    		setResult(RESULT_OK);
    		finish();
    	}
    }
}
