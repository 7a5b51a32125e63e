/*
 * Lists the logged-in user's skill certificates and lets the user add a custom one or open the
 * verification screen for one not yet verified. The list reloads whenever either child screen
 * returns RESULT_OK. This activity is the click listener for both the header tag and the rows, and
 * rows are told apart by an Integer position stored under R.id.tag_position. A successful add is
 * remembered, so finish reports RESULT_OK to the screen that opened this one.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.adapter.MyCertificateAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.CertificateVO;

/**
 * 我的技能证书
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_certificate)
public class MyCertificateActivity extends ExtraActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which child screen returned.
     */
    private static final int certificateAdd = 1;// 添加技能证书标识
    private static final int certificateAuth = 2;// 证书认证标识
    @InjectView(R.id.listView)
    private ListView mListView;
    @InjectView(R.id.tv_tag)
    private View mTvTag;

    private MyCertificateAdapter mCertificateAdapter;
    /**
     * Set only by a successful add, not by verification.
     */
    private boolean change = false;

    @InjectInit
    protected void init() {
        setTitle("技能证书");

        mTvTag.setOnClickListener(this);

        // The adapter receives this activity as a click listener, so row clicks arrive in the
        // default branch of onClick.
        mCertificateAdapter = new MyCertificateAdapter(this, this);
        mListView.setAdapter(mCertificateAdapter);

        loadData();
    }

    private void loadData() {
        NetApi.User.forUserCertificateList(new ResponseListener<ResponseList<CertificateVO>>() {

            @Override
            public void onResponse(ResponseList<CertificateVO> response) {
                if (response.isSuccess()) {
                    // A failed reply leaves the previous list in place.
                    mCertificateAdapter.setData(response.getList());
                }
            }
        });
    }

    // 认证
    private void auth(int pos) {
        CertificateVO certificateVO = mCertificateAdapter.getItem(pos);
        // Already verified certificates and positions without an item open nothing.
        if (certificateVO != null && !certificateVO.isAuth) {
            Intent i = new Intent(this, CertificateAuthActivity.class);
            i.putExtra("vo", certificateVO);
            startActivityForResult(i, certificateAuth);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tag:
                startActivityForResult(new Intent(this, MyCertificateAddActivity.class), certificateAdd);
                break;
            default:
                // Views without a position tag are ignored.
                Integer pos = (Integer) v.getTag(R.id.tag_position);
                if (pos != null) {
                    auth(pos);
                }
                break;
        }
    }

    /**
     * 检查是否成功返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave the list and the change flag untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case certificateAdd:
                    loadData();
                    change = true;
                    break;
                case certificateAuth:
                    loadData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (change) {
            // Set just before super.finish so the result reaches the caller.
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
