/*
 * Lets the user type one custom tag and submit it: the header's right-hand button checks the text
 * field, sends the text through the user tag save request, and on a successful response returns
 * RESULT_OK to the caller and closes.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectBefore;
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
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.Response;

/**
 * 添加自定义标签
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_edit_info_text)
public class MyTagsAddActivity extends ExtraActivity {
    //标签
    @InjectView
    private EditText edit_text;

    @InjectBefore
    private void before() {
    }

    /**
     * Runs after injection, so edit_text is already bound when its hint is set.
     */
    @InjectInit
    private void  init(){
        setTitle("添加自定义标签");
        setRight("确认");
        edit_text.setHint("添加个人标签");
    }

    @InjectMethod(@InjectListener(listeners = OnClick.class, ids = {R.id.header_right}))
    private void click(View v){
        switch (v.getId()){
            case R.id.header_right:
                // Blank input shows a toast and refocuses the field without sending any request.
                if (TextUtil.isBlank(edit_text)){
                    showToast("内容不能为空");
                    edit_text.requestFocus();
                    break;
                }
                save();
                break;
        }
    }
    private void save(){
        long userId =  App.getInstance().getLoginVO().userId;
        NetApi.User.forSaveUserTags(null, edit_text.getText().toString(), new ResponseListener<Response>(){
            @Override
            public void onResponse(Response response) {
                // Only a successful response closes the screen; any other response leaves it open
                // with the text still in place.
                if (response.isSuccess()){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
