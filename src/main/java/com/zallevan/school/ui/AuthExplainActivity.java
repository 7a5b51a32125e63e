/*
 * Shows a static page explaining real-name verification privileges and rules, and sets its title
 * once the injected layout is ready.
 */
package com.zallevan.school.ui;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

/**
 * 实名认证规则
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_auth_explain)
public class AuthExplainActivity extends ExtraActivity {

    @InjectInit
    private void init() {
        setTitle("实名特权及说明");
    }
}
