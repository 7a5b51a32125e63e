/*
 * Shows two paged feeds of dynamics, a "near" list with an image slider header and a "follow"
 * list, with only one visible at a time as chosen by a radio group. Setup wires both lists to this
 * fragment's callbacks and selects the near pair; onReady then loads the first page and the
 * report-type dictionary. Which list is visible decides which slot of mPage a request uses:
 * refresh resets it to 1 and load-more advances it. Adapter callbacks for praise, reply, hide,
 * report and delete call NetApi and then change the current adapter's data in place.
 */
package com.zallevan.school.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnRadioChecked;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Network;
import com.android.pc.util.Handler_System;
import com.zallevan.library.app.config.BaseAppConfig;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.widget.SlidingSwitcherView;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.DynamicAdapter;
import com.zallevan.school.config.AppConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.ui.DynamicDetailActivity;
import com.zallevan.school.ui.DynamicReplyActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.NewDynamicActivity;
import com.zallevan.school.utils.NetWorkUtils;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.DynamicVO;
import com.zallevan.school.vo.ImageSlideVO;
import com.zallevan.school.widget.CustomItem2Dialog;
import com.zallevan.school.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicFragment extends ExtraFragment implements AdapterView.OnItemClickListener,SlidingSwitcherView.OnItemClickListener, RefreshListView.OnRefreshListener,DynamicAdapter.OnMoreClickListener,AbsListView.OnScrollListener{

	@InjectView
	private ImageView right_img;
	
	@InjectView
	private RadioGroup radio;
	
	@InjectView
	private RefreshListView followListView;
	
	@InjectView
	private RefreshListView nearListView;
	
	private HeaderHolder headerHolder;
	
	private View header;
	
	/**
	 * adapter and listview always point at the pair for the visible tab. The list callbacks keep
	 * the pair of the tab they were sent for; the other callbacks use whichever pair is current
	 * when the response arrives.
	 */
	private DynamicAdapter mFollowDynamicAdapter,mNearDynamicAdapter,adapter;
	
    private RefreshListView listview;
	
	private List<ImageSlideVO>imageSlides;
	
	private List<Dict> reports;
	
	/**
	 * Per-tab page numbers: index 0 is the near tab and index 1 is the follow tab, so each tab
	 * pages on its own.
	 */
	private int[]mPage={1,1};
	
	/**
	 * Shared by both tabs and set from whichever list response arrived last.
	 */
	private boolean mHasMore;
	
	/**
	 * A page with fewer than 15 items is taken to be the last one.
	 */
	private int mPageSize = 15;
	
	/**
	 * Options of the dialog for another user's dynamic: position 0 hides that user, any other
	 * position opens the report choices.
	 */
	private static final String[]items={"不感兴趣","举报"};
	
	private Drawable ic_dot_normal, ic_dot_focus;
	
	private int dip_5;
	
	@Override
	protected int getViewLayout() {
		return R.layout.fragment_dynamic;
	}
	
	/**
	 * Runs before init, which needs headerHolder already filled. The header is inflated with
	 * nearListView as parent for its layout params but is not attached here.
	 */
	@InjectBefore
	private void beforeInit(){
		ic_dot_normal = getResources().getDrawable(R.mipmap.ic_dot_normal);
		ic_dot_focus = getResources().getDrawable(R.mipmap.ic_dot_focus);
		headerHolder=new HeaderHolder();
		header=LayoutInflater.from(getActivity()).inflate(R.layout.view_dynamic_header, nearListView, false);
		// Fills headerHolder.slidingPlayView from views inside header.
		Handler_Inject.injectOrther(headerHolder, header);
		dip_5 = Handler_System.dip2px(5);	
	}
	
	@InjectInit
	private void init(){
		headerHolder.slidingPlayView.setDotPadding(dip_5, 0, dip_5,dip_5 * 2);
		headerHolder.slidingPlayView.createDotNav(0, 0);
		headerHolder.slidingPlayView.setPageChangeImage(ic_dot_focus,ic_dot_normal);
		headerHolder.slidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		headerHolder.slidingPlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerHolder.slidingPlayView.setOnItemClickListener(this);
		
        mNearDynamicAdapter=new DynamicAdapter(getActivity(), this);
        nearListView.setAdapter(mNearDynamicAdapter);
        // The header goes only on the near list, so near item positions are one higher than
        // adapter indexes.
        nearListView.addHeaderView(header);
        nearListView.setOnItemClickListener(this);
        nearListView.setOnLoadListener(this);
        nearListView.setOnScrollListener(this);
        
        mFollowDynamicAdapter=new DynamicAdapter(getActivity(), this);
        followListView.setAdapter(mFollowDynamicAdapter);
        followListView.setOnItemClickListener(this);
        followListView.setOnLoadListener(this);
        followListView.setOnScrollListener(this);
        
        // The near tab is the starting selection, matching the visibility check in loadData.
        adapter = mNearDynamicAdapter;
    	listview = nearListView;
        
        // The first load only starts from here when the host is MainActivity.
        if(getActivity()  instanceof MainActivity)
        onReady();
	}
	
	@Override
	public void onReady() {
		super.onReady();
		loadData();
		// The dictionary is fetched once per fragment; if the request fails, reports stays null
		// and the next onReady asks again.
		if(reports==null)
		NetApi.System.forDictListByCODE("JUBAO_TYPE", "02", new ResponseListener<ResponseList<Dict>>() {
			
			@Override
			public void onResponse(ResponseList<Dict> responseList) {
				if(responseList.isSuccess())
				reports = responseList.getList();
			}
		});
	}
	 
	/**
	 * Reloads page 1 of the visible tab and, for the near tab, the slider images.
	 */
	private void loadData(){
		
		// Only a warning: the requests below are still sent.
		if(!NetWorkUtils.isNetworkAvailable(getActivity())){
			showToast("似乎已断开与互联网的连接");
		}
		
		// 0 = near tab, 1 = follow tab
		int tab = nearListView.getVisibility() == View.VISIBLE ? 0 : 1;
		
		// Without a known location the request is sent with 0,0.
		double latitude = 0,longitude = 0;
		if(App.getInstance().getAMapLocation() != null){
			latitude = App.getInstance().getAMapLocation().getLatitude();
			longitude = App.getInstance().getAMapLocation().getLongitude();
		}
		
		mHasMore = false;
		
		mPage[tab]=1;
		// Captured now so the response fills the list it was sent for, even if the user switches
		// tabs before it arrives.
		final DynamicAdapter tabAdapter = adapter;
		final RefreshListView tabList = listview;
		
		NetApi.Dynamic.dynamicsList(longitude, latitude, mPage[tab], mPageSize, new ResponseListener<ResponseList<DynamicVO>>(){

			@Override
			public void onResponse(ResponseList<DynamicVO> responseVo) {
				if(responseVo.isSuccess()){
				List<DynamicVO> datas=responseVo.getList();

					mHasMore = datas != null && datas.size() >= mPageSize;

					// setData replaces the list; a successful response with a null list keeps the
					// old items but turns pull-load off.
					if(datas!=null)
				tabAdapter.setData(datas);
					tabList.setPullLoadEnable(mHasMore);
				}
				// Runs on failure too, so the refresh spinner always stops.
				tabList.setRefreshing(false);
			
			}
			
		},tab);
		if(tab == 0)
		NetApi.Dynamic.dynamicScroller(new ResponseListener<ResponseList<ImageSlideVO>>() {

			@Override
			public void onResponse(ResponseList<ImageSlideVO> responseVo) {
				if(responseVo.isSuccess()){
					imageSlides=responseVo.getList();
					if(imageSlides!=null){
					
					// With 2 or more images the slider cycles and scrolls every 3000 ms; with 0 or
					// 1 it uses the plain adapter and does not auto-scroll.
					if (imageSlides.size() > 1) {
						headerHolder.slidingPlayView.setCycleViewAdapter();
						headerHolder.slidingPlayView.startAutoScroll(3000);
					} else {
						headerHolder.slidingPlayView.setCommonAdapter();
					}
		    		String[] imageUrls = new String[imageSlides.size()];
					for(int i =0;i<imageSlides.size();i++){
						ImageSlideVO imageSlideVO=imageSlides.get(i);
						// Only optionContent of each slide is used, as the image URL.
						imageUrls[i]=imageSlideVO.optionContent;
					}
					headerHolder.slidingPlayView.setImageViews(imageUrls ,BaseAppConfig.DEFAULT_PIC);
					}
				}
			}
		});
		
	}


	/**
	 * Fetches the next page of the visible tab and appends it.
	 */
	private void loadMore(){
		if(!NetWorkUtils.isNetworkAvailable(getActivity())){
			showToast("似乎已断开与互联网的连接");
		}
		
		int tab = nearListView.getVisibility() == View.VISIBLE ? 0 : 1;
		
		double latitude = 0,longitude = 0;
		if(App.getInstance().getAMapLocation() != null){
			latitude = App.getInstance().getAMapLocation().getLatitude();
			longitude = App.getInstance().getAMapLocation().getLongitude();
		}
		
		// The counter is advanced before the request and is not changed by the response. Example:
		// after page 1, this asks for page 2.
		mPage[tab]++;
		final DynamicAdapter tabAdapter = adapter;
		final RefreshListView tabList = listview;
		NetApi.Dynamic.dynamicsList(longitude, latitude, mPage[tab], mPageSize, new ResponseListener<ResponseList<DynamicVO>>() {
			
			@Override
			public void onResponse(ResponseList<DynamicVO> responseVo) {
				if(responseVo.isSuccess()){
				List<DynamicVO> datas=responseVo.getList();

					mHasMore = datas != null && datas.size() >= mPageSize;

					if(datas!=null){
				     tabAdapter.addData(datas);
					// The adapter is refreshed here after addData, while setData in loadData is
					// not followed by such a call.
					tabAdapter.notifyDataSetChanged();
					}
					tabList.setPullLoadEnable(mHasMore);
				}
				// Called on failure too, so the load-more footer always stops.
				tabList.stopLoadMore();
			
			}
		},tab);
	}

	

	/**
	 * Posting a new dynamic needs a login; otherwise the login screen opens instead.
	 */
	@InjectMethod(@InjectListener(listeners=OnClick.class,ids={R.id.header_right}))
	private void click(View view){
		switch (view.getId()) {
		case R.id.header_right:
			if(!App.getInstance().isLogin()){
				ActivityUtils.showActivity(getActivity(), LoginActivity.class);
			}else{
				ActivityUtils.showActivity(getActivity(), NewDynamicActivity.class);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!App.getInstance().isLogin()){
			ActivityUtils.showActivity(getActivity(), LoginActivity.class);
		}else{
			// Errors from a stale position are swallowed and only logged in debug builds.
			try {
				// The checked radio button, not the parent view, decides which adapter the
				// position belongs to.
				switch (radio.getCheckedRadioButtonId()) {
				case R.id.follow:
					if(!App.getInstance().isLogin()){
						ActivityUtils.showActivity(getActivity(), LoginActivity.class);
					}else{
						Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
						intent.putExtra("dynamic_id", mFollowDynamicAdapter.getItem(position).dynamicId);
						intent.putExtra("reports", (ArrayList<Dict>)reports);
						startActivity(intent);
					}
					break;
				case R.id.near:
						// the near list has a header view in front of the items
						Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
						// Position 0 is the header, so a tap on the slider area gives index -1;
						// the exception that may follow is caught below.
						intent.putExtra("dynamic_id", mNearDynamicAdapter.getItem(position-1).dynamicId);
						intent.putExtra("reports", (ArrayList<Dict>)reports);
						startActivity(intent);
					break;
				}
			} catch (Exception e) {
					if(AppConfig.DEBUG){
						Ioc.getIoc().getLogger().e(e);
					}
			}
		}
	}
	
	/**
	 * Switches the visible list, or reverts the choice when there is no network.
	 */
	@InjectMethod(@InjectListener(listeners=OnRadioChecked.class,ids={R.id.radio}))
	private void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only user presses pass; the setChecked calls below fire this listener again but are not
		// pressed, so they do not recurse.
		if(group.findViewById(checkedId).isPressed()){
			boolean netValid = Handler_Network.isNetworkAvailable(App.getInstance());
			if(!netValid){
				showToast("网络不给力啊亲");
				switch (checkedId) {
				case R.id.follow:
					((RadioButton)radio.findViewById(R.id.near)).setChecked(true);
					break;
				case R.id.near:
					((RadioButton)radio.findViewById(R.id.follow)).setChecked(true);
					break;
				default:
					break;
				}
				return;
			}
			if(checkedId == R.id.near){

				adapter = mNearDynamicAdapter;
		    	listview = nearListView;
		    	nearListView.setVisibility(View.VISIBLE);
	        	followListView.setVisibility(View.GONE);
				
			}else{
				
				adapter = mFollowDynamicAdapter;
		    	listview = followListView;
		    	nearListView.setVisibility(View.GONE);
	        	followListView.setVisibility(View.VISIBLE);
				
			}
			
			// A tab loads only the first time it is shown empty; after that its data stays until
			// refreshed.
			if(adapter.getCount() == 0){
				loadData();
			}
		}
		
	}

	/**
	 * Pull-to-refresh from either RefreshListView.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}

	/**
	 * Reached from either RefreshListView's load-more footer.
	 */
	@Override
	public void onLoadMore() {
		loadMore();
		
	}

	@Override
	public void onClick(int position) {
		
	}

	@Override
	public void onReply(DynamicVO vo,int position) {
		Intent intent = new Intent(getActivity(), DynamicReplyActivity.class);
		intent.putExtra("dynamicId",vo.dynamicId);
		startActivity(intent);
	}

	/**
	 * isPraise true means the item is already praised, so the request cancels the praise instead.
	 */
	@Override
	public void onPraise(final DynamicVO vo,int position,boolean isPraise) {
		getBaseActivity().showProgress(R.string.loading);
		if(!isPraise){
			NetApi.Praise.praiseDynamic(vo.dynamicId, new ResponseListener<Response>() {
				@Override
				public void onResponse(Response response) {
					getBaseActivity().hideProgress();
					if(response.isSuccess()){
						
						if(vo.praiseList==null){
							vo.praiseList = new ArrayList<DynamicVO.Praise>();
						}
						// The praise is recorded locally with the logged-in user's id so the list
						// updates without a reload.
						DynamicVO.Praise praise = new DynamicVO.Praise();
						praise.userId = App.getInstance().getLoginVO().userId;
						praise.dynamicId = vo.dynamicId;
						vo.praiseList.add(praise);
						vo.dynamicPraises++;
						// Uses the adapter current at response time, which can differ from the tab
						// the tap came from.
						adapter.notifyDataSetChanged();
						
					}
						// The server message is shown whether the request succeeded or not.
						showToast(response.getMsg());
				}
			});
		}else{
			NetApi.Praise.cancelPraiseDynamic(vo.dynamicId, new ResponseListener<Response>() {
				@Override
				public void onResponse(Response response) {
					getBaseActivity().hideProgress();
					if(response.isSuccess()){
						if(vo.praiseList!=null){
							Iterator<DynamicVO.Praise> iterator = vo.praiseList.iterator();
							while(iterator.hasNext()){
								DynamicVO.Praise praise = iterator.next();
								// Every entry with the current user's id is removed, and the count
								// drops by one for each entry removed.
								if(praise.userId==App.getInstance().getLoginVO().userId){
									iterator.remove();
									vo.dynamicPraises--;
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					showToast(response.getMsg());
				}
			});
		}
		
	}

	@Override
	public void unInterest(final DynamicVO vo,final int index) {
		long userId = App.getInstance().getLoginVO().userId;
		
		if(userId != vo.userBean.userId){
			CustomItem2Dialog.newInstance(getActivity(), items, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					if(position == 0){
						getBaseActivity().showProgress(R.string.loading);
						NetApi.Dynamic.unInterest(vo.userBean.userId, new ResponseListener<Response>() {
							
							@Override
							public void onResponse(Response response) {
								getBaseActivity().hideProgress();
								showToast(response.getMsg());
								if(response.isSuccess()){
									// Matches go into a separate list first because src is walked
									// by a for-each loop. All items by that author are removed,
									// not only the tapped one.
									ArrayList<DynamicVO> removes = new ArrayList<DynamicVO>();
									List<DynamicVO> src = adapter.getData();
									for(DynamicVO item : src){
										if(vo.userBean.userId == item.userBean.userId)
											removes.add(item);
									}
									if(removes.size()>0)
									adapter.removeAllData(removes);
								}
							}
						});
						
					}else{
						// The report options come from the dictionary loaded in onReady.
						if(reports == null || reports.size()==0){
							showToast("没有举报类型");
							return;
						}
						String[] item = new String[reports.size()];
						for(int i =0;i<reports.size();i++) item[i]=reports.get(i).name;
						CustomItem2Dialog.newInstance(getActivity(), item, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								getBaseActivity().showProgress(R.string.loading);
								// The dialog position indexes reports directly, since item was
								// built in the same order.
								NetApi.Inform.forSave("dynamic", vo.dynamicId, reports.get(position).id, new ResponseListener<Response>() {
									
									@Override
									public void onResponse(Response response) {
										showToast(response.getMsg());
										getBaseActivity().hideProgress();
									}
								});
							}
						});
					
					}
					
				}
			});
		}else{
			CustomItem2Dialog.newInstance(getActivity(), new String[]{"删除"}, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					getBaseActivity().showProgress(R.string.loading);
					NetApi.Dynamic.delDynamic(vo.dynamicId, new ResponseListener<Response>() {
						@Override
						public void onResponse(Response response) {
							getBaseActivity().hideProgress();
							if(response.isSuccess()){
								// Removes by the index passed in from the adapter.
								adapter.removeData(index);
							}else{
								showToast(response.getMsg());
							}
						}
					});
				}
			});
		}		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Any scroll state change closes the adapter's open more menu.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.closeMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Injection target for the views inside the near list's header.
	 */
	protected class HeaderHolder{
		
		@InjectView
		private SlidingSwitcherView slidingPlayView;
	}
}
