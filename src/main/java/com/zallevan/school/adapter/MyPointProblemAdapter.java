/*
 * Shows point-related questions as rows of list_item_my_point_problem, putting each problem's
 * title in the question view and its description in the answer view through the injected
 * ViewHolder.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.ProblemVO;

public class MyPointProblemAdapter extends BwAdapter<ProblemVO, MyPointProblemAdapter.ViewHolder> {

	public MyPointProblemAdapter(Context context) {
		super(context, R.layout.list_item_my_point_problem);
	}

	@Override
	protected void deal(ProblemVO problemVO, ViewHolder viewHold, int position, View convertView) {
		viewHold.question.setText(problemVO.problemTitle);
		viewHold.answer.setText(problemVO.problemDesc);
	}

	public class ViewHolder {
		@InjectView
		TextView question;
		@InjectView
		TextView answer;
	}
}
