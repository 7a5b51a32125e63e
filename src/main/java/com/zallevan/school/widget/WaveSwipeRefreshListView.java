package com.zallevan.school.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

/**
 * Pull-to-refresh frame around one list: built in code (RefreshListView adds its list) or from
 * XML with the list as its child.
 */
public class WaveSwipeRefreshListView extends WaveSwipeRefreshLayout {

    public WaveSwipeRefreshListView(Context context) {
        super(context);
    }

    public WaveSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
