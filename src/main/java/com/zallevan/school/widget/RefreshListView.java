/*
 * A FrameLayout that nests a LoadMoreListView inside a WaveSwipeRefreshListView: pull-down refresh
 * is handled by the outer layout and load-more by the inner list. Most public methods forward
 * directly to the inner list, while setRefreshing goes to the swipe layout. setOnLoadListener
 * routes both kinds of event to one OnRefreshListener. Load-more stays off until
 * setPullLoadEnable(true) is called.
 */
package com.zallevan.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.zallevan.library.widget.LoadMoreListView;
import com.zallevan.school.R;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

public class RefreshListView extends FrameLayout {

	private WaveSwipeRefreshListView swipeRefreshListView;
	private LoadMoreListView loadMoreListView;
	private OnRefreshListener onRefreshListener;

	public RefreshListView(Context context) {
		super(context);

		init(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	/**
	 * All three constructors run this, so the nested views are built the same way whether the view
	 * is created in code or inflated from XML.
	 */
	private void init(Context context, AttributeSet attrs) {
		swipeRefreshListView = new WaveSwipeRefreshListView(context);

		// The XML attributes go to the inner list so that list attributes apply. That also copies
		// any android:id, so the id is cleared to keep it only on this outer view.
		loadMoreListView = new LoadMoreListView(context, attrs);
		loadMoreListView.setId(View.NO_ID);

		// The footer is added here, before any setAdapter call, which older ListView versions
		// required for footers.
		loadMoreListView.setPullLoadEnable(false);
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_myjob_footer, null);
		loadMoreListView.addFooterView(footerView);
		
		// The list is the swipe layout's child, and the swipe layout is this view's only child, so
		// pull gestures reach the refresh layout first.
		swipeRefreshListView.addView(loadMoreListView);

		addView(swipeRefreshListView);
	}

	public void setAdapter(ListAdapter adapter) {
		loadMoreListView.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		loadMoreListView.setPullLoadEnable(enable);
	}

	public void stopLoadMore() {
		loadMoreListView.stopLoadMore();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		loadMoreListView.setOnScrollListener(scrollListener);
	}

	public void setRefreshing(boolean refreshing) {
		swipeRefreshListView.setRefreshing(refreshing);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		loadMoreListView.setOnItemClickListener(itemClickListener);
	}
	
	public void addHeaderView(View view){
		loadMoreListView.addHeaderView(view);
	}
	
	public void setEmptyView(View view){
		loadMoreListView.setEmptyView(view);
	}

	/**
	 * Both callbacks capture the parameter directly and call it with no null check, so a non-null
	 * listener is expected.
	 */
	public void setOnLoadListener(final OnRefreshListener onRefreshListener) {
		swipeRefreshListView.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshListener.onRefresh();
			}
		});

		loadMoreListView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				onRefreshListener.onLoadMore();
			}
		});
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener){
		loadMoreListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * onRefresh comes from the pull-down gesture; onLoadMore comes from the inner list's load-more
	 * trigger.
	 */
	public interface OnRefreshListener {
		void onRefresh();
		void onLoadMore();
	}
}
