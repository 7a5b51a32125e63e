/*
 * Shows the user's tags, lets the user add tags through TagsActivity and deletes a tag after
 * confirmation. Row views carry their position under R.id.tag_position and send clicks to this
 * activity, where the default branch of onClick turns a click into a delete prompt. Any successful
 * add or delete reloads the list and sets change, so finish returns RESULT_OK to the caller.
 */
package com.zallevan.school.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.adapter.MyTagAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.TagVO;

@InjectLayer(parent = R.id.content, value = R.layout.activity_tag)
public class MyTagsActivity extends ExtraActivity implements View.OnClickListener {
    @InjectView(R.id.listView)
    private ListView mListView;
    @InjectView(R.id.tv_tag)
    private View mTvTag;
    private MyTagAdapter mMyTagAdapter;
    /**
     * Set once any tag is added or deleted and never cleared, so finish reports RESULT_OK even if
     * later actions fail.
     */
    private boolean change = false;

    @InjectInit
    protected void init() {
        setTitle("个人标签");
        mTvTag.setOnClickListener(this);
        // The adapter gets this activity as its click listener, so row clicks reach onClick.
        mMyTagAdapter = new MyTagAdapter(this, this);
        mListView.setAdapter(mMyTagAdapter);
        loadData();
    }

    private void loadData() {
        NetApi.UserTag.forUserTagList(new ResponseListener<ResponseList<TagVO>>() {

            @Override
            public void onResponse(ResponseList<TagVO> response) {
                if (response.isSuccess()) {
                    mMyTagAdapter.setData(response.getList());
                }
            }
        });
    }

    private void deleteTag(int pos) {
        TagVO tagVO = mMyTagAdapter.getItem(pos);
        // A null item sends no request.
        if (tagVO != null) {
            showProgress(R.string.loading);
            NetApi.UserTag.forDelete(String.valueOf(tagVO.id), new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    showToast(response.getMsg());
                    if (response.isSuccess()) {
                        // After a delete the list is reloaded from the server rather than edited
                        // locally.
                        loadData();
                        change = true;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tag:
                Intent intent = new Intent(this, TagsActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                // Views without an Integer stored under that key are ignored.
                final Integer pos = (Integer) v.getTag(R.id.tag_position);
                if (pos != null) {
                    showConfirm("删除标签", "是否确定删除此标签？", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button deletes, while any button dismisses the
                            // dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteTag(pos);
                            }
                        }
                    });
                }
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads the list, because the request code is not checked.
        if (RESULT_OK == resultCode) {
            loadData();
            change = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (change) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
