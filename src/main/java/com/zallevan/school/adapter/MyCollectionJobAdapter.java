/*
 * Lists the user's favourited jobs and, in edit mode, a checkbox per row whose state is tracked by
 * position in the selected map. setData resets every position to unchecked, deal reads that map to
 * set each checkbox, and only user-pressed changes are reported to the OnCheckListener. The
 * adapter itself never writes true into the map, so any change must come from outside through
 * getSelected. Changing the public edit flag shows or hides checkboxes on the next bind.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.FavoriteVo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class MyCollectionJobAdapter extends
		BwAdapter<FavoriteVo, MyCollectionJobAdapter.ViewHolder> {

	public boolean edit;
	private OnCheckListener listener;
	private HashMap<Integer, Boolean> selected;

	public interface OnCheckListener {
		public void onCheck(int position, boolean isChecked);
	}

	public MyCollectionJobAdapter(Context context, OnCheckListener listener) {
		super(context, R.layout.list_item_my_collection_job);
		this.listener = listener;
		selected = new HashMap<Integer, Boolean>();
	}

	@Override
	public void setData(List<FavoriteVo> data) {
		super.setData(data);
		init();
	}

	/**
	 * Keys 0 to size-1 all become false; keys left over from a longer earlier list are not
	 * removed.
	 */
	public void init() {
		for (int i = 0; i < getData().size(); i++) {
			selected.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getSelected() {
		return selected;
	}

	@Override
	protected void deal(final FavoriteVo vo, ViewHolder viewHold,
			final int position, View convertView) {
		download(viewHold.pic, vo.keyData.enterprisesBean.enterpriseHead);
		viewHold.name.setText(vo.keyData.jobTitle);
		viewHold.company.setText(vo.keyData.enterprisesBean.enterpriseName);
		viewHold.time.setText(TypeTransfer.getDate(vo.keyData.jobDateStart,
				vo.keyData.jobDateEnd));
		// Distance is a fixed placeholder text, not a value from the item.
		viewHold.distance.setText("没给距离");
		viewHold.money.setText(String.valueOf(vo.keyData.jobSalary));
		viewHold.unit
				.setText(TypeTransfer.getJobSettlementUnit(vo.keyData.jobPayUp));
		viewHold.ratingBar.setRating(vo.keyData.enterprisesBean.enterpriseStar);
		viewHold.recommend
				.setVisibility(TextUtil.isBlank(vo.keyData.jobTags) ? View.GONE
						: View.VISIBLE);
		// sign_up is selected only when jobStatus equals "normal"; a null status would throw.
		viewHold.sign_up.setSelected(vo.keyData.jobStatus.equals("normal"));

		viewHold.checkbox.setVisibility(edit ? View.VISIBLE : View.GONE);
		// The map value is unboxed, so a position with no entry in selected throws a
		// NullPointerException.
		viewHold.checkbox.setChecked(getSelected().get(position));
		viewHold.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isPressed filters out the callback fired by setChecked above when a
						// reused row is rebound, so only real taps reach the listener.
						if (buttonView.isPressed() && listener != null) {
							listener.onCheck(position, isChecked);
						}
					}
				});
	}
	
	@Override
	protected void download(SimpleDraweeView view, String url) {
		super.download(view, url);
	}

	public class ViewHolder {
		@InjectView
		SimpleDraweeView pic;
		@InjectView
		TextView name;
		@InjectView
		TextView company;
		@InjectView
		TextView distance;
		@InjectView
		TextView container;
		@InjectView
		TextView money;
		@InjectView
		TextView time;
		@InjectView
		TextView unit;
		@InjectView
		RatingBar ratingBar;
		@InjectView
		ImageView recommend;
		@InjectView
		ImageView sign_up;
		@InjectView
		CheckBox checkbox;
	}
}
