/*
 * Installs a click listener that calls the handler with the clicked view. setOnClickListener
 * replaces any click listener the view had, and invoke logs what the handler throws.
 */
package com.android.pc.ioc.view.listener;

import android.view.View;

import java.lang.reflect.Method;

/** Handler: {@code void m(View v)}. */
public class OnClick extends OnListener {

    @Override
    protected void bind(View view, final Object target, final Method method) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(target, method, v);
            }
        });
    }
}
