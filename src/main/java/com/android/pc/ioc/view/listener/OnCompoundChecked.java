/*
 * Forwards check changes of a CompoundButton to the handler with the button and its new state. A
 * view of another type fails the cast; Handler_Inject catches and logs that per listener.
 */
package com.android.pc.ioc.view.listener;

import android.view.View;
import android.widget.CompoundButton;

import java.lang.reflect.Method;

/** Handler: {@code void m(CompoundButton buttonView, boolean isChecked)}. */
public class OnCompoundChecked extends OnListener {

    @Override
    protected void bind(View view, final Object target, final Method method) {
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoke(target, method, buttonView, isChecked);
            }
        });
    }
}
