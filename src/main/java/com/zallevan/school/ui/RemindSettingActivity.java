/*
 * Shows and saves the user's reminder switches. load fetches the config list, keeps it in data and
 * sets the sound and shock boxes from each entry's status. A user tap on a box sends "open" or
 * "close" with that entry's id through saveUserTipsConfig, and reverts the box if the server
 * refuses. If the list has not arrived yet, a tap triggers load again instead of saving.
 */
package com.zallevan.school.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnCompoundChecked;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;

import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_remind_setting)
public class RemindSettingActivity extends ExtraActivity {

    @InjectView
    private CheckBox sound, shock, comment, praise;

    /**
     * Server config entries. The field stays null until the first successful load and is used to
     * look up ids by name.
     */
    private List<Config> data;

    @InjectInit
    private void init() {
        setTitle("提醒设置");
        load();

        shock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This replaces the injected listener, so it hands the change on to it.
                RemindSettingActivity.this.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    private void load() {
        showProgress(R.string.loading);
        NetApi.User.forUserTipsConfigList(new ResponseListener<ResponseList<Config>>() {
            @Override
            public void onResponse(ResponseList<Config> response) {
                hideProgress();
                if (response.isSuccess()) {
                    data = response.getList();
                    if (data != null) {
                        for (Config config : data) {
                            // Entries are matched by exact name: "声音" drives sound and "震动" drives
                            // shock, and all others are ignored. These setChecked calls do not
                            // save anything, because the handler skips changes that are not
                            // presses.
                            switch (config.name) {
                                case "声音":
                                    sound.setChecked(config.status.equals("open"));
                                    break;
                                case "震动":
                                    shock.setChecked(config.status.equals("open"));
                                    break;
                            }
                        }
                    }
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    @InjectMethod(@InjectListener(ids = {R.id.sound, R.id.comment, R.id.shock, R.id.praise}, listeners = OnCompoundChecked.class))
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out programmatic changes, such as those made by load or by the revert
        // below, so only user taps reach the server.
        if (!buttonView.isPressed()) return;
        if(data == null){
        	showToast("为获取到用户配置,请稍后重试");
        	load();
        }else{
	        final boolean checked = buttonView.isChecked();
	        String status;
	        if (isChecked) {
	            status = "open";
	        } else {
	            status = "close";
	        }
	        // id stays 0 unless the box is sound or shock and a matching entry exists, so the
	        // comment and praise boxes are sent with id 0.
	        int id = 0;
	        switch (buttonView.getId()) {
	            case R.id.sound:
	                for (Config config : data) {
	                    if (config.name.equals("声音")) {
	                        id = config.id;
	                        break;
	                    }
	                }
	                break;
	            case R.id.shock:
	                for (Config config : data) {
	                    if (config.name.equals("震动")) {
	                        id = config.id;
	                        break;
	                    }
	                }
	                break;
	        }
	        showProgress("保存中");
	        NetApi.User.saveUserTipsConfig(id, status, new ResponseListener<Response>() {
	
	            @Override
	            public void onResponse(Response response) {
	                hideProgress();
	                if (!response.isSuccess()) {
	                    // On failure the box is restored to its previous state. This setChecked is
	                    // not a press, so it does not trigger another save.
	                    buttonView.setChecked(!checked);
	                    showToast(response.getMsg());
	                }
	            }
	        });
        }
    }


    /**
     * Shape of one reminder entry from the server: id is used when saving, name is matched against
     * the labels, and status is "open" or "close".
     */
    public static class Config {
        public int id;
        public long userId;
        public String name;
        public String status;
    }

}
