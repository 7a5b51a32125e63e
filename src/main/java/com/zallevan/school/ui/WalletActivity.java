/*
 * Shows the signed-in user's wallet balance and handles recharge and withdrawal. The balance first
 * comes from the cached login data and is then replaced by a server fetch, which also runs after
 * each payment result. A recharge gets payment data from the server and hands it to Alipay or
 * WeChat Pay; a static Handler for each one receives the outcome and calls back into the activity.
 * A withdrawal checks for a payout account and a minimum balance before it opens the amount
 * dialog.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.PayUtil;
import com.zallevan.school.vo.AlipayAccountVO;
import com.zallevan.school.vo.PayType;
import com.zallevan.school.widget.RechargeDialog;
import com.zallevan.school.widget.WithdrawDialog;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 钱包页面
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_wallet)
public class WalletActivity extends ExtraActivity {
    /**
     * Holds this activity for the payment handlers, which are built inside anonymous listeners
     * where this names the listener.
     */
    private WalletActivity activity;
    @InjectView(R.id.tv_money)
    private TextView mTvMoney;

    /**
     * Last known balance; the withdraw checks and the withdraw dialog read it.
     */
    private double userWallet;

    @InjectInit
    protected void init() {
        setTitle(R.string.wallet_mine);
        activity = this;
        userWallet = App.getInstance().getLoginVO().userWallet;
        // The balance is shown through the decimal_two format string.
        mTvMoney.setText(getString(R.string.decimal_two,userWallet));

        loadData();
    }

    /**
     * Replaces the shown and stored balance with the server value; a failed or empty response
     * keeps the old one.
     */
    private void loadData(){
        NetApi.User.forUserWallet(new ResponseListener<ResponseVo<Double>>() {
            @Override
            public void onResponse(ResponseVo<Double> response) {
                if(response.isSuccess()){
                    Double wallet = response.getVo();
                    if(wallet != null){
                        userWallet = wallet;
                        mTvMoney.setText(getString(R.string.decimal_two,wallet));
                    }
                }

            }
        });
    }

    /**
     * The server answer's data carries the provider-specific order: a string passed on for Alipay,
     * or JSON mapped onto a WeChat PayReq. Any exception is only logged, so the user sees no
     * message.
     */
    private void recharge(final PayType payType, final int payAmount) {
        showProgress("请稍后");
        NetApi.User.recharge(payType, payAmount, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    try {
                        if (payType == PayType.ALIPAY)
                            PayUtil.alipay(response.getData(), getActivity(), new AliPayHandler(activity));
                        else if (payType == PayType.WECHAT) {
                            PayReq payReq = JSON.parseObject(response.getData(), PayReq.class);
                            boolean result = PayUtil.wxpay(getActivity(), "充值" + payAmount + "元", payReq, new WXHandler(activity));
                            // wxpay returns false when WeChat Pay could not be started, for
                            // example when the app is missing.
                            if (!result)
                                showToast("调起微信支付失败，请确认已安装微信", Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        Ioc.getIoc().getLogger().e(e);
                    }
                }
            }
        });
    }

    @InjectMethod(@InjectListener(ids = {R.id.ll_income, R.id.ll_setting, R.id.ll_explain, R.id.ll_recharge, R.id.withdraw}, listeners = OnClick.class))
    private void click(final View v) {
        switch (v.getId()) {
            case R.id.ll_income:
                startActivity(new Intent(this, IncomeActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(this, WalletSettingActivity.class));
                break;
            case R.id.ll_explain:
                startActivity(new Intent(this, WalletExplainActivity.class));
                break;
            case R.id.ll_recharge:
                RechargeDialog.newInstance(this, new RechargeDialog.OnCustomDialogListener() {
                    @Override
                    public void alipay(int money) {
                        recharge(PayType.ALIPAY, money);
                    }

                    @Override
                    public void wechat(int money) {
                        recharge(PayType.WECHAT, money);
                    }
                });
                break;
            case R.id.withdraw:
                showProgress(R.string.loading);
                NetApi.User.forUserPayAccount(new ResponseListener<ResponseVo<AlipayAccountVO>>() {
                    @Override
                    public void onResponse(ResponseVo<AlipayAccountVO> response) {
                        hideProgress();
                        if (response.isSuccess()) {
                            AlipayAccountVO alipayAccountVO = response.getVo();
                            // A missing or blank payout account falls through to the toast below;
                            // each path that shows its own message returns first.
                            if (alipayAccountVO != null && !TextUtil.isBlank(alipayAccountVO.alipayAccount)) {
                                if(userWallet == 0){
                                    showToast("余额为0不能提现");
                                    return;
                                }
                                // Balances under 5 are refused, for example 3.5 passes the zero
                                // check and stops here.
                                if(userWallet < 5){
                                    showToast("余额最低额度为5元");
                                    return;
                                }
                                WithdrawDialog.newInstance(getActivity(), userWallet, new WithdrawDialog.OnCustomDialogListener() {
                                    @Override
                                    public void positive(int money) {
                                        showProgress("请稍后");
                                        NetApi.Cash.applyCash(String.valueOf(money), new ResponseListener<Response>() {
                                            @Override
                                            public void onResponse(Response response) {
                                                hideProgress();
                                                showToast(response.getMsg());
                                            }
                                        });
                                        // This toast shows at once, before the cash request has
                                        // answered.
                                        showToast("提现");
                                    }
                                });
                                return;
                            }
                        }
                        showToast("请先设置提现账户");
                    }
                });
                break;
        }
    }

    /**
     * Receives the WeChat Pay result. It reloads the balance whatever the outcome, and an error
     * code other than "0" shows the message from data, or a fallback when data is empty.
     */
    private static class WXHandler extends Handler {
        private WalletActivity activity;

        public WXHandler(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.loadData();
            PayUtil.Result response = (PayUtil.Result) msg.obj;
            if (!response.error.equals("0"))
                activity.showToast(TextUtils.isEmpty(response.data) ? "其他错误" : response.data);
        }
    }

    /**
     * Receives the raw Alipay result string. It reloads the balance, logs the parsed memo and
     * result, and always shows the parsed message.
     */
    private static class AliPayHandler extends Handler {
        private WalletActivity activity;

        public AliPayHandler(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.loadData();
            PayUtil.ResponseResult mResponseResult = PayUtil.parseAliPayResult((String) msg.obj);
            Ioc.getIoc().getLogger().w("memo:" + mResponseResult.getMemo());
            Ioc.getIoc().getLogger().w("result:" + mResponseResult.getResult());
            activity.showToast(mResponseResult.getMessage());
        }
    }
}
