/*
 * Shows one post (a "dynamic") with its author, text, praise count and pictures, and a paged list
 * of comments under it. init reads the dynamic id and optional report types from the Intent,
 * builds a small popup holding praise and reply buttons, and wires the list for pull-to-refresh,
 * load-more and long-press. It then starts loadDynamic and loadData side by side. loadDynamic
 * fills mDynamicDetailVO and hands it to showData, while loadData and loadMore page comments into
 * mCommentAdapter and share mPage and mHasMore. Praising, commenting, deleting a comment,
 * reporting and deleting the post each call NetApi and then reload the post or the comments so the
 * counts shown follow the server.
 */
package com.zallevan.school.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.library.util.ToastUtil;
import com.zallevan.library.widget.LoadMoreListView;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.CommentAdapter;
import com.zallevan.school.adapter.PictureAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.CommentVO;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.DynamicDetailVO;
import com.zallevan.school.widget.CustomItem2Dialog;
import com.zallevan.school.widget.PopupDynamicMore;
import com.zallevan.school.widget.WaveSwipeRefreshListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

/**
 * @Description: 动态详情
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_dynamic_detail)
public class DynamicDetailActivity extends ExtraActivity
        implements LoadMoreListView.LoadMoreListener, WaveSwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener {

    /**
     * Refresh container; pulling it calls onRefresh, which reloads only the first page of
     * comments, not the post itself.
     */
    @InjectView
    private WaveSwipeRefreshListView wave_swipe;
    /**
     * Comment list backed by mCommentAdapter; its load-more footer is enabled only while mHasMore
     * is true.
     */
    @InjectView
    private LoadMoreListView listView;
    /**
     * Input for a new comment: send rejects it when blank and clears it after a successful post,
     * and gaining focus closes the popup.
     */
    @InjectView
    private EditText comment;// 评论

    /**
     * Comment header "评论(n)", where n is the size of the first page after loadData or the adapter
     * count after a comment is deleted.
     */
    @InjectView(R.id.tv_dynamic_comment)
    private TextView mTvCommentHeader;

    @InjectView(R.id.iv_header)
    SimpleDraweeView ivHeader;
    @InjectView(R.id.wave_swipe)
    View waveswipe;
    @InjectView
    TextView age;

    @InjectView(R.id.tv_name)
    TextView tvName;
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
    /**
     * Injected from the layout but reassigned in init to the view with the same id inside
     * popupView, so its click handler belongs to the popup button.
     */
    @InjectView()
    TextView praise;
    @InjectView()
    TextView reply;
    @InjectView
    View more;

    @InjectView(R.id.more_layout)
    public View more_layout;

    private PopupDynamicMore pop;
    private PopupWindow popupWindow;

    private boolean flag = true;// 点击更多的时候标识

    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    private CommentAdapter mCommentAdapter;
    /**
     * Read from the Intent extra "dynamic_id", defaulting to -1 when absent; init treats any value
     * <= 0 as an unknown post.
     */
    private long mDynamicId;
    /**
     * Null until loadDynamic succeeds; the header click, praise, unInterest, send follow-ups and
     * picture clicks all read fields from it.
     */
    private DynamicDetailVO mDynamicDetailVO;
    /**
     * True when the last page came back full (at least mPageSize items), which is taken to mean
     * another page may exist.
     */
    private boolean mHasMore;
    /**
     * 1-based page number: loadData resets it to 1 and loadMore increments it before each request.
     */
    private int mPage = 1;
    private int mPageSize = 15;

    private View popupView;

    /**
     * Report types: each Dict's name labels the report menu and its id is sent with the report.
     * Comes from the Intent or is fetched in init.
     */
    private List<Dict> reports;// 举报类型

    private boolean isFlag = false;
    /**
     * Menu for posts by other users; index 0 is "not interested" and index 1 opens the report
     * types, matching the position checks in unInterest.
     */
    private static final String[] items = new String[]{"不感兴趣", "举报"};

    /**
     * Runs once after the view fields are injected; sets up the popup, list listeners and report
     * types, then starts the first loads.
     */
    @InjectInit
    private void init() {
        setTitle(R.string.dynamic_detail);
        mDynamicId = getIntent().getLongExtra("dynamic_id", -1);

        // A missing or non-positive id closes the screen with a toast.
        if (mDynamicId <= 0) {
            showToast("未知动态详情");
            finish();
        }
        popupView = LayoutInflater.from(this).inflate(R.layout.item_popupwindow, null);
        // The popup wraps its content; outside-touchable plus focusable plus a background drawable
        // let a tap outside it or the back key close it.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Point praise and reply at the buttons inside the popup, replacing the injected views, so
        // the listeners below fire from the popup.
        praise = (TextView) popupView.findViewById(R.id.praise);
        reply = (TextView) popupView.findViewById(R.id.reply);
        pop = new PopupDynamicMore(this);

        // May be null when the caller passed no report list; the request near the end of init
        // fills it in that case.
        reports = (List<Dict>) getIntent().getSerializableExtra("reports");

        wave_swipe.setOnRefreshListener(this);
        mCommentAdapter = new CommentAdapter(this);
        listView.setAdapter(mCommentAdapter);
        listView.setLoadMoreListener(this);
        listView.setOnItemLongClickListener(this);
        // Placeholder until the first comment page arrives.
        mTvCommentHeader.setText("评论(0)");

        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                praise();
            }
        });
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                reply();
            }
        });

        // Opening the keyboard on the comment box closes the popup, so the popup never stays over
        // the input.
        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // The post and its first comment page are requested independently; either may answer
        // first, as each updates its own views.
        loadDynamic();
        loadData();

        if(reports == null){
            // Asynchronous fetch of dictionary code "JUBAO_TYPE" with "02". Until it succeeds
            // reports stays null and choosing "举报" shows "没有举报类型".
            NetApi.System.forDictListByCODE("JUBAO_TYPE", "02", new ResponseListener<ResponseList<Dict>>() {
                @Override
                public void onResponse(ResponseList<Dict> dictResponseList) {
                    if(dictResponseList.isSuccess()){
                        reports = dictResponseList.getList();
                    }
                }
            });
        }
    }

    /**
     * Fetches the post near the user's position. On failure it shows the server message and closes
     * the screen; this also holds when it is re-run after a comment is sent or deleted.
     */
    private void loadDynamic() {
        showProgress(R.string.loading);
        // Without a location fix, 0 and 0 are sent as latitude and longitude.
        double lat = 0, lon = 0;
        if (App.getInstance().getAMapLocation() != null) {
            lat = App.getInstance().getAMapLocation().getLatitude();
            lon = App.getInstance().getAMapLocation().getLongitude();
        }
        NetApi.Dynamic.dynamicDetail(lon, lat, mDynamicId, new ResponseListener<ResponseVo<DynamicDetailVO>>() {
            @Override
            public void onResponse(ResponseVo<DynamicDetailVO> dynamicDetailVOResponseVo) {
                hideProgress();
                if (dynamicDetailVOResponseVo.isSuccess()) {
                    mDynamicDetailVO = dynamicDetailVOResponseVo.getVo();
                    showData();
                } else {
                    showToast(dynamicDetailVOResponseVo.getMsg());
                    finish();
                }
            }
        });
    }

    /**
     * Replaces the adapter contents with page 1. mHasMore is cleared first, so load-more stays off
     * until the reply: with mPageSize 15, a reply of 15 items enables it and 9 items leave it off.
     */
    private void loadData() {
        mHasMore = false;
        String businessObject = "dynamic." + mDynamicId;
        mPage = 1;
        mPageSize = 15;
        NetApi.Comment.commentList(businessObject, mPage, mPageSize, new ResponseListener<ResponseList<CommentVO>>() {
            @Override
            public void onResponse(ResponseList<CommentVO> response) {
                if (response.isSuccess()) {
                    List<CommentVO> list = response.getList();
                    mHasMore = (list != null && list.size() >= mPageSize);
                    if (list != null) {
                        mCommentAdapter.setData(list);
                        // Header counts only the items of this first page.
                        mTvCommentHeader.setText("评论(" + list.size() + ")");
                    }
                }
                // The refresh spinner and footer state are reset whether or not the request
                // succeeded, so a failed refresh doesn't leave the spinner running.
                wave_swipe.setRefreshing(false);
                listView.setPullLoadEnable(mHasMore);
            }
        });
    }

    /**
     * Appends the next page: the first call after loadData asks for page 2. A short or empty page
     * sets mHasMore false and turns the footer off.
     */
    private void loadMore() {
        String businessObject = "dynamic." + mDynamicId;
        NetApi.Comment.commentList(businessObject, ++mPage, mPageSize, new ResponseListener<ResponseList<CommentVO>>() {
            @Override
            public void onResponse(ResponseList<CommentVO> response) {
                if (response.isSuccess()) {
                    List<CommentVO> list = response.getList();
                    mHasMore = (list != null && list.size() >= mPageSize);
                    if (list != null) {
                        mCommentAdapter.addData(list);
                    }
                }
                // Ends the footer's loading state on success and failure alike.
                listView.stopLoadMore();
                listView.setPullLoadEnable(mHasMore);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * 关闭弹窗
     */
    public void missPop() {
        if (popupWindow.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Single click handler for the send button, avatar, "not interested" entry and the more
     * button, registered through the injection annotation.
     */
    @InjectMethod(value = {@InjectListener(ids = {R.id.send, R.id.iv_header, R.id.unInterest, R.id.more}, listeners = {OnClick.class})})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.send:
                send();
                break;
            case R.id.iv_header: {
                // Opens the author's card; needs mDynamicDetailVO to be loaded.
                Intent intent = new Intent(this, UserCardActivity.class);
                intent.putExtra("userId", mDynamicDetailVO.userBean.userId);
                startActivity(intent);
            }
            break;

            case R.id.unInterest:
                unInterest();
                break;

            case R.id.more: {
                // Screen position of the more button, used to place the popup beside it.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int popWidth = popupView.getMeasuredWidth();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Only logged-in users get the popup; others see a login toast.
                    if (App.getInstance().isLogin()) {
                        // getMeasuredWidth is 0 before popupView has been measured, so the first
                        // show uses 48% of the button's x; e.g. x 1000 gives 480. Later shows put
                        // the popup's right edge at the button's left edge; e.g. width 200 gives
                        // 800.
                        if (popWidth == 0) {
                            popupWindow.showAtLocation(more, Gravity.NO_GRAVITY, (int) (location[0] * 0.48), location[1]);
                        } else {
                            popupWindow.showAtLocation(more, Gravity.NO_GRAVITY, location[0] - popWidth, location[1]);
                        }
                        flag = false;
                        // The popup's praise button mirrors tvPraises, showing "取消" when the user
                        // has already praised and "赞" otherwise.
                        boolean checked = tvPraises.isSelected();
                        praise.setSelected(checked);
                        praise.setText(checked ? "取消" : "赞");
                    } else {
                        ToastUtil.show("请先登录");
                    }
                }
                break;
            }
        }
    }


    /**
     * Focuses the comment box, which closes the popup through the focus listener, then opens the
     * keyboard after 200 ms on a Timer.
     */
    private void reply() {
        comment.requestFocus();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Handler_Ui.showSoftkeyboard(comment);
            }
        }, 200);
    }

    /**
     * 赞
     */
    private void praise() {
        // Toggles praise by the selected state of tvPraises, which showData set from praiseList.
        // On success the local count moves by one and the selection flips without reloading the
        // post; comments are reloaded. The server message is shown on success and failure alike.
        showProgress(R.string.loading);
        if (!tvPraises.isSelected()) {
            NetApi.Praise.praiseDynamic(mDynamicDetailVO.dynamicId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        mDynamicDetailVO.dynamicPraises++;
                        tvPraises.setText(String.valueOf(mDynamicDetailVO.dynamicPraises));
                        tvPraises.setSelected(true);
                        loadData();
                    }
                    showToast(response.getMsg());
                }
            });
        } else {
            NetApi.Praise.cancelPraiseDynamic(mDynamicDetailVO.dynamicId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        mDynamicDetailVO.dynamicPraises--;
                        tvPraises.setText(String.valueOf(mDynamicDetailVO.dynamicPraises));
                        tvPraises.setSelected(false);
                        loadData();
                    }
                    showToast(response.getMsg());
                }
            });
        }
    }

    /**
     * 不感兴趣
     */
    private void unInterest() {
        // Compares the logged-in user with the author: others get the not-interested/report menu,
        // the author gets a delete menu.
        long userId = App.getInstance().getLoginVO().userId;
        if (userId != mDynamicDetailVO.userBean.userId) {
            CustomItem2Dialog.newInstance(getActivity(), items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 of items: hides this author's posts for the user and shows the
                    // server message.
                    if (position == 0) {
                        NetApi.Dynamic.unInterest(mDynamicDetailVO.userBean.userId, new ResponseListener<Response>() {
                            @Override
                            public void onResponse(Response response) {
                                showToast(response.getMsg());
                            }
                        });
                    } else {
                        // Builds the report menu labels in list order, so a menu position maps
                        // back to reports.get(position).
                        if (reports != null && reports.size() != 0) {
                            String[] texts = new String[reports.size()];
                            for (int i = 0; i < reports.size(); i++) {
                                texts[i] = reports.get(i).name;
                            }
                            CustomItem2Dialog.newInstance(getActivity(), texts, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // If the popup is open, the tap only closes it; the report is
                                    // sent on a tap made while it is closed.
                                    if (popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                        flag = false;
                                    } else {
                                        showProgress(R.string.loading);
                                        // Files a report of type "dynamic" for this post with the
                                        // chosen report type's id.
                                        NetApi.Inform.forSave("dynamic", mDynamicId, reports.get(position).id, new ResponseListener<Response>() {
                                            @Override
                                            public void onResponse(Response response) {
                                                showToast(response.getMsg());
                                                hideProgress();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            showToast("没有举报类型");
                        }
                    }
                }
            });
        } else {

            // Author's own post: a single "删除" entry. A successful delete closes the screen; a
            // failure shows the server message.
            CustomItem2Dialog.newInstance(getActivity(), new String[]{"删除"}, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        flag = false;
                    } else {
                        showProgress(R.string.loading);
                        NetApi.Dynamic.delDynamic(mDynamicId, new ResponseListener<Response>() {
                            @Override
                            public void onResponse(Response response) {
                                hideProgress();
                                if (response.isSuccess()) {
                                    finish();
                                } else {
                                    showToast(response.getMsg());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 发表评论
     */
    private void send() {
        // Blank input is rejected before any request or keyboard change.
        if (TextUtil.isBlank(comment)) {
            showToast("评论不能为空");
            return;
        }
        // 发表评论时隐藏键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Handler_Ui.hideSoftKeyboard(comment);
            }
        }, 200);
        showProgress("评论中");
        // Comments are keyed by "dynamic." plus the post id, e.g. id 42 gives "dynamic.42", the
        // same key loadData and loadMore query.
        NetApi.Comment.newComment("dynamic." + mDynamicId, comment.getText().toString(), new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                // On success the input is cleared and both the comment list and the post are
                // reloaded, so the new comment and the updated comment count appear.
                if (response.isSuccess()) {
                    comment.setText("");
                    loadData();
                    loadDynamic();
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Fills the header views from mDynamicDetailVO and picks one of three picture layouts by how
     * many picture URLs the post has.
     */
    private void showData() {
        if (mDynamicDetailVO != null) {
            FaceBookImageUtil.display(mDynamicDetailVO.userBean.userHeader, ivHeader);
            // This listener replaces any earlier one on the avatar and also passes "from" =
            // "dynamic" to the user card.
            ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, UserCardActivity.class);
                    intent.putExtra("from", "dynamic");
                    intent.putExtra("userId", mDynamicDetailVO.userBean.userId);
                    startActivity(intent);
                }
            });
            tvName.setText(mDynamicDetailVO.userBean.userName);
            age.setText(mDynamicDetailVO.userBean.userProfilesBean.getUserAge());
            tvTime.setText(TypeTransfer.getTime(this, mDynamicDetailVO.dynamicTime));
            tvSchool.setText(mDynamicDetailVO.userBean.userSchool);
            tvDistance.setText(TypeTransfer.getDistance(this, mDynamicDetailVO.distance));
            if (!TextUtil.isBlank(mDynamicDetailVO.dynamicText)) {
                String dynamicText = mDynamicDetailVO.dynamicText;
                // Long text is cut to 100 characters: a 150-character text shows its first 97
                // characters plus "...".
                if (dynamicText.length() > 100) {
                    dynamicText = dynamicText.substring(0, 97) + "...";
                }
                tvText.setText(dynamicText);
            } else {
                // Blank text hides the view; it is not made visible again in the shown code if a
                // later reload brings text.
                tvText.setVisibility(View.GONE);
            }
            tvPraises.setText(String.valueOf(mDynamicDetailVO.dynamicPraises));
            // Praised state is true only when a logged-in user's id is in praiseList; a null
            // praiseList leaves the previous state unchanged.
            if (mDynamicDetailVO.praiseList != null) {
                boolean isSelect = false;
                for (DynamicDetailVO.Praise praise : mDynamicDetailVO.praiseList) {
                    if (App.getInstance().isLogin() && praise.userId == App.getInstance().getLoginVO().userId) {
                        isSelect = true;
                        break;
                    }
                }
                tvPraises.setSelected(isSelect);
            }
            // Comment count from the post itself, refreshed when loadDynamic runs again after a
            // comment is sent or deleted.
            tvComments.setText(getString(R.string.comments, mDynamicDetailVO.dynamicComments));
            // Picture URLs are comma-separated; a blank value gives none, e.g. "a.jpg,b.jpg" gives
            // two and selects the grid.
            String[] pictures = TextUtil.isBlank(mDynamicDetailVO.dynamicPictures) ? new String[0] : mDynamicDetailVO.dynamicPictures.split(",");
            // Two or more pictures use the grid; its PictureAdapter is created once and reused
            // when showData runs again.
            if (pictures.length > 1) {
                PictureAdapter pictureAdapter = (PictureAdapter) gvPictures.getAdapter();
                if (pictureAdapter == null) {
                    pictureAdapter = new PictureAdapter(this);
                    gvPictures.setAdapter(pictureAdapter);
                }
                pictureAdapter.setData(Arrays.asList(pictures));
                gvPictures.setVisibility(View.VISIBLE);
                widePicture.setVisibility(View.GONE);
                tallPicture.setVisibility(View.GONE);
                gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            flag = false;
                        } else {
                            Intent intent = new Intent(getActivity(), ImageSwitchActivity.class);
                            // The viewer gets the full comma-separated string and the tapped
                            // index.
                            intent.putExtra("images", mDynamicDetailVO.dynamicPictures);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    }
                });
            } else if (pictures.length > 0) {
                // Exactly one picture: a single view is chosen by orientation and sized by the
                // post's width and height.
                SimpleDraweeView simpleDraweeView;
                // Landscape or square pictures use widePicture and portrait pictures use tallPicture.
                // The aspect ratio given is width divided by height.
                if (mDynamicDetailVO.picWidth >= mDynamicDetailVO.picHeight) {
                    widePicture.setVisibility(View.VISIBLE);
                    tallPicture.setVisibility(View.GONE);
                    simpleDraweeView = widePicture;
                } else {
                    widePicture.setVisibility(View.GONE);
                    tallPicture.setVisibility(View.VISIBLE);
                    simpleDraweeView = tallPicture;
                }
                simpleDraweeView.setAspectRatio(mDynamicDetailVO.picWidth / mDynamicDetailVO.picHeight);
                FaceBookImageUtil.display(pictures[0], simpleDraweeView);
                gvPictures.setVisibility(View.GONE);
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            flag = false;
                        } else {
                            // The single-picture viewer is opened without a position extra.
                            Intent intent = new Intent(getActivity(), ImageSwitchActivity.class);
                            intent.putExtra("images", mDynamicDetailVO.dynamicPictures);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // No pictures: all three picture views are hidden.
                gvPictures.setVisibility(View.GONE);
                widePicture.setVisibility(View.GONE);
                tallPicture.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Long-press handler for comments: only the logged-in user's own comments offer "删除".
     * Returning true consumes the long press; false lets it pass on. index is final because the
     * dialog and network callbacks use it later.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
        long userId = App.getInstance().getLoginVO().userId;
        if (userId == mCommentAdapter.getItem(index).userId) {
            CustomItem2Dialog.newInstance(getActivity(), new String[]{"删除"}, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showProgress(R.string.loading);
                    NetApi.Comment.delComment(mCommentAdapter.getItem(index).commentId, new ResponseListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            hideProgress();
                            // On success the row is removed by its index locally, the header takes
                            // the adapter's new count and the post is reloaded for its comment
                            // total.
                            if (response.isSuccess()) {
                                mCommentAdapter.removeData(index);
                                mTvCommentHeader.setText("评论(" + mCommentAdapter.getCount() + ")");
                                loadDynamic();
                            } else {
                                showToast(response.getMsg());
                            }
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }
}
