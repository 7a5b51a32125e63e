/*
 * Injects annotated views, listener bindings and lifecycle methods into an Activity, a fragment or
 * any view holder by reflection. chain() builds the class list once per call, and every later step
 * walks it superclass first. For an Activity, the InjectLayer window flags run first, then the
 * layouts, and only then inject(), because views can only be found after a layout is set. inject()
 * runs views, InjectBefore, listener bindings and InjectInit in that order. Every step catches and
 * logs its own failures, so one bad field, method or view never stops the rest.
 */
package com.android.pc.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.app.IocLogger;
import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Reads the inject annotations. Every class from the object's own up to (not including) the first
 * android.* or java.* class is processed, superclass first, each by its own declared members:
 * views, then {@link InjectBefore}, listeners ({@link InjectMethod}), then {@link InjectInit}.
 * A failing step is logged and the rest still runs.
 */
public class Handler_Inject {

    /** Window flags and layouts of the {@link InjectLayer}s, then the full injection; run by Ioc in onCreate. */
    public static void injectActivity(Activity activity) {
        // For MyActivity extends BaseActivity extends Activity, the chain is [BaseActivity,
        // MyActivity].
        List<Class<?>> chain = chain(activity.getClass());
        List<InjectLayer> layers = new LinkedList<InjectLayer>();
        for (Class<?> c : chain) {
            try {
                // getAnnotation on each class separately gives one entry per annotated class in
                // the chain, superclass first.
                InjectLayer layer = c.getAnnotation(InjectLayer.class);
                if (layer != null) {
                    layers.add(layer);
                }
            } catch (Throwable t) {
                log().e(t);
            }
        }
        // Window features must be requested before any content is set.
        for (InjectLayer layer : layers) {
            try {
                // requestWindowFeature has to come before setContentView, which is why this loop
                // runs before the layouts are set.
                if (!layer.isTitle()) {
                    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                if (layer.isFull()) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } catch (Throwable t) {
                log().e(t);
            }
        }
        // Layouts are applied superclass first: a layer with a parent inflates into a container
        // from an earlier layout, while another setContentView replaces the earlier content.
        for (InjectLayer layer : layers) {
            if (layer.value() == -1) {
                continue;
            }
            try {
                if (layer.parent() == -1) {
                    activity.setContentView(layer.value());
                } else {
                    // The container is looked up in the views set so far, so it must come from a
                    // layout applied earlier in the chain.
                    ViewGroup parent = (ViewGroup) activity.findViewById(layer.parent());
                    if (parent == null) {
                        log().e(activity + ": no parent view 0x" + Integer.toHexString(layer.parent()));
                    } else {
                        activity.getLayoutInflater().inflate(layer.value(), parent, true);
                    }
                }
            } catch (Throwable t) {
                log().e(t);
            }
        }
        // The Activity is both target and source: its own fields receive views found in its own
        // content.
        inject(activity, activity, chain);
    }

    /** Views, before, listeners and init of a fragment, with its views looked up under root. */
    public static void injectFragment(Object fragment, View root) {
        // A fragment's views live under root, not in the Activity, so root is the source for both
        // view lookup and listener binding.
        inject(fragment, root, chain(fragment.getClass()));
    }

    /** Only the {@link InjectView} fields of holder, looked up under root. */
    public static void injectOrther(Object holder, View root) {
        // Only the view step runs, so the holder's InjectBefore, InjectInit and InjectMethod
        // members are not processed.
        injectViews(holder, root, chain(holder.getClass()));
    }

    private static void inject(Object target, Object source, List<Class<?>> chain) {
        // Views are set before either method pass, so InjectBefore, the handlers and InjectInit
        // can use the injected fields.
        injectViews(target, source, chain);
        invokeAll(target, chain, InjectBefore.class);
        bindMethods(target, source, chain);
        invokeAll(target, chain, InjectInit.class);
    }

    private static void injectViews(Object target, Object source, List<Class<?>> chain) {
        // source is either the Activity or a root View; its context is used to resolve ids from
        // field names.
        Context context = source instanceof Activity ? (Context) source : ((View) source).getContext();
        for (Class<?> c : chain) {
            try {
                for (Field f : c.getDeclaredFields()) {
                    InjectView inject = f.getAnnotation(InjectView.class);
                    if (inject == null) {
                        continue;
                    }
                    // With value -1, a field named btn_ok is looked up as the id resource "btn_ok"
                    // in the app's package; getIdentifier returns 0 when the name is not found.
                    int id = inject.value() != -1 ? inject.value()
                            : context.getResources().getIdentifier(f.getName(), "id", context.getPackageName());
                    View view = find(source, id);
                    if (view == null) {
                        log().e("No view for " + f);
                        continue;
                    }
                    // A field that cannot be set is logged and the loop moves on to the next
                    // field.
                    try {
                        f.setAccessible(true);
                        f.set(target, view);
                    } catch (Exception e) {
                        log().e("Cannot set " + f + ": " + e);
                    }
                }
            } catch (Throwable t) {
                log().e(t);
            }
        }
    }

    /** Superclass bindings first, so a subclass binding on the same view replaces them. */
    private static void bindMethods(Object target, Object source, List<Class<?>> chain) {
        for (Class<?> c : chain) {
            try {
                for (Method m : c.getDeclaredMethods()) {
                    InjectMethod inject = m.getAnnotation(InjectMethod.class);
                    // Bridge methods copy the annotations of the method they stand for, so
                    // skipping them prevents binding one handler twice.
                    if (inject == null || m.isBridge()) {
                        continue;
                    }
                    for (InjectListener il : inject.value()) {
                        for (int id : il.ids()) {
                            View view = find(source, id);
                            if (view == null) {
                                log().e("No view 0x" + Integer.toHexString(id) + " for " + m);
                                continue;
                            }
                            // A new listener object is made for each view and kind, through its
                            // public no-argument constructor.
                            for (Class<? extends OnListener> type : il.listeners()) {
                                try {
                                    type.newInstance().listener(view, target, m);
                                } catch (Throwable t) {
                                    log().e(t);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                log().e(t);
            }
        }
    }

    private static void invokeAll(Object target, List<Class<?>> chain, Class<? extends Annotation> type) {
        // Created per call, so the InjectBefore and InjectInit passes are deduplicated separately.
        Set<String> invoked = new HashSet<String>();
        for (Class<?> c : chain) {
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (Throwable t) {
                log().e(t);
                continue;
            }
            for (Method m : methods) {
                if (m.isBridge() || !m.isAnnotationPresent(type)) {
                    continue;
                }
                // A non-private method always runs as its most derived override, so it is called once.
                String signature = m.getName() + Arrays.toString(m.getParameterTypes());
                if (!Modifier.isPrivate(m.getModifiers()) && !invoked.add(signature)) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    // Called with no arguments; a method with parameters fails, and the error is
                    // logged by the catch below.
                    m.invoke(target);
                } catch (InvocationTargetException e) {
                    log().e(m + " failed");
                    log().e(e.getCause());
                } catch (Throwable t) {
                    log().e(t);
                }
            }
        }
    }

    private static View find(Object source, int id) {
        // An Activity searches its whole window; any other source is treated as a View and
        // searches its own subtree.
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        return ((View) source).findViewById(id);
    }

    /** The class and its superclasses below android.* and java.*, superclass first. */
    private static List<Class<?>> chain(Class<?> type) {
        LinkedList<Class<?>> chain = new LinkedList<Class<?>>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            // Stops at the first framework class, including java.lang.Object for plain classes;
            // names under androidx. do not match the android. prefix and stay in the chain.
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            // addFirst while walking upward puts the top superclass first.
            chain.addFirst(c);
        }
        return chain;
    }

    private static IocLogger log() {
        return Ioc.getIoc().getLogger();
    }
}
