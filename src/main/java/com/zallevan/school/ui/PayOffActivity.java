/*
 * Takes payment from the user for a mission by wallet, WeChat or Alipay, and lets them top up the
 * wallet from the same screen. init reads the mission from the intent, shows the cached balance
 * and then refreshes it from the server. The send button checks the amount and the chosen method
 * before calling payAcceptedMission; the recharge button opens RechargeDialog, whose callbacks
 * call recharge. For WeChat and Alipay the server reply is handed to PayUtil, and the SDK result
 * reaches AliPayHandler or WXHandler. A top-up reloads the balance, while a mission payment sets
 * RESULT_OK and finishes. userWallet is the state shared between balance refreshes and the wallet
 * check.
 */
package com.zallevan.school.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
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
import com.zallevan.library.widget.NestRadioGroup;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.PayUtil;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.vo.PayType;
import com.zallevan.school.widget.RechargeDialog;
import com.tencent.mm.sdk.modelpay.PayReq;

@InjectLayer(value = R.layout.activity_pay_off, parent = R.id.content)
public class PayOffActivity extends ExtraActivity implements NestRadioGroup.OnCheckedChangeListener {

    /**
     * Set once in init from the "mission" extra; payAcceptedMission sends its
     * missionBean.missionId and userBean.userId.
     */
    private MissionVo mission;

    @InjectView
    private NestRadioGroup radio;
    @InjectView
    private EditText price;//价格
    @InjectView
    private TextView wallet_money;//钱包余额
    @InjectView
    private TextView name;
    @InjectView
    private RadioButton wallet;
    @InjectView
    private RadioButton wechat;
    @InjectView
    private RadioButton alipay;

    /**
     * Starts from the login data and is replaced by loadData; click checks it before a wallet
     * payment. For example, a balance of 50.0 and an amount of 60 gives the "not enough" toast and
     * sends no request.
     */
    private double userWallet;
    /**
     * Lets the anonymous listeners pass this screen to the handlers, since inside them `this` is
     * the listener.
     */
    private PayOffActivity activity;

    @InjectInit
    private void init() {
        setTitle("支付");
        activity = this;
        mission = (MissionVo) getIntent().getSerializableExtra("mission");
        // Without a mission there is nothing to pay, so the screen closes and returns before any
        // field is read.
        if (mission == null) {
            showToast("未知错误");
            finish();
            return;
        }
        name.setText(mission.userBean.userName);
        // Shows the cached balance at once; loadData overwrites it when the server answers.
        userWallet = App.getInstance().getLoginVO().userWallet;
        wallet_money.setText(getString(R.string.pay_off_wallet_hint, userWallet));
        radio.setOnCheckedChangeListener(this);

        loadData();
    }

    private void loadData() {
        // Changes the balance only on a successful reply with a non-null value; otherwise the old
        // number and text stay. The handlers call it again after a successful top-up.
        NetApi.User.forUserWallet(new ResponseListener<ResponseVo<Double>>() {
            @Override
            public void onResponse(ResponseVo<Double> responseVo) {
                if (responseVo.isSuccess()) {
                    Double wallet = responseVo.getVo();
                    if (wallet != null) {
                        userWallet = wallet;
                        wallet_money.setText(getString(R.string.pay_off_wallet_hint, userWallet));
                    }
                }
            }
        });
    }

