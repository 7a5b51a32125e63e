package com.android.pc.ioc.inject;

import com.android.pc.ioc.view.listener.OnListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The views (by id) and listener kinds that an {@link InjectMethod} method handles.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface InjectListener {
    int[] ids();

    Class<? extends OnListener>[] listeners();
}
