/*
 * Hosts LocalExpressionFragment from its layout and drives the fragment's edit mode from the
 * toolbar's right text button, whose label follows fragment.editMode. A click on the title asks
 * the main service to refresh when it is connected.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputx.R;

@PageTag(id = true, value = "MyExpressionActivity")
@AnalyseName(description = "settings/myExpression")
public class MyExpressionActivity extends BaseInputActivity {
    private LocalExpressionFragment fragment;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_my_expression;
    }

    @Override
    public boolean useToolBarHelper() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("我的表情");
        // Looked up from the layout and used by every method below, so the layout must contain
        // this fragment.
        fragment = (LocalExpressionFragment) getSupportFragmentManager().findFragmentById(R.id.local_expression_fragment);

        updateRightButtonText();
        mTitleView.setOnClickListener(view->onTitleClick(view));
    }

    private void updateRightButtonText() {
        setRightTextButton(fragment.editMode ? "完成" : "编辑");
    }

    @Override
    public void onClickRightButton(View v) {
        if (fragment.isEmpty()) {
            ToastUtil.showToastText(this, "暂无表情，无法编辑哦", false);
            return;
        }
        // The fragment's flag is flipped first so that the view updates and saveExpressions see
        // the new mode; saving is skipped on entering edit mode and happens on leaving it.
        fragment.editMode = !fragment.editMode;
        fragment.updateEditMode();
        fragment.updateDeleteButton();
        fragment.updateTipVisibility();
        fragment.saveExpressions();
        updateRightButtonText();
    }

    private void onTitleClick(View view) {
        if (fragment.serviceManager.checkConnected()) {
            try {
                fragment.serviceManager.service.refresh();
            } catch (RemoteException ignored) {
            }
        }
    }
}
