package com.zallevan.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多的 ListView：开启后滑到底部（页脚可见）时回调 onLoadMore，直到 stopLoadMore 或
 * setPullLoadEnable 结束这次加载
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
    private final TextView   mFooterText;
    private boolean          mEnable;
    private boolean          mLoading;
    private LoadMoreListener mLoadMoreListener;
    private OnScrollListener mScrollListener;

    public LoadMoreListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int padding = (int)(12 * context.getResources().getDisplayMetrics().density);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, padding, 0, padding);
        // A wrapper keeps the row: its height drops to 0 while the text is gone.
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterText, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
        setPullLoadEnable(false);
    }

    /**
     * Turns loading more on or off; either way a pending load counts as finished.
     */
    public void setPullLoadEnable(boolean enable)
    {
        mEnable = enable;
        mLoading = false;
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopLoadMore()
    {
        mLoading = false;
        mFooterText.setText("加载更多");
    }

    public void setLoadMoreListener(LoadMoreListener listener)
    {
        mLoadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener)
    {
        // The list keeps listening itself and hands every event on.
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if(mScrollListener != null)
        {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        if(mScrollListener != null)
        {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The footer is the last row, so the end is reached once every row up to it is shown.
        if(mEnable && !mLoading && mLoadMoreListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount)
        {
            mLoading = true;
            mFooterText.setText("正在加载…");
            mLoadMoreListener.onLoadMore();
        }
    }

    public interface LoadMoreListener
    {
        void onLoadMore();
    }
}
