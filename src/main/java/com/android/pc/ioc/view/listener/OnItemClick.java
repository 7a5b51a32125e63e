/*
 * Forwards item clicks of an AdapterView to the handler with parent, item view, position and row
 * id. The view must be an AdapterView, or the cast throws.
 */
package com.android.pc.ioc.view.listener;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

/** Handler: {@code void m(AdapterView<?> parent, View view, int position, long id)}. */
public class OnItemClick extends OnListener {

    @Override
    protected void bind(View view, final Object target, final Method method) {
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                invoke(target, method, parent, v, position, id);
            }
        });
    }
}
