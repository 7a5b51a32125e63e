/*
 * Shows the coupon list screen titled 我的优惠券 with its empty view attached; init reports loading as
 * finished straight away and doLoading requests nothing, so the list stays empty and the empty
 * view is what the user sees.
 */
package com.zallevan.school.ui;

import android.view.View;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.widget.WaterDropListView;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraDetailsActivity;

/**
 * 优惠券列表
 */
@InjectLayer(value = R.layout.activity_coupon_list, parent = R.id.content)
public class CouponListActivity extends ExtraDetailsActivity {

    @InjectView
    private WaterDropListView listView;
    @InjectView
    private View empty;

    @InjectInit
    private void init() {
        this.setTitle("我的优惠券");
        listView.setEmptyView(empty);
        this.loadSuccess();
    }

    @Override
    public void doLoading() {

    }
}
