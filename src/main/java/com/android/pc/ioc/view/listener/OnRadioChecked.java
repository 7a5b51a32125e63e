/*
 * Forwards a RadioGroup's checked-id changes to the handler with the group and the new checked id.
 * setOnCheckedChangeListener replaces the group's previous listener.
 */
package com.android.pc.ioc.view.listener;

import android.view.View;
import android.widget.RadioGroup;

import java.lang.reflect.Method;

/** Handler: {@code void m(RadioGroup group, int checkedId)}. */
public class OnRadioChecked extends OnListener {

    @Override
    protected void bind(View view, final Object target, final Method method) {
        ((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                invoke(target, method, group, checkedId);
            }
        });
    }
}
