/*
 * Collects a service demand through a form and posts it to the server. Loading starts six network
 * requests: service-content options for the parent id go into the grid, and five dictionary lists
 * feed the single-choice pickers. The progress indicator stays up until a latch counts all six
 * replies. Picker choices are kept as indices into those lists, with -1 meaning nothing is chosen.
 * The two date pickers share one callback that keeps the range ordered. send() checks each field
 * in turn and stops at the first missing one, then saves the mission.
 */
package com.zallevan.school.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Time;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ReleaseCategoryContentAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.utils.DateCompareUtil;
import com.zallevan.school.vo.Dict;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@InjectLayer(value = R.layout.activity_category_demand, parent = R.id.content)
public class CategoryDemandActivity extends ExtraActivity implements DatePickerDialog.OnDateSetListener {

    @InjectView
    private TextView begin;
    @InjectView
    private TextView end;
    @InjectView
    private TextView to;
    @InjectView
    private EditText edit_address;
    @InjectView
    private GridView gridView;
    @InjectView
    private TextView address;
    /**
     * Index into address_type, or -1 while unset. The other *Index fields follow the same rule for
     * their own lists. send() refuses to proceed while any of them is -1.
     */
    private int addressIndex = -1;
    @InjectView
    private TextView sex;
    private int sexIndex = -1;
    @InjectView
    private TextView age;
    private int ageIndex = -1;
    @InjectView
    private TextView valid;
    private int validIndex = -1;
    @InjectView
    private TextView rate;
    private int rateIndex = -1;
    @InjectView
    private EditText level;
    @InjectView
    private EditText requirements;
    @InjectView
    private CheckBox isPushSkill;

    /**
     * Each list stays null until its dictionary reply succeeds. Until then, opening its picker
     * only shows the no-data toast.
     */
    private List<Dict> address_type;
    private List<Dict> xb_code;
    private List<Dict> age_range_code;
    private List<Dict> service_valid_code;
    private List<Dict> service_rate_code;
    private ReleaseCategoryContentAdapter adapter;
    /**
     * Both pickers report to onDateSet on this activity. That method tells them apart by comparing
     * the DatePicker instance it receives.
     */
    private DatePickerDialog beginDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private Handler_Time beginDate;
    private Handler_Time endDate;
    private int pid;
    private long userId;
    private int skillId;
    /**
     * The latch starts at six: one count for the content request in load() plus one for each of
     * the five forDictListByCODE calls.
     */
    private CountDownLatch threadSignal;

    /**
     * Reads the launch extras, using -1 as the "absent" marker for each one. It builds both
     * pickers at today's date. Handler_Time months are 1-based and DatePickerDialog months are
     * 0-based, so a March date is passed as month 2.
     */
    @InjectBefore
    private void before() {
        Intent intent = getIntent();
        pid = intent.getIntExtra("pid", -1);
        userId = intent.getLongExtra("userId", -1);
        skillId = intent.getIntExtra("skillId", -1);
        Handler_Time time = Handler_Time.getInstance();
        beginDatePickerDialog = new DatePickerDialog(this, this, time.getYear(), time.getMonth() - 1, time.getDay());
        endDatePickerDialog = new DatePickerDialog(this, this, time.getYear(), time.getMonth() - 1, time.getDay());
        threadSignal = new CountDownLatch(6);
    }

    @InjectInit
    private void init() {
        setTitle("发布需求");
        // Without a parent id there is nothing to load, so the screen closes at once.
        if(pid == -1) {
            showToast("未知错误");
            finish();
        } else {
            adapter = new ReleaseCategoryContentAdapter(this);
            gridView.setAdapter(adapter);
            // If a user id was passed, the push box starts unchecked, and send() then posts that
            // id as isPushSkill. For example, checked gives "true", unchecked with userId 42 gives
            // "42", and unchecked with no user id gives "false".
            if(userId != -1) {
                isPushSkill.setChecked(false);
            }
            load();
        }
    }

