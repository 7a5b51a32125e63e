/*
 * Binds ChannelVO items into list_item rows that show a channel key in the alpha view and the
 * channel name.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.ChannelVO;

public class CityAdapter extends BwAdapter<ChannelVO, CityAdapter.ViewHolder> {


    public class ViewHolder {
        @InjectView
        TextView alpha;
        @InjectView
        TextView name;
    }

    public CityAdapter(Context context, boolean istrue) {
        super(context, R.layout.list_item);
    }

    @Override
    protected void deal(ChannelVO data, ViewHolder viewHold, int position,
                        View convertView) {

        // alpha is written only when channelKey is non-null. Otherwise the view keeps whatever
        // text it already had.
        if (data.channelKey != null)
            viewHold.alpha.setText(data.channelKey);

        viewHold.name.setText(data.channelName);
    }
}
