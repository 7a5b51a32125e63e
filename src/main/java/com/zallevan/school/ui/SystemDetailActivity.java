/*
 * Shows one system message read from the title, sendTime and content string extras. The title goes
 * to the header and the other two go to their text views, so a missing extra passes null to its
 * view.
 */
package com.zallevan.school.ui;

import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

@InjectLayer(parent = R.id.content, value = R.layout.activity_systemdetail_item)
public class SystemDetailActivity extends ExtraActivity {
    @InjectInit
    private void init() {
        String content = getIntent().getStringExtra("content");
        String date = getIntent().getStringExtra("sendTime");
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        tv_system_time.setText(date);
        to_text.setText(content);
    }
    @InjectView
    private TextView to_text;
    @InjectView
    private TextView tv_system_time;
}
