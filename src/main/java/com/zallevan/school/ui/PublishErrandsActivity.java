/*
 * Sets up the screen for publishing an errand, with a title and a release icon on the right of the
 * header. A tap on the coupon row opens CouponListActivity through ActivityUtils.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

@InjectLayer(parent = R.id.content, value = R.layout.activity_publish_errands)
public class PublishErrandsActivity extends ExtraActivity {
    @InjectView
    private TextView coupon_text;

    @InjectInit
    private void init() {
        setTitle("发布跑腿");
        setRight(R.mipmap.ic_right_release);
    }

    /**
     * Only the coupon view is bound, so the switch has a single case.
     */
    @InjectMethod(@InjectListener(ids = {R.id.coupon}, listeners = OnClick.class))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.coupon:
                ActivityUtils.showActivity(this, CouponListActivity.class);
                break;
        }
    }
}
