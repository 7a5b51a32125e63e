/*
 * Binds trade records to transaction rows and shows a month header on any row whose no is 0. The
 * trade source is used as a string resource name looked up at runtime. The sign of the amount sets
 * the trade view's selected state.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.vo.TradeVO;

public class TradeAdapter extends BwAdapter<TradeVO, TradeAdapter.ViewHolder> {
    public TradeAdapter(Context context) {
        super(context, R.layout.list_item_trade);
    }

    @Override
    protected void deal(TradeVO item, ViewHolder viewHold, int position, View convertView) {

        // A no of 0 marks a row that shows the month header; other rows hide it. A month of 0
        // prints "本月", and any other value prints its number, so 3 gives "3月".
        if (item.no == 0) {
            viewHold.title.setVisibility(View.VISIBLE);
            viewHold.month.setText((item.month == 0 ? "本" : item.month) + "月");
        } else {
            viewHold.title.setVisibility(View.GONE);
        }
        // tradeSource is looked up as a string resource name; a result above zero is shown, and
        // otherwise the unknown label.
        int typeId = App.getInstance().getResourceId(item.tradeSource, "string", null);
        viewHold.tvName.setText(typeId > 0 ? typeId : R.string.unknown);

        viewHold.tvDescription.setText(item.tradeDescription);
        viewHold.tvDatetime.setText(context.getString(R.string.date_short, item.tradeTime));
        // Positive amounts select the trade view, while zero and negative amounts deselect it
        // explicitly so reused rows are reset. Both cases format the amount with
        // R.string.income_money.
        if (item.tradeAmount > 0) {
            viewHold.trade.setSelected(true);
            viewHold.tvMoney.setText(context.getString(R.string.income_money, item.tradeAmount));
        } else {
            viewHold.trade.setSelected(false);
            viewHold.tvMoney.setText(context.getString(R.string.income_money, item.tradeAmount));
        }
    }

    public class ViewHolder {
        @InjectView(R.id.tv_name)
        TextView tvName;
        @InjectView(R.id.tv_description)
        TextView tvDescription;
        @InjectView(R.id.tv_datetime)
        TextView tvDatetime;
        @InjectView(R.id.tv_money)
        TextView tvMoney;
        @InjectView
        TextView month;
        @InjectView
        View title;
        @InjectView
        View trade;
    }
}
