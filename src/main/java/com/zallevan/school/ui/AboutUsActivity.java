/*
 * Shows the static about-us layout inside the base content container and sets the screen title
 * once injection completes.
 */
package com.zallevan.school.ui;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

/**
 * 关于我们
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_about_us)
public class AboutUsActivity extends ExtraActivity {

	@InjectInit
	private void init() {
		setTitle("关于求职帮");
	}
}
