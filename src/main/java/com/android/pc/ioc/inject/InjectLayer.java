package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout and window flags of an Activity class. Not inherited: each class of the chain is read on its own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectLayer {
    /** Layout resource; -1 sets no layout. */
    int value() default -1;

    /** Container id the layout is inflated into; -1 makes the layout the content view. */
    int parent() default -1;

    boolean isTitle() default true;

    boolean isFull() default false;
}
