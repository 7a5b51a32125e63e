/*
 * Watches a TextView's text and forwards only onTextChanged to the handler. beforeTextChanged and
 * afterTextChanged do nothing. addTextChangedListener adds a watcher rather than replacing one, so
 * binding the same view twice calls the handler twice per change.
 */
package com.android.pc.ioc.view.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

/** Handler: {@code void m(CharSequence s, int start, int before, int count)}, called from onTextChanged. */
public class OnTextChanged extends OnListener {

    @Override
    protected void bind(View view, final Object target, final Method method) {
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invoke(target, method, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
