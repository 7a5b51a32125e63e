/*
 * Builds every page of a cycling view pager up front from a list of job slides. For each slide the
 * constructor inflates one viewpage_part_time view, fills its picture, company name and job
 * description, and appends it to mListViews, the page list held by the CycleViewPageAdapter base.
 * Nothing is bound lazily, so the pages reflect the list as it was when the adapter was created.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.Handler_Inject;
import com.zallevan.library.app.adapter.CycleViewPageAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.school.R;
import com.zallevan.school.vo.JobSlideVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HomePartTimeAdapter extends CycleViewPageAdapter {

	private List<JobSlideVO> data;

	private LayoutInflater layoutInflater;

	public HomePartTimeAdapter(Context context, List<JobSlideVO> data) {
		layoutInflater = LayoutInflater.from(context);
		for (int i = 0; i < data.size(); i++) {
			ViewHolder viewHolder = new ViewHolder();
			View view = layoutInflater.inflate(R.layout.viewpage_part_time,
					null);
			// Fills the holder's @InjectView fields from this freshly inflated page before they
			// are set below; the holder is local to this pass and is not kept with the page.
			Handler_Inject.injectOrther(viewHolder, view);
			FaceBookImageUtil.display(data.get(i).obj.enterprisesBean.enterpriseHead,viewHolder.pic);
			viewHolder.company
					.setText(data.get(i).obj.enterprisesBean.enterpriseName);
			viewHolder.content.setText(data.get(i).obj.jobDescription);
			mListViews.add(view);

		}

	}

	private class ViewHolder {
		@InjectView
		private SimpleDraweeView pic;
		@InjectView
		private TextView company;
		@InjectView
		private TextView content;
	}
}
