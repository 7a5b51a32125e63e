/*
 * Adds a pull-down refresh header to the load-more list. The header is a text row of zero height.
 * onTouchEvent grows it while the finger drags down at the top of the list. On release it either
 * locks at the threshold height and calls onRefresh, or collapses. stopRefresh collapses it and
 * allows new pulls, and the one listener from setWaterDropListViewListener serves both refresh and
 * load-more.
 */
package com.zallevan.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 + 上拉加载更多的 ListView：在顶部下拉超过阈值后松手回调 onRefresh，直到 stopRefresh
 */
public class WaterDropListView extends LoadMoreListView
{
    private final TextView             mHeaderText;
    /** Pull distance that starts a refresh; also the header height while refreshing. */
    private final int                  mThreshold;
    private boolean                    mRefreshEnable = true;
    private boolean                    mRefreshing;
    /**
     * -1 marks that no drag start is known yet.
     */
    private float                      mLastY         = -1;
    private IWaterDropListViewListener mListener;

    public WaterDropListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This is 60 dp in pixels, for example 120 px at density 2.
        mThreshold = (int)(60 * context.getResources().getDisplayMetrics().density);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        LinearLayout header = new LinearLayout(context);
        // A height of 0 hides the header until a pull sets its height.
        header.addView(mHeaderText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Added first, so it stays above any header the screen adds.
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable)
    {
        mRefreshEnable = enable;
        if(!enable)
        {
            // mRefreshing is left as it is, so a refresh already running still needs stopRefresh.
            setHeaderHeight(0);
        }
    }

    public void stopRefresh()
    {
        // Clearing the flag lets onTouchEvent track pulls again.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void setWaterDropListViewListener(final IWaterDropListViewListener listener)
    {
        mListener = listener;
        // Load-more is routed to the same listener through LoadMoreListView's callback.
        setLoadMoreListener(new LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                listener.onLoadMore();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // While disabled or refreshing, touches go straight to the list.
        if(mRefreshEnable && !mRefreshing)
        {
            switch(ev.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move that arrives with no down event tracked starts measuring from here.
                    if(mLastY < 0)
                    {
                        mLastY = ev.getRawY();
                    }
                    float dy = ev.getRawY() - mLastY;
                    mLastY = ev.getRawY();
                    int height = mHeaderText.getLayoutParams().height;
                    // This acts only at the top of the list, and an open header keeps following
                    // upward moves so it can be pushed closed.
                    if(getFirstVisiblePosition() == 0 && (height > 0 || dy > 0))
                    {
                        // Half the finger's travel, so the header lags behind the pull.
                        setHeaderHeight(Math.max(0, (int)(height + dy / 2)));
                        mHeaderText.setText(
                                mHeaderText.getLayoutParams().height >= mThreshold ? "松开刷新" : "下拉刷新");
                        // Holding the first row in place stops the list from scrolling under the
                        // finger while the header grows.
                        setSelection(0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The reset means the next gesture starts measuring from its own down event.
                    mLastY = -1;
                    // A refresh starts only when a listener is set; otherwise the header just
                    // collapses.
                    if(mHeaderText.getLayoutParams().height >= mThreshold && mListener != null)
                    {
                        mRefreshing = true;
                        // The header stays at the threshold height, showing the refreshing text,
                        // until stopRefresh.
                        setHeaderHeight(mThreshold);
                        mHeaderText.setText("正在刷新…");
                        mListener.onRefresh();
                    }
                    else
                    {
                        setHeaderHeight(0);
                    }
                    break;
            }
        }
        // Down and up events, and moves not used by the header, still reach ListView for scrolling
        // and clicks.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeaderText.getLayoutParams();
        params.height = height;
        // setLayoutParams requests a layout, so the new height shows.
        mHeaderText.setLayoutParams(params);
    }

    public interface IWaterDropListViewListener
    {
        void onRefresh();

        void onLoadMore();
    }
}
