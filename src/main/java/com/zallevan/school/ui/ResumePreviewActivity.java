/*
 * Read-only view of the user's résumé: one request fetches the résumé and fills the text fields,
 * picture grid and certificate list, and a second fetches the user's tags for the evaluation line.
 * A CountDownLatch of two counts these requests down as they answer, and a helper thread waits on
 * it before hiding the progress dialog on the UI thread. Once the résumé is shown, a third request
 * loads the position list to turn the stored expected position id into a name. Tapping a picture
 * opens ImageSwitchActivity with all pictures and the tapped position.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ResumePreviewAdapter;
import com.zallevan.school.adapter.UserInfoImageAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.EducationVO;
import com.zallevan.school.vo.PracticeVO;
import com.zallevan.school.vo.ResumeVO;
import com.zallevan.school.vo.TagVO;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 我的简历预览
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_resume_preview)
public class ResumePreviewActivity extends ExtraActivity {
	
	@InjectView
	private TextView name;
	@InjectView
	private TextView sex;
	@InjectView
	private TextView age;
	@InjectView
	private GridView image_grid;
	@InjectView
	private TextView school;
	@InjectView
	private TextView school_experience;
	@InjectView
	private TextView profession;
	@InjectView
	private TextView education;
	@InjectView
	private TextView practice;
	@InjectView
	private TextView experience;
	@InjectView
	private TextView need_job;
	@InjectView
	private TextView phone;
	@InjectView
	private TextView email;
	@InjectView
	private TextView userSelfEvaluation;
	@InjectView
	private TextView evaluation;
	//简历
	private ResumeVO mResumeVO;
	/**
	 * Fed from the comma-separated picture string of the résumé.
	 */
	private UserInfoImageAdapter imageAdapter;
	// 方法控制线程
	private CountDownLatch threadSignal;
	//期望职位
	private List<Dict> data;
	/**
	 * Position in data of the entry matching the résumé's expected position.
	 */
	private int index;
	
	////////////////////////////////////////////////// 初始化
	@InjectInit
	private void init() {
		setTitle("我的简历");
		// Adapters are attached before the requests start so later setData calls fill views
		// already on screen.
		imageAdapter = new UserInfoImageAdapter(this);
		image_grid.setAdapter(imageAdapter);
		resumePreviewAdapter = new ResumePreviewAdapter(this);
		this.certificate.setAdapter(resumePreviewAdapter);
		
		loadData();
		loadTags();
		// Each of the two callbacks counts down once whatever its outcome, and the helper thread
		// waits for both, then hides the progress dialog through runOnUiThread because views may
		// only be changed on the UI thread.
		threadSignal = new CountDownLatch(2);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					threadSignal.await();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgress();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//请求数据
	private void loadData() {
		// Shown here and hidden only by the helper thread once both requests have answered.
		showProgress(R.string.loading);
		NetApi.User.forUserResume(new ResponseListener<ResponseVo<ResumeVO>>() {

			@Override
			public void onResponse(ResponseVo<ResumeVO> responseVo) {
				// Counted down before the result is checked, so even a failed request releases the
				// waiting thread.
				threadSignal.countDown();
				if (responseVo.isSuccess()) {
					mResumeVO = responseVo.getVo();
					// A success whose raw data is non-empty but yields no résumé closes the
					// screen; a success with no data and no résumé falls through to showData,
					// which then fills nothing.
					if (!TextUtils.isEmpty(responseVo.getData()) && mResumeVO == null) {
						showToast("未读取到用户简历");
						finish();
					} else {
						showData();
					}
				} else {
					showToast(responseVo.getMsg());
					finish();
				}
			}
		});
	}
	
	//显示数据
	private void showData() {
		if (mResumeVO != null) {
			//图片
			if (TextUtil.isBlank(mResumeVO.resumePictures)) {
				image_grid.setVisibility(View.GONE);
			}else{
				image_grid.setVisibility(View.VISIBLE);
				// Each comma-separated piece becomes one grid cell, in the stored order.
				String[] data = mResumeVO.resumePictures.split(",");
				imageAdapter.setData(Arrays.asList(data));
			}
			 //姓名
			name.setText(mResumeVO.userBean.userName);
			sex.setText(mResumeVO.userBean.userSex == 0 ? "女" : "男");
			age.setText(mResumeVO.userBean.userProfilesBean.getUserAge());
			school.setText(mResumeVO.userBean.userSchool);
			profession.setText(mResumeVO.userBean.userProfilesBean.userProfessional);
			experience.setText(mResumeVO.userBean.userProfilesBean.userWorkExperience);
			// The résumé holds only the position id, so its name comes from a separate request;
			// that request is not counted by the latch.
			forDictListByCODE();//请求期望职位列表
			phone.setText(mResumeVO.userBean.userProfilesBean.userResumePhone);
			email.setText(mResumeVO.userBean.userProfilesBean.userEmail);
			//学历 educationsBeanList
			if (mResumeVO.educationsBeanList != null) {
				StringBuffer str = new StringBuffer();
				for (EducationVO vo : mResumeVO.educationsBeanList) {
					// The separator goes only between entries, so three entries give two line
					// breaks.
					if (!TextUtil.isBlank(str)) {
						str.append("\n");
					}
					// The format string receives start month, end month, school and field of
					// study, in that order.
					str.append(getString(R.string.resume_education_str, vo.educationMonthStart, vo.educationMonthEnd, vo.educationSchool, vo.educationProfessional));
				}
				education.setText(str.toString());
			}
			//实习
			if(mResumeVO.practicesBeanList!=null){
				StringBuffer str = new StringBuffer();
				for (PracticeVO vo : mResumeVO.practicesBeanList) {
					if (!TextUtil.isBlank(str)) {
						str.append("\n");
					}
					str.append(getString(R.string.resume_practice_str, vo.practiceDateStart, vo.practiceDateEnd, vo.practiceContent));
				}
				practice.setText(str.toString());
			}
			//证书
			if(mResumeVO.certificatesBeanList!=null){
				resumePreviewAdapter.setData(mResumeVO.certificatesBeanList);
			}
			//自我评价
			userSelfEvaluation.setText(mResumeVO.userBean.userProfilesBean.userSelfEvaluation);
		}
	}
	
	//请求期望列表
	private void forDictListByCODE() {
		NetApi.System.forDictListByCODE("POSITION_CODE", "02", new ResponseListener<ResponseList<Dict>>() {

			@Override
			public void onResponse(ResponseList<Dict> responseList) {
				if (responseList.isSuccess()) {
					data = responseList.getList();
					index = 0;
					need_job.setText(data.get(0).name);
					// Same matching as on the create screen: the first entry is shown, then
					// replaced by the entry whose id as a string equals the résumé's expected
					// position.
					if(!TextUtil.isBlank(mResumeVO.userBean.userExpectPosition)){
						for(int i = 0;i<data.size();i++){
							if(mResumeVO.userBean.userExpectPosition.equals(String.valueOf(data.get(i).id))){
								index=i;
								need_job.setText(data.get(i).name);
								break;
							}
						}
					}
				}
			}
		});
	}
	
	//自我评价
	private void loadTags() {
		NetApi.UserTag.forUserTagList(new ResponseListener<ResponseList<TagVO>>() {

			@Override
			public void onResponse(ResponseList<TagVO> responseList) {
				threadSignal.countDown();
				if (responseList.isSuccess() && responseList.getList() != null) {
					StringBuffer str = new StringBuffer();
					for (TagVO vo : responseList.getList()) {
						if (!TextUtil.isBlank(str)) {
							// Tags are separated by tabs, with no separator before the first.
							str.append("\t");
						}
						str.append(vo.tagDesc);
					}
					evaluation.setText(str.toString());
				}
			}
		});
	}
	
	//跳转大图
	@InjectMethod({
		@InjectListener(ids = {
			R.id.image_grid
		}, listeners = OnItemClick.class)
	})
	private void itemClick(AdapterView<?> parent, final View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.image_grid:// 图片
				Intent intent = new Intent(getActivity(), ImageSwitchActivity.class);
				// The full comma string is passed with the tapped position, which matches the
				// order of the split list shown in the grid.
				intent.putExtra("images", mResumeVO.resumePictures);
				intent.putExtra("position", position);
				startActivity(intent);
				break;
		}
	}
	/**
	 * Fills the certificate list from the résumé's certificate beans in showData.
	 */
	private ResumePreviewAdapter resumePreviewAdapter;
	@InjectView
	private ListView certificate;
}
