package com.android.pc.ioc.view.listener;

import android.view.View;

import com.android.pc.ioc.app.Ioc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Installs one kind of Android listener on a view; the listener calls a method of the target with the
 * callback's arguments. Subclasses need a public no-argument constructor.
 */
public abstract class OnListener {

    /** Binds the first method named methodName, looked up on the target's class, then its superclasses. */
    public void listener(View view, Object target, String methodName) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName)) {
                    listener(view, target, m);
                    return;
                }
            }
        }
        Ioc.getIoc().getLogger().e("No method " + methodName + " in " + target.getClass().getName());
    }

    public void listener(View view, Object target, Method method) {
        method.setAccessible(true);
        bind(view, target, method);
    }

    protected abstract void bind(View view, Object target, Method method);

    /** Calls the handler; what it throws is logged, not passed on to the view. */
    protected static void invoke(Object target, Method method, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Ioc.getIoc().getLogger().e(method + " failed");
            Ioc.getIoc().getLogger().e(e.getCause());
        } catch (Exception e) {
            Ioc.getIoc().getLogger().e(e);
        }
    }
}
