/*
 * ScrollView whose touch interception can be switched off through a flag. While the flag is set,
 * child views keep receiving the whole gesture instead of the scroll view taking it over. Callers
 * set and clear the flag with setTouching.
 */
package com.zallevan.library.widget.dragGridView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DragTouchScrollView extends ScrollView {
    private boolean touching;

    public DragTouchScrollView(Context context) {
        super(context);
    }

    public DragTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragTouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        // This short-circuits: while touching is true the superclass is never consulted, so the
        // scroll view cannot claim the gesture and start scrolling.
        return !touching && super.onInterceptTouchEvent(ev);
    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }
}
