/*
 * Shows the user's account screen: avatar, name, points, credit, wallet and verification status,
 * or placeholder values when nobody is logged in. On each resume, showInfo first paints the cached
 * login record held by the App singleton, and loadInfo then requests fresh user detail from the
 * server. On success the reply's fields are copied into that same record, stored back into App,
 * and the screen is repainted. One shared click handler sends logged-out users to login and
 * otherwise opens the screen tied to the tapped view. Views and the click listener are wired by
 * the IOC library's annotations.
 */
package com.zallevan.school.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.NumberUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.FastBlur;
import com.zallevan.school.R;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.ui.AttentionPeopleListActivity;
import com.zallevan.school.ui.AuthActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MyCollectionActivity;
import com.zallevan.school.ui.MyJobListActivity;
import com.zallevan.school.ui.MyPointActivity;
import com.zallevan.school.ui.ResumeActivity;
import com.zallevan.school.ui.SettingActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.ui.WalletActivity;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.PointType;
import com.zallevan.school.vo.UserVO;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Declares API level 16 for lint so the setBackground call in blur is accepted; at runtime that
 * call is still guarded by the JellyBean flag.
 */
@TargetApi(16)
public class AccountFragment extends ExtraFragment {

    @InjectView
    private SimpleDraweeView image;

    /**
     * Last user detail returned by the server; stays null until a successful response arrives.
     */
    private UserVO mUserVO;

    @InjectView
    private TextView my_point;
    @InjectView
    private TextView my_credit_point;
    @InjectView
    private TextView tv_wallet;

    @InjectView
    private View header;

    @InjectView
    private TextView username;
    @InjectView
    private TextView isAuth;
    /**
     * Local resource URI for the default avatar, built in init and used only when nobody is logged
     * in.
     */
    private Uri imageUri;

