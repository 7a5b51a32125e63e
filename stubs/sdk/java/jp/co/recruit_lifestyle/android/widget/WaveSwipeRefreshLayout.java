// Stand-in of WaveSwipeRefreshLayout (jp.co.recruit_lifestyle.android.widget) for this project:
// the pull-to-refresh gesture, the spinner and setRefreshing come from support-v4's SwipeRefreshLayout.
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Shows support-v4's round spinner; the library's own class extends ViewGroup and draws a wave
 * instead.
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public WaveSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
