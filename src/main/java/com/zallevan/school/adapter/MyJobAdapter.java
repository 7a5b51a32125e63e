/*
 * Shows the jobs a user has taken on, one row per JobReceiptorVO. deal fills the enterprise
 * avatar, status text, title, company, dates, distance, pay and rating, then maps the receipt type
 * to a badge image and, only for paid-off receipts, shows a button that opens the comment screen
 * for that job. The badge is chosen in two steps, receipt-type string to an index and index to a
 * mipmap, and the decoded bitmap is kept in a field shared by all rows.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.ui.PositionPostComment;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.JobReceiptorVO;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyJobAdapter extends BwAdapter<JobReceiptorVO, MyJobAdapter.ViewHolder> {
    /**
     * Holds the badge decoded for the most recently bound row; because it is shared, a receipt
     * type with no match shows whatever badge was decoded last, or none on the first bind.
     */
    private Bitmap badgeBitmap;

    private Uri imageUri;

    public MyJobAdapter(Context context) {
        super(context, R.layout.list_item_my_job);
    }

    @Override
    protected void download(SimpleDraweeView view, String url) {
        // Null URLs become an empty string before reaching BwAdapter.download.
        super.download(view, url == null ? "" : url);
    }

    @Override
    protected void deal(final JobReceiptorVO receiptorVO, ViewHolder viewHold,
                        int position, View convertView) {
        download(viewHold.pic, receiptorVO.jobBean.enterprisesBean.enterpriseHead);

        // Looks up a string resource named job_ plus the job status, e.g. a status of normal looks
        // up job_normal; an id of 0 or less falls back to R.string.unknown.
        int typeId = App.getInstance().getResourceId("job_" + receiptorVO.jobBean.jobStatus, "string", null);
        viewHold.type.setText(typeId > 0 ? typeId : R.string.unknown);
        viewHold.name.setText(receiptorVO.jobBean.jobTitle);
        viewHold.company.setText(receiptorVO.jobBean.enterprisesBean.enterpriseName);
        viewHold.time.setText(TypeTransfer.getDate(receiptorVO.jobBean
                .jobDateStart, receiptorVO.jobBean.jobDateEnd));
        // context is BwAdapter's field, since this class stores none of its own.
        viewHold.distance
                .setText(TypeTransfer.getDistance(context, receiptorVO.distance));
        // The container label is always this fixed text, not item data.
        viewHold.container.setText("提成");
        viewHold.money.setText(String.valueOf(receiptorVO.jobBean.jobSalary));
        viewHold.unit.setText(TypeTransfer
                .getJobSettlementUnit(receiptorVO.jobBean.jobPayType));
        viewHold.ratingBar
                .setRating(receiptorVO.jobBean.enterprisesBean.enterpriseStar);
        viewHold.recommend
                .setVisibility(TextUtil.isBlank(receiptorVO.jobBean.jobTags) ? View.GONE
                        : View.VISIBLE);
        // 工单状态
        int badgeIndex = -1;
        // badgeIndex stays -1 for any receipt type not listed, which matches no case below and
        // leaves badgeBitmap unchanged. The indices only link the two switches, e.g. "interview"
        // gives 2, which decodes R.mipmap.interview.
        switch (receiptorVO.receiptorType) {
            case "posted":
                badgeIndex = 4;
                break;
            case "recommended":
                badgeIndex = 7;
                break;
            case "interview":
                badgeIndex = 2;
                break;
            case "unaccepted":
                badgeIndex = 6;
                break;
            case "accepted":
                badgeIndex = 3;
                break;
            case "unfinished":
                badgeIndex = 9;
                break;
            case "finished":
                badgeIndex = 5;
                break;
            case "active":
                badgeIndex = 1;
                break;
            case "paidOff":
                badgeIndex = 0;
                break;
            case "abandon":
                badgeIndex = 8;
                break;
        }
        switch (badgeIndex) {
            case 0:
                // The resource is decoded afresh on every bind; nothing is cached per type.
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.paidoff);
                break;
            case 1:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.active);
                break;
            case 2:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.interview);
                break;
            case 3:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.accepted);
                break;
            case 4:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.posted);
                break;
            case 5:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.finished);
                break;
            case 6:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.unaccepted);
                break;
            case 7:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.recommended);
                break;
            case 8:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.abandon);
                break;
            case 9:
                badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.unfinished);
                break;
        }
        viewHold.sign_up.setImageBitmap(badgeBitmap);
        // A null receiptorType would already have thrown at the switch above, so equals here only
        // sees non-null values.
        if (receiptorVO.receiptorType.equals("paidOff")) {
            viewHold.btn_goComment.setVisibility(View.VISIBLE);
            // A new listener on each bind captures this row's receiptorVO, so a reused row opens
            // the comment screen for the right job.
            viewHold.btn_goComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PositionPostComment.class);
                    intent.putExtra("JOB_ID", receiptorVO.jobBean.jobId);
                    view.getContext().startActivity(intent);
                }
            });
        } else {
            // Hidden for every other type so a recycled paid-off row does not keep its button.
            viewHold.btn_goComment.setVisibility(View.GONE);
        }
    }

    public class ViewHolder {
        @InjectView
        SimpleDraweeView pic;
        @InjectView
        TextView name;
        @InjectView
        TextView type;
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
        Button btn_goComment;
    }
}
