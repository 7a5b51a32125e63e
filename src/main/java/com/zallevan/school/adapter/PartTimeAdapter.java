/*
 * Fills a part-time job row from a JobVO. The logo, star rating and company name come from
 * enterprisesBean. The job title, date range, salary, distance and settlement unit are formatted
 * through TypeTransfer and NumberUtil. Two markers depend on item state: the recommend badge's
 * visibility and the sign-up icon's selected state.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.NumberUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.JobVO;
import com.facebook.drawee.view.SimpleDraweeView;

public class PartTimeAdapter extends BwAdapter<JobVO, PartTimeAdapter.ViewHolder> {
    public PartTimeAdapter(Context context) {
        super(context, R.layout.list_item_part_time);
    }


    @Override
    protected void deal(JobVO item, ViewHolder viewHold, int position, View convertView) {
        FaceBookImageUtil.display(item.enterprisesBean.enterpriseHead, viewHold.pic);
        viewHold.name.setText(item.jobTitle);
        viewHold.ratingBar.setRating(item.enterprisesBean.enterpriseStar);
        viewHold.company.setText(item.enterprisesBean.enterpriseName);
        viewHold.time.setText(TypeTransfer.getDate(item.jobDateStart,item.jobDateEnd));
        // The salary goes through Double.valueOf before NumberUtil.subZeroAndDot formats it for
        // display.
        viewHold.money.setText(NumberUtil.subZeroAndDot(Double.valueOf(item.jobSalary)));

        // Distance formatting takes the adapter's context, unlike the date and unit helpers above
        // and below.
        viewHold.distance.setText(TypeTransfer.getDistance(context, item.distance));
        viewHold.unit.setText(TypeTransfer.getJobSettlementUnit(item.jobPayType));

        // The recommend badge is GONE, taking no space, when jobTags is blank, and visible
        // otherwise.
        viewHold.recommend.setVisibility(TextUtil.isBlank(item.jobTags) ? View.GONE : View.VISIBLE);
        // The sign-up icon is selected only when jobStatus is exactly "normal"; any other status
        // leaves it unselected.
        viewHold.sign_up.setSelected(item.jobStatus.equals("normal"));
    }

    public class ViewHolder {
        @InjectView
        SimpleDraweeView pic;
        @InjectView
        TextView name;
        @InjectView
        ImageView recommend;
        @InjectView
        TextView company;
        @InjectView
        RatingBar ratingBar;
        @InjectView
        TextView time;
        @InjectView
        TextView money;
        @InjectView
        TextView distance;
        @InjectView
        TextView unit;
        @InjectView
        ImageView sign_up;
    }
}