    /**
     * Cached login record assigned by showInfo; loadInfo reads its userId and writes the refreshed
     * fields back into it.
     */
    private LoginVO loginVO;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_account;
    }

    @InjectInit
    protected void init() {
        // default avatar shown when not logged in
        imageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_my_point_user_default);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before loadInfo, because loadInfo reads loginVO.userId and only showInfo
        // assigns loginVO from App.
        showInfo();

        loadInfo();
    }

    private void showInfo() {
        if (App.getInstance().isLogin()) {
            loginVO = App.getInstance().getLoginVO();

            FaceBookImageUtil.display(loginVO.userHeader, image, R.mipmap.ic_my_point_user_default);
            String name;
            // Falls back to the account name when the display name is blank.
            if (TextUtil.isBlank(loginVO.userName)) {
                name = loginVO.userAccount;
            } else name = loginVO.userName;
            username.setText(name);
            // Each figure is shown above its label on two lines, e.g. 120 points becomes
            // "120\n积分".
            my_point.setText(loginVO.userPoints + "\n积分");
            my_credit_point.setText(loginVO.userCreditPoints + "\n信用");
            tv_wallet.setText(NumberUtil.subZeroAndDot(Double.valueOf(loginVO.userWallet)) + "\n钱包");
            // A null status leaves the label untouched, and so does any value other than the four
            // handled below, so the previous text stays.
            if (loginVO.isAuth != null) {
                switch (loginVO.isAuth) {
                    case "false":
                        this.isAuth.setText("未认证");
                        break;
                    case "processing":
                        this.isAuth.setText("待审核");
                        break;
                    case "true":
                        this.isAuth.setText("已认证");
                        break;
                    case "refuse":
                        this.isAuth.setText("认证失败");
                        break;
                }
            }
        } else {
            // Resets every field to defaults so values from an earlier login are not left on
            // screen.
            image.setImageURI(imageUri);
            username.setText(R.string.ucenter_login);
            my_point.setText(getString(R.string.ucenter_point, 0));
            my_credit_point.setText(getString(R.string.ucenter_credit_point, 0));
            tv_wallet.setText(getString(R.string.ucenter_wallet, 0));
            this.isAuth.setText("");
        }
    }

    /**
     * Joins label and number with no separator, e.g. label "积分" with 5 gives "积分5".
     */
    private String getString(String label, int points) {
        return label + points;
    }

    private void loadInfo() {
        if (!App.getInstance().isLogin()) {
            return;
        }

        NetApi.User.forUserDetail(loginVO.userId, new ResponseListener<ResponseVo<UserVO>>() {
            @Override
            public void onResponse(ResponseVo<UserVO> response) {
                // Only successful responses are handled; on failure the cached values already
                // painted by showInfo stay visible.
                if (response.isSuccess()) {
                    mUserVO = response.getVo();

                    if (mUserVO == null) {
                        showToast(R.string.system_busy);
                        return;
                    }
                    // Fields come from two sources: top-level UserVO values and the nested
                    // userProfilesBean profile.
                    loginVO.userName = mUserVO.userName;
                    loginVO.userRealName = mUserVO.userProfilesBean.userRealName;
                    loginVO.userSex = mUserVO.userSex;
                    loginVO.userAge = mUserVO.userProfilesBean.userAge;
                    loginVO.userEducationLevel = mUserVO.userProfilesBean.userEducationLevel;
                    loginVO.userWorkExperience = mUserVO.userProfilesBean.userWorkExperience;
                    loginVO.userMobile = mUserVO.userMobile;
                    loginVO.userEmail = mUserVO.userProfilesBean.userEmail;
                    loginVO.userSchool = mUserVO.userSchool;
                    loginVO.userPoints = mUserVO.userPoints;
                    loginVO.userCreditPoints = mUserVO.userCreditPoints;
                    loginVO.userWallet = mUserVO.userWallet;
                    loginVO.isAuth = mUserVO.isAuth;
                    loginVO.userHeader = mUserVO.userHeader;
                    loginVO.userCenterBg = mUserVO.userCenterBg;
                    loginVO.authImages = mUserVO.authImages;
                    loginVO.isGraduated = mUserVO.isGraduated;
                    loginVO.userBirthday = mUserVO.userProfilesBean.userBirthday;
                    // Saving the record back into App makes the refreshed data the cache for the
                    // next showInfo, which is then called to repaint.
                    App.getInstance().setLoginVO(loginVO);
                    showInfo();
                }

            }

        });
    }

    /**
     * Draws the background bitmap shrunk by scaleFactor into a small overlay, blurs that overlay,
     * and sets it as the view's background.
     */
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();

        float radius = 2f;
        float scaleFactor = 8;

        // The overlay is the view size divided by 8, e.g. a 1080x480 view gives a 135x60 bitmap,
        // so the blur works on far fewer pixels.
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Translating by the view's left and top offsets first, then scaling, places the part of
        // bkg that lies behind the view at the overlay's origin.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale instead of dropping pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        // A radius of 2 on the 1/8-size bitmap spreads over roughly 16 pixels once the overlay is
        // stretched back to full view size.
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (JellyBean)
            view.setBackground(new BitmapDrawable(getResources(), overlay));
        else
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));

        Ioc.getIoc().getLogger().i("高斯模糊用时：" + (System.currentTimeMillis() - startMs) + "ms");
    }

    /**
     * Computed once when the class loads, from the device's SDK level.
     */
    private static boolean JellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * A single handler serves every listed id; an id with no case in the switch, such as
     * unused_account, does nothing once the user is logged in.
     */
    @InjectMethod(@InjectListener(ids = {R.id.image, R.id.my_point, R.id.my_credit_point, R.id.tv_wallet, R.id.auth,
            R.id.resume, R.id.job_list, R.id.tv_collection, R.id.attention_people, R.id.setting,
            R.id.unused_account}, listeners = OnClick.class))
    private void click(View view) {
        // While logged out, any tap opens the login screen instead of its target.
        if (!App.getInstance().isLogin()) {
            ActivityUtils.showActivity(getActivity(), LoginActivity.class);
            return;
        }
        switch (view.getId()) {
            case R.id.image:
                // The user card screen receives the logged-in user's id as the "userId" extra.
                Intent intent = new Intent(getActivity(), UserCardActivity.class);
                intent.putExtra("userId", loginVO.userId);
                startActivity(intent);
                break;
            case R.id.my_point:
                intent = new Intent(getActivity(), MyPointActivity.class);
                // Points and credit open the same activity, told apart by the "point_type" extra.
                intent.putExtra("point_type", PointType.point);
                startActivity(intent);
                break;
            case R.id.my_credit_point:
                intent = new Intent(getActivity(), MyPointActivity.class);
                intent.putExtra("point_type", PointType.credit);
                startActivity(intent);
                break;
            case R.id.tv_wallet:
                intent = new Intent(getActivity(), WalletActivity.class);
                startActivity(intent);
                break;
            case R.id.auth:
                ActivityUtils.showActivity(getActivity(), AuthActivity.class);
                break;
            case R.id.resume:
                ActivityUtils.showActivity(getActivity(), ResumeActivity.class);
                break;
            case R.id.job_list:
                ActivityUtils.showActivity(getActivity(), MyJobListActivity.class);
                break;
            case R.id.tv_collection:
                ActivityUtils.showActivity(getActivity(), MyCollectionActivity.class);
                break;
            case R.id.attention_people:
                ActivityUtils.showActivity(getActivity(), AttentionPeopleListActivity.class);
                break;
            case R.id.setting:
                ActivityUtils.showActivity(getActivity(), SettingActivity.class);
                break;
        }
    }

}
