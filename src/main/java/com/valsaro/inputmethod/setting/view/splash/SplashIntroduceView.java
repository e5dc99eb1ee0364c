/*
 * Builds a first-run introduction pager with one page per entry of imageResIds, a row of indicator
 * dots that follows the selected page, and a visible start button on the last page. currentPage is
 * shared by the page-change listener and autoScroll. autoScroll steps one page forward every 2.5
 * seconds through the host activity's handler until the last page, and it casts the context to
 * BaseSettingActivity.
 */
package com.valsaro.inputmethod.setting.view.splash;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.setting.view.base.BaseSettingActivity;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

public final class SplashIntroduceView extends RelativeLayout {

    private View view;
    private LinearLayout dotsLayout;
    private Button startButton;

    private int currentPage = 0;

    private IntroducePagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Its length sets both the page count and the index at which autoScroll stops.
     */
    private int[] imageResIds = new int[]{R.drawable.img_01, R.drawable.img_02};

    public SplashIntroduceView(Context context) {
        super(context);
        // Assigned before inflating because initPages reads it; the field is declared further
        // down.
        mContext = context;
        view = inflate(mContext, R.layout.splash_introduce, this);
        viewPager = (ViewPager) view.findViewById(R.id.vpIntroduce);
        dotsLayout = (LinearLayout) view.findViewById(R.id.llDots);
        initPages();
    }

    private void initPages() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < imageResIds.length; i++) {
            // Inflated with a null parent, so the adapter attaches the page later.
            View view = inflate(mContext, R.layout.splash_introduce_item, null);
            View ivIntroduce = view.findViewById(R.id.ivIntroduce);
            ivIntroduce.setBackgroundResource(imageResIds[i]);
            views.add(view);

        }

        // Only the last page's button is kept, so getStartButton returns it. This index assumes at
        // least one image.
        startButton = (Button) views.get(views.size() - 1).findViewById(R.id.bt_start_splash);
        startButton.setVisibility(VISIBLE);
        final ImageView[] dots;

        pagerAdapter = new IntroducePagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        dots = new ImageView[views.size()];
        for (int i = 0; i < dots.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.introduce_dot_selector);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dots[i] = imageView;
            // Dot 0 starts enabled to match page 0; the others start disabled and get an 8dp left
            // margin as spacing.
            if (i == 0) {
                imageView.setEnabled(true);
            } else {
                layoutParams.leftMargin = NumberUtils.dpToPx(mContext, 8);
                imageView.setEnabled(false);
            }
            dotsLayout.addView(imageView, layoutParams);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Enables only the selected dot. For example, selecting page 1 of two disables dot 0
            // and enables dot 1.
            @Override
            public final void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < dots.length; i++) {
                    if (i == position) {
                        dots[i].setEnabled(true);
                    } else {
                        dots[i].setEnabled(false);
                    }
                }
            }


        });
    }

    /**
     * Shows the page that autoScroll already advanced to, then schedules the next step.
     */
    private void scrollToCurrentPage() {
        viewPager.setCurrentItem(currentPage);
        autoScroll();
    }

    public final void autoScroll() {
        // With two images the last index is 1, so the chain ends once currentPage reaches 1. The
        // index is bumped before posting, so the delayed call targets the next page.
        if (currentPage >= imageResIds.length - 1) {
            return;
        }
        currentPage++;
        // Without a handler nothing is posted and scrolling stops.
        if (mContext != null && ((BaseSettingActivity)mContext).getHandler() != null) {
            ((BaseSettingActivity)mContext).getHandler().postDelayed(
                    () -> scrollToCurrentPage(), 2500);
        }
    }

    private Context mContext;

    public final View getStartButton() {
        return startButton;
    }

    public final View getView() {
        return view;
    }
}