    /**
     * Starts all six requests without waiting for any of them. The latch then decides when loading
     * is finished.
     */
    private void load() {
        showProgress(R.string.loading);
        NetApi.System.forDictListByPID(pid, new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    List<Dict> contents = responseList.getList();
                    if(contents != null && contents.size() != 0) {
                        adapter.setData(contents);
                        // Marks every grid entry whose id equals skillId, so a skill passed in
                        // from the caller appears already selected.
                        if(skillId != -1) {
                            for (int i = 0; i < contents.size(); i++) {
                                if(contents.get(i).id == skillId) {
                                    gridView.setItemChecked(i, true);
                                }
                            }
                        }
                    }
                }
                // This count happens on failure or an empty list as well, so a bad reply does not
                // leave the progress indicator up.
                threadSignal.countDown();
            }
        });
        forDictListByCODE("DEMANG_SERVICE_ADDRESS_TYPE");
        forDictListByCODE("XB_CODE");
        forDictListByCODE("AGE_RANGE_CODE");
        forDictListByCODE("SERVICE_VALIDE_CODE");
        forDictListByCODE("SERVICE_RATE_CODE");
        // A background thread blocks on the latch so the UI thread is never held. Hiding the
        // progress must go back through runOnUiThread because it touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    threadSignal.await();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches one dictionary list by code, stores it in the field that matches that code, and
     * preselects a default. It always counts the latch down, whatever the reply.
     */
    private void forDictListByCODE(final String code) {
        NetApi.System.forDictListByCODE(code, "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    // The code strings here must match the ones load() passes, character for
                    // character. An unmatched code stores nothing, but it still counts down.
                    switch (code) {
                        case "DEMANG_SERVICE_ADDRESS_TYPE":
                            address_type = responseList.getList();
                            // The address default is the first entry whose name contains 我到你那, a
                            // substring match. If there is no match, addressIndex stays -1 and the
                            // user must choose one.
                            for (int i = 0; i < address_type.size(); i++) {
                                if(address_type.get(i).name.contains("我到你那")) {
                                    addressIndex = i;
                                    address.setText(address_type.get(i).name);
                                    break;
                                }
                            }
                            break;
                        case "XB_CODE":
                            xb_code = responseList.getList();
                            // Sex and age use an exact match on 不限. Without such an entry their
                            // index stays -1, and send() will block until the user picks.
                            for (int i = 0; i < xb_code.size(); i++) {
                                if(xb_code.get(i).name.equals("不限")) {
                                    sexIndex = i;
                                    sex.setText(xb_code.get(i).name);
                                    break;
                                }
                            }
                            break;
                        case "AGE_RANGE_CODE":
                            age_range_code = responseList.getList();
                            for (int i = 0; i < age_range_code.size(); i++) {
                                if(age_range_code.get(i).name.equals("不限")) {
                                    ageIndex = i;
                                    age.setText(age_range_code.get(i).name);
                                    break;
                                }
                            }
                            break;
                        case "SERVICE_VALIDE_CODE":
                            service_valid_code = responseList.getList();
                            // Validity and rate have no named default and start at the first entry
                            // of a non-empty list. An empty one leaves the index at -1.
                            if(service_valid_code.size() > 0) {
                                validIndex = 0;
                                valid.setText(service_valid_code.get(0).name);
                            }
                            break;
                        case "SERVICE_RATE_CODE":
                            service_rate_code = responseList.getList();
                            if(service_rate_code.size() > 0) {
                                rateIndex = 0;
                                rate.setText(service_rate_code.get(0).name);
                            }
                            break;
                    }
                }
                threadSignal.countDown();
            }
        });
    }

    /**
     * Builds the request parameters in a fixed order. Each check shows a toast and returns at the
     * first gap, so only one problem is reported per tap.
     */
    private void send() {
        HashMap<String, String> params = new HashMap<>();
        //时间
        if(beginDate == null || endDate == null) {
            showToast("请选择服务时间");
            return;
        }
        if(DateCompareUtil.before(endDate, beginDate)) {
            showToast("时间范围错误");
            return;
        }
        // One Handler_Time is reused: it is set to the start, formatted, then moved to the end and
        // formatted again.
        Handler_Time time = Handler_Time.getInstance(beginDate.getTimeInMillis());
        params.put("startTime", time.getYYYYMMDD());
        time.set(endDate.getTimeInMillis());
        params.put("endTime", time.getYYYYMMDD());
        //服务地址
        if(addressIndex == -1) {
            showToast("请选择服务地点");
            return;
        } else {
            // The free-text field is visible only when the chosen address entry is named 到我这里来. In
            // that case the typed text is sent along with a fixed address01 label.
            if(edit_address.getVisibility() == View.VISIBLE) {
                if(TextUtil.isBlank(edit_address)) {
                    showToast("请填写服务地点");
                    return;
                }
                params.put("address", edit_address.getText().toString());
                params.put("address01", "到我这里来");
            } else {
                // Index 1 is sent with a fixed label. Any other index sends the entry's own name.
                if(addressIndex == 1) {
                    params.put("address01", "我到你那去");
                } else {
                    params.put("address01", address_type.get(addressIndex).name);
                }
            }
        }
        //性别
        if(sexIndex == -1) {
            showToast("请选择性别要求");
            return;
        }
        params.put("sexDictId", String.valueOf(xb_code.get(sexIndex).id));
        //年龄要求
        if(ageIndex == -1) {
            showToast("请选择年龄要求");
            return;
        }
        params.put("ageDictId", String.valueOf(age_range_code.get(ageIndex).id));
        //有效期限
        if(validIndex == -1) {
            showToast("请选择有效期限");
            return;
        }
        params.put("valideDictId", String.valueOf(service_valid_code.get(validIndex).id));
        //服务频率
        if(rateIndex == -1) {
            showToast("请选择服务频率");
            return;
        }
        params.put("rateDictId", String.valueOf(service_rate_code.get(rateIndex).id));
        //服务内容
        SparseBooleanArray checkItem = gridView.getCheckedItemPositions();
        boolean flag = false;
        for (int i = 0; i < checkItem.size(); i++) {
            int pos = checkItem.keyAt(i);
            if(checkItem.get(pos)) {
                params.put("serviceContentDicts", String.valueOf(adapter.getItem(pos).id));
                flag = true;
                break;
            }
        }
        if(!flag) {
            showToast("请选择服务内容");
            return;
        }
        //服务等级
        params.put("targets", level.getText().toString());
        //其它要求
        params.put("otherDesc", requirements.getText().toString());
        //是否推送
        params.put("isPushSkill", String.valueOf(isPushSkill.isChecked() ? true : (userId == -1 ? false : userId)));
        //经纬度
        if(App.getInstance().getAMapLocation() != null) {
            params.put("missionLocLat", String.valueOf(App.getInstance().getAMapLocation().getLatitude()));
            params.put("missionLocLon", String.valueOf(App.getInstance().getAMapLocation().getLongitude()));
        }

        showProgress(R.string.loading);
        // The progress shown just above is hidden in the reply, whatever the outcome. On success,
        // BWActivityManager's finishOthersActivity is called with MainActivity.class.
        NetApi.Mission.saveMission(pid, "01", params, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                showToast(response.getMsg());
                hideProgress();
                if(response.isSuccess()) {
                    BWActivityManager.getInstance().finishOthersActivity(MainActivity.class);
                }
            }
        });
    }

    /**
     * The injector routes taps on all nine ids into click(). The date id opens the same start
     * picker as begin.
     */
    @InjectMethod(
            value = {
                    @InjectListener(
                            ids = {R.id.begin, R.id.end, R.id.date, R.id.address_layout,
                                    R.id.sex_layout, R.id.age_layout, R.id.valid_layout, R.id.rate_layout, R.id.send},
                            listeners = OnClick.class
                    )
            }
    )
    private void click(View view) {
        switch (view.getId()) {
            case R.id.begin:
            case R.id.date:
                beginDatePickerDialog.show();
                break;
            case R.id.end:
                // If no end date is chosen yet, tapping end opens the start picker first.
                // onDateSet then opens the end picker itself, so the two are always picked in that
                // order.
                if(TextUtil.isBlank(end)) {
                    beginDatePickerDialog.show();
                } else {
                    endDatePickerDialog.show();
                }
                break;
            case R.id.address_layout:
                // Choosing the entry named 到我这里来 shows the address field, and any other entry
                // hides it. send() reads that visibility to decide which address keys to post.
                showItemDialog(address_type, addressIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String name = address_type.get(position).name;
                        edit_address.setVisibility(name.equals("到我这里来") ? View.VISIBLE : View.GONE);
                        addressIndex = position;
                        address.setText(name);
                    }
                });
                break;
            case R.id.sex_layout:
                showItemDialog(xb_code, sexIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sexIndex = position;
                        sex.setText(xb_code.get(position).name);
                    }
                });
                break;
            case R.id.age_layout:
                showItemDialog(age_range_code, ageIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ageIndex = position;
                        age.setText(age_range_code.get(position).name);
                    }
                });
                break;
            case R.id.valid_layout:
                showItemDialog(service_valid_code, validIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        validIndex = position;
                        valid.setText(service_valid_code.get(position).name);
                    }
                });
                break;
            case R.id.rate_layout:
                showItemDialog(service_rate_code, rateIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        rateIndex = position;
                        rate.setText(service_rate_code.get(position).name);
                    }
                });
                break;
            case R.id.send:
                send();
                break;
        }
    }

    /**
     * Converts the picker's 0-based month to Handler_Time's 1-based one. For example, day 5 of
     * month 0 becomes 1/5.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Handler_Time time = Handler_Time.getInstance(year, month + 1, day);
        // The start date may not fall before the current time. If it does, the start picker and
        // the label are reset to today. Choosing a start while end is still blank opens the end
        // picker next.
        if(beginDatePickerDialog.getDatePicker() == view) {
            beginDate = time;
            if(DateCompareUtil.before(beginDate, Handler_Time.getInstance())) {
                showToast("时间选择错误");
                time = Handler_Time.getInstance();
                beginDatePickerDialog.updateDate(time.getYear(), time.getMonth() - 1, time.getDay());
                beginDate = time;
                begin.setText(time.getMonthStr() + "-" + time.getDayStr());
            } else {
                begin.setText(time.getMonthStr() + "-" + time.getDayStr());
            }
            to.setVisibility(View.VISIBLE);
            if(TextUtil.isBlank(end)) {
                endDatePickerDialog.show();
            }
        } else if(endDatePickerDialog.getDatePicker() == view) {
            endDate = time;
            // An end date before the start is replaced by the start date. After this, endDate
            // refers to the same Handler_Time object as beginDate.
            if(DateCompareUtil.before(endDate, beginDate)) {
                showToast("时间选择错误");
                time.set(beginDate.getTimeInMillis());
                endDatePickerDialog.updateDate(time.getYear(), time.getMonth() - 1, time.getDay());
                endDate = beginDate;
                end.setText(beginDate.getMonthStr() + "-" + beginDate.getDayStr());
            } else {
                end.setText(time.getMonthStr() + "-" + time.getDayStr());
            }
        }
    }

    /**
     * Turns the dict names into a string array and forwards the current index, which is -1 when
     * nothing is chosen. If the list is null or empty because its request failed or has not
     * returned, only a toast is shown.
     */
    protected void showItemDialog(List<Dict> data, int position, AdapterView.OnItemClickListener listener) {
        if(data == null || data.size() == 0) {
            showToast("暂无数据");
        } else {
            String[] items = new String[data.size()];
            for(int i = 0; i < data.size(); i ++) {
                items[i] = data.get(i).name;
            }
            super.showItemDialog(this, items, position, listener);
        }
    }
}
