/*
 * Builds a two-page swipeable guide in code instead of from a layout, with a centred row of dot
 * indicators that switch between focus and normal images as pages change. Each page has a skip
 * view, and a tap on either opens MainActivity.
 */
package com.zallevan.school.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_System;
import com.zallevan.library.app.ui.BaseActivity;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.widget.SlidingSwitcherView;
import com.zallevan.school.R;

/**
 * 类描述:   导航页
 */
@InjectLayer(isFull = true, isTitle = false)
public class GuideActivity extends BaseActivity implements View.OnClickListener{

    @InjectInit
    private void init() {

        SlidingSwitcherView viewPager = new SlidingSwitcherView(this);

        // 小点
        Drawable dotNormal = getResources().getDrawable(
                R.mipmap.ic_dot_guide_normal);
        Drawable dotFocus = getResources().getDrawable(
                R.mipmap.ic_dot_guide_focus);

        // 30 dp converted to pixels, used as the dot padding on both sides; twice this value is
        // passed to createDotNav.
        int dip = Handler_System.dip2px(30);

        // 设置适配器
        viewPager.setCommonAdapter();
        // 设置导航边距
        viewPager.setDotPadding(dip, 0, dip, 0);
        // 设置导航Item Size
        viewPager.createDotNav(dip * 2, 0);
        // 设置导航背景样式
        viewPager.setPageChangeImage(dotFocus,
                dotNormal);
        // 设置导航居中
        viewPager.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        // Inflated with attachToRoot false so the later addView calls are what attach each page to
        // the switcher.
        View guide_one = LayoutInflater.from(this).inflate(R.layout.view_guide_one, viewPager, false);

        View guide_three = LayoutInflater.from(this).inflate(R.layout.view_guide_three, viewPager, false);

        guide_one.findViewById(R.id.skip).setOnClickListener(this);
        guide_three.findViewById(R.id.skip).setOnClickListener(this);

        viewPager.addView(guide_one);
        viewPager.addView(guide_three);

        setContentView(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Only the two skip views use this listener, so no id check is needed.
        ActivityUtils.skipActivity(getActivity(), MainActivity.class);
    }
}
