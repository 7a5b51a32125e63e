/*
 * Lists the user's certificates with a status button: certified items get a selected label and no
 * listener, while the others get the caller's click listener plus the row position under
 * R.id.tag_position, so that one shared listener can tell which certificate was tapped.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.CertificateVO;

public class MyCertificateAdapter extends
		BwAdapter<CertificateVO, MyCertificateAdapter.ViewHolder> {
	private View.OnClickListener onClickListener;

	public MyCertificateAdapter(Context context, View.OnClickListener onClickListener) {
		super(context, R.layout.list_item_my_certificate);
		this.onClickListener = onClickListener;
	}

	@Override
	protected void deal(CertificateVO vo, ViewHolder viewHold, int position,
			View convertView) {
		viewHold.tag.setText(vo.certificateName);
		if (vo.isAuth) {
			viewHold.auth.setOnClickListener(null);
			viewHold.auth.setText("已认证");
			viewHold.auth.setSelected(true);
		} else {
			viewHold.auth.setTag(R.id.tag_position, position);
			viewHold.auth.setOnClickListener(onClickListener);
			
			// A non-empty certificatePicture shows the pending-review label and an empty one the
			// plain certify label; a null picture would throw here.
			if (!vo.certificatePicture.equals("")) {
				viewHold.auth.setText("待审核");
			} else {
				viewHold.auth.setText("认证");
			}
			viewHold.auth.setSelected(false);
		}
	}

	public class ViewHolder {
		@InjectView(R.id.tv_tag)
		TextView tag;
		@InjectView(R.id.tv_auth)
		TextView auth;
	}
}
