/*
 * Sets the title and a release icon on the right of the header for the injected layout, and does
 * nothing else.
 */
package com.zallevan.school.ui;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

@InjectLayer(parent = R.id.content, value = R.layout.activity_publish_learn)
public class PublishLearnActivity extends ExtraActivity {
    @InjectInit
    private void init() {
        setTitle("求知求教");
        setRight(R.mipmap.ic_right_release);
    }

}
