/*
 * Binds feed posts (DynamicVO) to list rows: author, time, school, distance, trimmed text, praise
 * and comment counts, and either a picture grid or a single picture sized by its aspect. All rows
 * share one PopupWindow built in the constructor. A row's more button positions that popup beside
 * itself and rebinds its praise and reply views to that row's post and position, so the last row
 * to open it owns its actions. Praise, reply and not-interested taps go to the OnMoreClickListener
 * given at construction, and these actions show a login toast when App reports no login. closeMore
 * and isMoreShowing let the host dismiss or query the shared popup.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.TextUtil;
import com.zallevan.library.util.ToastUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.ui.ImageSwitchActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.DynamicVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;

public class DynamicAdapter extends BwAdapter<DynamicVO, DynamicAdapter.ViewHolder> {
    private OnMoreClickListener onMoreClickListener;
    private boolean popupClosed = false;
    private TextView reply;
    private TextView praise;
    private View popupView;
    private PopupWindow popupWindow;
    private Context context;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    private View more_layout;
    /**
     * Popup width as last measured; it stays 0 until the popup has been shown and laid out once.
     */
    private int width;

    public DynamicAdapter(Context context, OnMoreClickListener onMoreClickListener) {
        super(context, R.layout.list_item_dynamic);

        this.context = context;
        this.onMoreClickListener = onMoreClickListener;

        popupView = LayoutInflater.from(context).inflate(R.layout.item_popupwindow, null);
        // One popup per adapter, shared by every row. Outside-touchable, focusable and a non-null
        // background together let a tap outside the popup dismiss it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void deal(final DynamicVO dynamicVO, final ViewHolder viewHold, final int position, View convertView) {
        // praise and reply here are the adapter fields pointing into the shared popup, not the
        // holder's views with the same names. Looking them up again on each bind returns the same
        // two views.
        this.praise = (TextView) popupView.findViewById(R.id.praise);
        this.reply = (TextView) popupView.findViewById(R.id.reply);

        // Rows whose userBean is null are not bound at all, so their views keep what the reused
        // view last showed.
        if (dynamicVO.userBean != null) {
            if (!TextUtils.isEmpty(dynamicVO.userBean.userHeader)) {
                download(viewHold.ivHeader, dynamicVO.userBean.userHeader);
            } else {
                // A missing or empty header still goes through download, with an empty string
                // instead of null.
                download(viewHold.ivHeader, "");
            }

            viewHold.tvName.setText(dynamicVO.userBean.userName);
            viewHold.age.setText(dynamicVO.userBean.userProfilesBean.getUserAge());
            viewHold.age.setSelected(dynamicVO.userBean.userSex == 0);

            viewHold.tvTime.setText(TypeTransfer.getTime(context, dynamicVO.dynamicTime));
            viewHold.tvSchool.setText(dynamicVO.userBean.userSchool);
            viewHold.tvDistance.setText(TypeTransfer.getDistance(context, dynamicVO.distance));

            if (!TextUtil.isBlank(dynamicVO.dynamicText)) {
                String text = dynamicVO.dynamicText;
                // Long text is cut to 97 characters plus three dots, so the shown text is at most
                // 100. A 150-character post shows characters 0 to 96 and then the dots; a post of
                // exactly 100 is kept whole.
                if (text.length() > 100) {
                    text = text.substring(0, 97) + "...";
                }
                viewHold.tvText.setText(text);
                viewHold.tvText.setVisibility(View.VISIBLE);
            } else {
                viewHold.tvText.setVisibility(View.GONE);
            }

            viewHold.tvPraises.setText(String.valueOf(dynamicVO.dynamicPraises));

            // The loop variable praise shadows the popup field. The count is marked selected when
            // any entry's userId equals the logged-in user's; with no login or no list it is
            // cleared.
            if (dynamicVO.praiseList != null) {
                boolean praisedByMe = false;
                for (DynamicVO.Praise praise : dynamicVO.praiseList) {
                    if (App.getInstance().isLogin() && praise.userId == App.getInstance().getLoginVO().userId) {
                        praisedByMe = true;
                        break;
                    }
                }
                viewHold.tvPraises.setSelected(praisedByMe);
            } else {
                viewHold.tvPraises.setSelected(false);
            }
            // R.string.comments is a format string filled with the comment count.
            viewHold.tvComments.setText(context.getString(R.string.comments, dynamicVO.dynamicComments));

            if (TextUtil.isBlank(dynamicVO.dynamicPictures)) {
                viewHold.gvPictures.setVisibility(View.GONE);
                viewHold.widePicture.setVisibility(View.GONE);
                viewHold.tallPicture.setVisibility(View.GONE);
            } else {
                // Two or more comma-separated names use the grid, and exactly one uses a single
                // picture view. A value made only of commas splits to an empty array, which takes
                // neither branch and leaves the three views as they were.
                final String[] images = dynamicVO.dynamicPictures.split(",");
                if (images.length > 1) {
                    PictureAdapter pictureAdapter;
                    // A recycled row keeps its PictureAdapter, so only its data is replaced.
                    if (viewHold.gvPictures.getAdapter() == null) {
                        pictureAdapter = new PictureAdapter(context);
                        viewHold.gvPictures.setAdapter(pictureAdapter);
                    } else {
                        pictureAdapter = (PictureAdapter) viewHold.gvPictures.getAdapter();
                    }
                    pictureAdapter.setData(Arrays.asList(images));

                    viewHold.gvPictures.setVisibility(View.VISIBLE);
                    viewHold.widePicture.setVisibility(View.GONE);
                    viewHold.tallPicture.setVisibility(View.GONE);

                    viewHold.gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(view.getContext(), ImageSwitchActivity.class);
                            // The full comma-separated string and the tapped index go to
                            // ImageSwitchActivity.
                            intent.putExtra("images", dynamicVO.dynamicPictures);
                            intent.putExtra("position", position);
                            view.getContext().startActivity(intent);
                        }
                    });
                } else if (images.length > 0) {
                    SimpleDraweeView picture;

                    // Width equal to height counts as wide, so square pictures use widePicture.
                    if (dynamicVO.picWidth >= dynamicVO.picHeight) {
                        viewHold.widePicture.setVisibility(View.VISIBLE);
                        viewHold.tallPicture.setVisibility(View.GONE);
                        picture = viewHold.widePicture;
                    } else {
                        viewHold.widePicture.setVisibility(View.GONE);
                        viewHold.tallPicture.setVisibility(View.VISIBLE);
                        picture = viewHold.tallPicture;
                    }

                    picture.setAspectRatio(dynamicVO.picWidth / dynamicVO.picHeight);
                    download(picture, images[0]);
                    viewHold.gvPictures.setVisibility(View.GONE);
                    picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the grid click, no position extra is passed here.
                            Intent intent = new Intent(v.getContext(), ImageSwitchActivity.class);
                            intent.putExtra("images", dynamicVO.dynamicPictures);
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            }

            viewHold.ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), UserCardActivity.class);
                    intent.putExtra("from", "dynamic");
                    intent.putExtra("userId", dynamicVO.userBean.userId);
                    v.getContext().startActivity(intent);
                }
            });
            // 按钮事件
            viewHold.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // location receives the more button's screen x and y.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    width = popupView.getMeasuredWidth();
                    // A tap while the popup is showing only closes it, whichever row opened it.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else if (App.getInstance().isLogin()) {
                        // Before the first measure width is 0, so x falls back to 0.48 of the
                        // button's x: a button at x 600 puts the popup at 288. Once measured, the
                        // popup's right edge sits at the button's left, so x 600 and width 200
                        // give 400.
                        if (width == 0) {
                            popupWindow.showAtLocation(viewHold.more, Gravity.NO_GRAVITY, (int) (0.48 * location[0]), location[1]);
                        } else {
                            popupWindow.showAtLocation(viewHold.more, Gravity.NO_GRAVITY, location[0] - width, location[1]);
                        }

                        // popupClosed is cleared when the popup opens. It is set again when a popup
                        // action or closeMore dismisses it.
                        popupClosed = false;
                        // The popup's praise label mirrors the row's praise state at the moment
                        // the popup opens.
                        boolean isPraise = viewHold.tvPraises.isSelected();
                        praise.setSelected(isPraise);
                        praise.setText(isPraise ? "取消" : "赞");
                        // These listeners are replaced on every open, so the shared popup acts on
                        // the post and position of the row that opened it last.
                        praise.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                popupClosed = true;
                                if (onMoreClickListener != null) {
                                    // The third argument is the state before the tap; true is the
                                    // case whose label was set to the cancel text above.
                                    onMoreClickListener.onPraise(dynamicVO, position, viewHold.tvPraises.isSelected());
                                }
                            }
                        });
                        reply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                popupClosed = true;
                                if (onMoreClickListener != null) {
                                    onMoreClickListener.onReply(dynamicVO, position);
                                }
                            }
                        });
                    } else {
                        ToastUtil.show("请先登录");
                    }
                }
            });

            // Not-interested also needs a login; without one it only shows the login toast.
            viewHold.unInterest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (App.getInstance().isLogin()) {
                        if (onMoreClickListener != null)
                            onMoreClickListener.unInterest(dynamicVO, position);
                    } else {
                        ToastUtil.show("请先登录");
                    }
                }
            });

        }
    }

    /**
     * Dismisses the shared popup only if it is open, and marks it as closed through popupClosed.
     */
    public void closeMore() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupClosed = true;
        }
    }

    /**
     * Reports whether the popup is showing, not the popupClosed field.
     */
    public boolean isMoreShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Every row reports enabled, so the list treats all positions as clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Callbacks for the host. Each gets the bound post and its adapter position, and onPraise also
     * gets whether the logged-in user had already praised it.
     */
    public interface OnMoreClickListener {
        void onPraise(DynamicVO dynamicVO, int position, boolean isPraise);

        void onReply(DynamicVO dynamicVO, int position);

        void unInterest(DynamicVO dynamicVO, int position);
    }

    public class ViewHolder {
        @InjectView(R.id.iv_header)
        SimpleDraweeView ivHeader;
        @InjectView(R.id.tv_name)
        TextView tvName;
        @InjectView
        TextView age;
        @InjectView(R.id.tv_time)
        TextView tvTime;
        @InjectView(R.id.tv_school)
        TextView tvSchool;
        @InjectView(R.id.tv_distance)
        TextView tvDistance;
        @InjectView(R.id.tv_text)
        TextView tvText;
        @InjectView(R.id.tv_praises)
        TextView tvPraises;
        @InjectView(R.id.tv_comments)
        TextView tvComments;
        @InjectView(R.id.gv_pictures)
        GridView gvPictures;
        @InjectView(R.id.sd_w_picture)
        SimpleDraweeView widePicture;
        @InjectView(R.id.sd_h_picture)
        SimpleDraweeView tallPicture;

        @InjectView
        View unInterest;
        @InjectView
        TextView reply;
        @InjectView
        View more;
        @InjectView
        TextView praise;
        @InjectView(R.id.nearListView)
        View nearListView;
        @InjectView(R.id.followListView)
        View followListView;
        @InjectView
        View more_layout;

    }
}
