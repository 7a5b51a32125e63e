/*
 * Binds each WalletExplainVO to a row of list_item_wallet_explain, showing a running number and
 * the item's description; BwAdapter supplies the row view and its injected ViewHolder to deal.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.WalletExplainVO;

public class ExplainAdapter extends BwAdapter<WalletExplainVO, ExplainAdapter.ViewHolder> {

	public ExplainAdapter(Context context) {
		super(context, R.layout.list_item_wallet_explain);
	}

	@Override
	protected void deal(WalletExplainVO vo, ViewHolder viewHold, int position, View convertView) {
		// Position is zero-based, so the first row reads 1, the second 2.
		viewHold.tvNumber.setText(String.valueOf(position + 1));
		viewHold.tvText.setText(vo.description);
	}

	public class ViewHolder {
		@InjectView(R.id.tv_number)
		TextView tvNumber;

		@InjectView(R.id.tv_text)
		TextView tvText;

	}
}
