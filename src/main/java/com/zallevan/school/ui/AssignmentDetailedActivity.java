/*
 * Shows the task detail screen from its injected layout, setting only the title and a right-hand
 * icon in the title bar.
 */
package com.zallevan.school.ui;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

@InjectLayer(parent = R.id.content, value = R.layout.activity_assignment_detailed)
public class AssignmentDetailedActivity extends ExtraActivity {

    @InjectInit
    private void init() {
        setTitle("任务详情");
        setRight(R.mipmap.ic_right_share);
    }
}
