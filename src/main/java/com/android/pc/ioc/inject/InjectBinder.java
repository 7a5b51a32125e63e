package com.android.pc.ioc.inject;

import com.android.pc.ioc.view.listener.OnListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Listeners that call the named method of the object holding an {@link InjectView} field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface InjectBinder {
    Class<? extends OnListener>[] listeners();

    String method();
}
