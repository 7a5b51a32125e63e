/*
 * Lets the user pick a share scope, public or self, and returns it to the caller as an "index"
 * extra of 0 or 1. A "type" extra of "global" hides the show and hide options, and the incoming
 * "index" preselects a button.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.widget.NestRadioGroup;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

@InjectLayer(parent = R.id.content, value = R.layout.activity_new_dynamic_condition)
public class NewDynamicConditionActivity extends ExtraActivity implements NestRadioGroup.OnCheckedChangeListener {
    @InjectView
    private NestRadioGroup radio;
    @InjectView
    private View share_public_layout;
    @InjectView
    private RadioButton share_public, share_self;
    @InjectView
    private View divider_1;
    @InjectView
    private RadioButton show, hide;

    @InjectInit
    private void init() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // Defaults to 0, the public option; values other than 0 and 1 leave nothing checked.
        index = intent.getIntExtra("index", 0);

        if ("global".equals(type)) {
            setTitle("选择分享范围");
            show.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            divider_1.setVisibility(View.GONE);
        }
        // The listener is set before the preselection, so the setChecked call below also fires
        // onCheckedChanged.
        radio.setOnCheckedChangeListener(this);
        switch (index) {
            case 0:
                share_public.setChecked(true);
                break;
            case 1:
                share_self.setChecked(true);
                break;
        }
    }

    private int index;

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        Intent intent = new Intent();
        // isPressed is true only for a user tap, so the programmatic setChecked in init does not
        // return a result and finish at once. Only the two share buttons produce a result.
        if (group.findViewById(checkedId).isPressed()) {
            switch (checkedId) {
                case R.id.share_public:
                    index = 0;
                    intent.putExtra("index", index);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.share_self:
                    index = 1;
                    intent.putExtra("index", index);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }

    }
}
