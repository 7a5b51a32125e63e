package com.zallevan.school.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zallevan.school.R;

/**
 * A header screen whose content is covered by a loading view until the subclass calls
 * loadSuccess(). doLoading() is the subclass's (re)load; this class never calls it.
 */
public abstract class ExtraDetailsActivity extends ExtraActivity {
    private View mLoadingView;
    private boolean mLoaded;

    public abstract void doLoading();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection ran inside super.onCreate: the content layout is in place, and an init that
        // has already finished loading (CouponListActivity) needs no loading view.
        if (!mLoaded) {
            FrameLayout loading = new FrameLayout(this);
            loading.setBackgroundColor(0xffffffff);
            // Takes the touches meant for the content underneath.
            loading.setClickable(true);
            loading.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Added last, so it lies over the content layout.
            ViewGroup content = (ViewGroup) findViewById(R.id.content);
            content.addView(loading, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLoadingView = loading;
        }
    }

    /**
     * Ends the loading state: the content shows.
     */
    public void loadSuccess() {
        mLoaded = true;
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
