/*
 * A settings tab that hosts the expression pages in a ViewPager, with a MagicIndicator title strip
 * and a "mine" button. The pager's fragment list starts empty, and the first collapse() call adds
 * the one ExpressionFragment. collapse() also asks for storage write permission the first time it
 * finds the permission missing. The mine button opens MyExpressionActivity when that permission is
 * held and otherwise asks for it again. onPermissionResult only shows a toast when the permission
 * was refused.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.libindicator.MagicIndicator;
import com.valsaro.inputmethod.libindicator.PageChangeListener;
import com.valsaro.inputmethod.libindicator.navigator.MagicNavigator;
import com.valsaro.inputmethod.permission.PermissionDialogs;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.base.tab.SettingTab;
import com.valsaro.inputmethod.setting.base.tab.TabTitleData;
import com.valsaro.inputmethod.setting.view.tab.TabPagerAdapter;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ExpressionTabView extends LinearLayout implements SettingTab {

    /**
     * The inflated layout, added as this view's only child; every findViewById lookup in the
     * constructor resolves against it.
     */
    private final LinearLayout contentView;
    private ViewPager viewPager;

	/**
	 * The same list instance is handed to pagerAdapter, so adding to it and then calling
	 * notifyDataSetChanged is how pages appear.
	 */
	private List<Fragment> fragments;

	private TabPagerAdapter pagerAdapter;
	private FragmentActivity activity;
	private ServiceClient mainService;
	private TextView mineButton;

	public ExpressionTabView(Context context, ServiceClient mainService) {
		super(context);
		// Throws ClassCastException unless the context is a FragmentActivity, which is needed for
		// getSupportFragmentManager.
		activity = (FragmentActivity) context;
		this.mainService = mainService;

		// Inflated with no parent, so its layout params come from the addView call below.
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.setting_main_expression, null);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// This lookup and the ones after it depend on contentView having been added first; moved
		// above addView they would return null.
		mineButton = (TextView) findViewById(R.id.expression_mine);
		mineButton.setOnClickListener(v -> onMineClicked(v));

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		fragments = new ArrayList<>();
		// The pager starts with no pages; collapse() fills the list later.
		pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magicIndicator);
		magicIndicator.setBackgroundColor(Color.WHITE);
		MagicNavigator magicNavigator = new MagicNavigator(activity);
		magicNavigator.setAdjustMode(true);
		ExpressionTabIndicatorAdapter indicatorAdapter = new ExpressionTabIndicatorAdapter(activity, viewPager);
		// Indicator titles come from a string-array resource, separate from the fragments list.
		String[] stickerNames = activity.getResources().getStringArray(R.array.expression_title);
		indicatorAdapter.titles = Arrays.asList(stickerNames);
		magicNavigator.setAdapter(indicatorAdapter);
		magicIndicator.setNavigator(magicNavigator);
		// Forwards swipe events so the indicator follows the current page.
		viewPager.addOnPageChangeListener(new PageChangeListener(magicIndicator));
	}

	/**
	 * Ensures the fragment is added only on the first collapse(), not once per call.
	 */
	private boolean tabsLoaded = false;
	/**
	 * Limits the prompt in collapse() to once per instance; the mine button prompts on every click
	 * without permission.
	 */
	private boolean permissionRequested;

	private void onMineClicked(View v) {
		EventTracker.trackClick(new EventParams().setEventName("输入法_表情页_我的表情点击"));
		if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			SettingNavigator.start(activity, MyExpressionActivity.class);
		} else {
			// Same prompt and arguments as in collapse(), passed through unchanged.
			PermissionDialogs.checkStoragePermission(activity
					, activity.getString(R.string.request_external_storage_permission_title)
					, activity.getString(R.string.request_external_storage_permission_expression)
					, activity.getString(R.string.request_permission_button_text)
					, activity.getString(R.string.request_external_storage_permission_again_expression)
					, 1
					, mainService.getInt(4135)
					, null);
		}
	}

	@Override
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first permission is checked and requestCode is ignored; an empty permissions
		// array, as in a cancelled request, does nothing. A missing or non-granted first result
		// shows the failure toast.
		if (permissions.length != 0) {
			if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(activity, R.string.request_external_storage_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public int getViewType() {
		// A fixed type value for this tab, returned on every call.
		return 1856;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public TabTitleData getTitleData() {
		// A new object whose methods load the title and icons from resources on each call.
		return new TabTitleData() {
			@Override
			public String getTitle() {
				return activity.getString(R.string.tab_expression);
			}

			@Override
			public Drawable getIcon() {
				return activity.getResources().getDrawable(R.drawable.ic_tab_expression);
			}

			@Override
			public Drawable getSelectedIcon() {
				return activity.getResources().getDrawable(R.drawable.ic_tab_expression_s);
			}
		};
	}

	/**
	 * initialize, pause, destroy and handleNewIntent do nothing; setup happens in the constructor
	 * and in collapse().
	 */
	@Override
	public void initialize(Intent intent) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void handleNewIntent(Intent intent) {

	}

	@Override
	public void collapse() {
		if (!tabsLoaded) {
			// A single page is added no matter how many titles the resource array holds.
			fragments.add(ExpressionFragment.newInstance());
			pagerAdapter.notifyDataSetChanged();
			tabsLoaded = true;
		}

		// Checked on every collapse(), but it only leads to a prompt when the permission is
		// missing and none was asked for yet.
		boolean hasPermission = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasPermission) {
			// 已有权限
		} else {
			if (!permissionRequested) {
				PermissionDialogs.checkStoragePermission(activity
						, activity.getString(R.string.request_external_storage_permission_title)
						, activity.getString(R.string.request_external_storage_permission_expression)
						, activity.getString(R.string.request_permission_button_text)
						, activity.getString(R.string.request_external_storage_permission_again_expression)
						, 1
						, mainService.getInt(4135)
						, null);
				// Set after the first prompt whatever the user answers, so later collapses stay
				// silent even if the user refused.
				permissionRequested = true;
			}
		}
	}


	@Override
	public void expand() {

	}

	@Override
	public void show(Intent intent) {
		// do nothing.
	}
}
