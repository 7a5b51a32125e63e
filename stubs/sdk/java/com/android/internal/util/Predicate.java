// Stand-in of Android's hidden com.android.internal.util.Predicate for this project: Fresco 0.9.0
// refers to it and the SDK 35 android-all jar no longer has it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
