/*
 * Shows a paged list of entries fetched with forUserDocsList in a pull-to-refresh list, with one
 * header text view above it. init builds the adapter and header and starts the first load.
 * loadData restarts from page 1 and hands the adapter a fresh page, while loadMore asks for the
 * next page and appends it. Any entry whose code is "head" fills the header instead of the list.
 * mHasMore is true only after a full page, and it decides both whether pull-up is enabled and
 * whether onLoadMore fetches anything.
 */
package com.zallevan.school.ui;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.widget.WaterDropListView;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ExplainAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.WalletExplainVO;

import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_wallet_explain)
public class WalletExplainActivity extends ExtraActivity implements
		WaterDropListView.IWaterDropListViewListener {

	@InjectView(R.id.listView)
	private WaterDropListView mListView;

	private ExplainAdapter mExplainAdapter;
	/**
	 * True only when the last page came back with at least mPageSize items: 15 items at size 15
	 * means more may exist, 14 means the end was reached.
	 */
	private boolean mHasMore;
	private int mPage = 1;
	private int mPageSize = 15;
	private TextView mTvWallet;

	@InjectInit
	protected void init() {
		setTitle(R.string.wallet_explain);
		mExplainAdapter = new ExplainAdapter(getActivity());
		mListView.setAdapter(mExplainAdapter);
		mListView.setWaterDropListViewListener(this);

		// Inflated against mListView without attaching, so it gets list layout params but enters
		// the list only through addHeaderView.
		mTvWallet = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.textview_wallet, mListView, false);
		mListView.addHeaderView(mTvWallet);
		loadData();
	}

	private void loadData() {
		showProgress(R.string.loading);
		// Cleared before the request, so onLoadMore fetches nothing while a refresh is still in
		// flight.
		mHasMore = false;
		mPage = 1;
		mPageSize = 15;
		NetApi.User.forUserDocsList(mPage, mPageSize,
				new ResponseListener<ResponseList<WalletExplainVO>>() {

					@Override
					public void onResponse(
							ResponseList<WalletExplainVO> responseList) {
						hideProgress();
						if (responseList.isSuccess()) {
							List<WalletExplainVO> data = responseList.getList();
							// Measured before the "head" entry is removed: a page of 15 that
							// includes it still sets mHasMore, though the adapter gets 14 rows.
							mHasMore = (data != null && data.size() >= mPageSize);
							if (data != null) {
								for (WalletExplainVO walletExplainVO : data) {
									if ("head".equals(walletExplainVO.code)) {
										mTvWallet
												.setText(walletExplainVO.description);
										// Removing inside the for-each is safe only because break
										// follows at once, so only the first "head" entry is taken
										// out.
										data.remove(walletExplainVO);
										break;
									}
								}
								mExplainAdapter.setData(data);
							}
						}

						try {
							// Any exception from stopping the refresh is swallowed so that the
							// pull-load state below is still updated.
							mListView.stopRefresh();
						} catch (Exception e) {
						}
						mListView.setPullLoadEnable(mHasMore);
					}
				});

	}

	private void loadMore() {
		// Pre-increment makes this request the page after the last one loaded, for example page 2
		// after the first load.
		NetApi.User.forUserDocsList(++mPage, mPageSize,
				new ResponseListener<ResponseList<WalletExplainVO>>() {

					@Override
					public void onResponse(
							ResponseList<WalletExplainVO> responseVo) {
						if (responseVo.isSuccess()) {
							List<WalletExplainVO> data = responseVo.getList();
							mHasMore = (data != null && data.size() >= mPageSize);
							if (data != null) {
								mExplainAdapter.addData(data);
							}
						} else {
							// The page was not loaded: the next pull-up asks for it again.
							mPage--;
						}

						try {
							mListView.stopLoadMore();
						} catch (Exception e) {
						}
						mListView.setPullLoadEnable(mHasMore);
					}
				});
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Pull-up after a short page does nothing, so the same last page is never requested twice.
		if (mHasMore) {
			loadMore();
		}
	}
}