    @InjectMethod(@InjectListener(ids = {R.id.send, R.id.recharge}, listeners = OnClick.class))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.send://确认支付
                // The blank check runs before the parse, so an empty field never reaches parseInt.
                if (TextUtil.isBlank(price)) {
                    showToast("金额不能为空");
                    break;
                }
                // Amounts are whole numbers of yuan.
                int money = Integer.parseInt(price.getText().toString());
                if (money <= 0) {
                    showToast("金额必须大于0");
                    break;
                }
                // If no radio button is checked, no case matches and the click does nothing.
                switch (radio.getCheckedRadioButtonId()) {
                    case R.id.wallet:
                        // The int amount is compared with the double balance, so an amount equal
                        // to the balance is allowed.
                        if (money > userWallet) {
                            showToast("余额不足");
                            break;
                        }
                        payAcceptedMission(PayType.WALLET, money);
                        break;
                    case R.id.wechat:
                        payAcceptedMission(PayType.WECHAT, money);
                        break;
                    case R.id.alipay:
                        payAcceptedMission(PayType.ALIPAY, money);
                        break;
                }
                break;
            case R.id.recharge:
                // The dialog reports the amount and the channel the user picked, and each callback
                // starts a top-up with that amount.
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
        }
    }

    /**
     * Asks the server for a top-up order and passes its data to the chosen SDK. The handlers are
     * built with recharge true, so success reloads the balance and the screen stays open. A failed
     * reply only hides the progress indicator.
     */
    private void recharge(final PayType payType, final int payAmount) {
        showProgress("请稍后");
        NetApi.User.recharge(payType, payAmount, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    try {
                        if (payType == PayType.ALIPAY) {
                            PayUtil.alipay(response.getData(), getActivity(), new AliPayHandler(true, activity));
                        } else if (payType == PayType.WECHAT) {
                            // The reply data is JSON for the WeChat PayReq, parsed with fastjson.
                            PayReq payReq = JSON.parseObject(response.getData(), PayReq.class);
                            boolean result = PayUtil.wxpay(getActivity(), "充值" + payAmount + "元", payReq, new WXHandler(true, activity));
                            // wxpay returning false means the WeChat client could not be started,
                            // so the user is asked to install it.
                            if (!result) {
                                showToast("调起微信支付失败，请确认已安装微信", Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        // A parse or SDK error is only logged; the user sees no message.
                        Ioc.getIoc().getLogger().e(e);
                    }
                }
            }
        });
    }

    private void payAcceptedMission(final PayType payType, final int payAmount) {
        showProgress("请稍后");
        // Sends the mission id, the payee's user id, the fixed "mission" and "rmb" values, the
        // amount and the payment type as a string.
        NetApi.Mission.payAcceptedMission(mission.missionBean.missionId, mission.userBean.userId, "mission", "rmb", payAmount, String.valueOf(payType), new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    try {
                        if (payType == PayType.ALIPAY) {
                            // recharge false makes a successful SDK result finish the screen with
                            // RESULT_OK.
                            PayUtil.alipay(response.getData(), getActivity(), new AliPayHandler(false, activity));
                        } else if (payType == PayType.WECHAT) {
                            PayReq payReq = JSON.parseObject(response.getData(), PayReq.class);
                            boolean result = PayUtil.wxpay(getActivity(), "充值" + payAmount + "元", payReq, new WXHandler(false, activity));
                            if (!result) {
                                showToast("调起微信支付失败，请确认已安装微信", Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        Ioc.getIoc().getLogger().e(e);
                    }
                    // Only the wallet is paid by this answer; Alipay and WeChat close through their
                    // handlers once the SDK reports the payment made.
                    if (payType == PayType.WALLET) {
                        showToast("支付成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // On a failed reply the server's message is shown and the screen stays open
                    // for another try.
                    showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.wallet:
                break;
            case R.id.wechat:
                break;
            case R.id.alipay:
                break;
        }
    }

    /**
     * Receives the raw Alipay result string in msg.obj and parses it with PayUtil. On success it
     * reloads the balance or finishes with RESULT_OK, depending on recharge. It logs memo and
     * result and shows the parsed message whether or not the payment succeeded.
     */
    private static class AliPayHandler extends Handler {

        /**
         * True for a top-up and false for a mission payment; it decides what success does.
         */
        private boolean recharge;
        private PayOffActivity activity;

        public AliPayHandler(boolean recharge, PayOffActivity activity) {
            this.recharge = recharge;
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            PayUtil.ResponseResult mResponseResult = PayUtil.parseAliPayResult((String) msg.obj);
            if (mResponseResult.isSuccess()) {
                if (recharge) {
                    activity.loadData();
                } else {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
            }
            Ioc.getIoc().getLogger().w("memo:" + mResponseResult.getMemo());
            Ioc.getIoc().getLogger().w("result:" + mResponseResult.getResult());
            activity.showToast(mResponseResult.getMessage());
        }
    }

    /**
     * Receives a PayUtil.Result in msg.obj and treats an error code of "0" as success. Any other
     * code shows its data text, or a generic message when that text is empty.
     */
    private static class WXHandler extends Handler {

        private PayOffActivity activity;
        private boolean recharge;

        public WXHandler(boolean recharge, PayOffActivity activity) {
            this.recharge = recharge;
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            PayUtil.Result response = (PayUtil.Result) msg.obj;
            if (response.error.equals("0")) {
                if (recharge) {
                    activity.loadData();
                } else {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
            } else {
                activity.showToast(TextUtils.isEmpty(response.data) ? "其他错误" : response.data);
            }
        }
    }

}
