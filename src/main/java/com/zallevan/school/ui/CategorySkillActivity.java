/*
 * Builds the skill-service publishing form. It loads service contents, the user's certificates,
 * price units and service times through four requests, then checks the form and posts it through
 * NetApi.Mission.saveMission. The pid extra drives both the content dictionary request and the
 * final save. A CountDownLatch of four is created in before(), and each response listener counts
 * it down once, so a background thread hides the loading dialog after all four answers arrive.
 * Certificate choices come back from SkillCertificateListDialog through change(). Authentication
 * runs in CertificateAuthActivity, and its returned picture url is written into certificateList at
 * the position held in index.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnRadioChecked;
import com.android.pc.ioc.view.listener.OnTextChanged;
import com.android.pc.util.Handler_String;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.library.util.NumberUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ReleaseCategoryContentAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.CertificateVO;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.widget.CustomItemDialog;
import com.zallevan.school.widget.SkillCertificateListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 服务发布中的 【技能型服务】
 *
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_category_skill)
public class CategorySkillActivity extends ExtraActivity implements SkillCertificateListDialog.OnChangeDialogListener, AdapterView.OnItemClickListener {
    /**
     * Service content choices; send() passes on only one checked position from this grid.
     */
    @InjectView
    private GridView content_grid;
    /**
     * Price text; onTextChanged and the add and sub buttons keep it in step with num.
     */
    @InjectView
    private EditText number;
    @InjectView
    private TextView unit;
    /**
     * Service time choices; its last item is the select-all entry appended in forDictListByCODE.
     */
    @InjectView
    private GridView date_grid;

    @InjectView
    private TableLayout table;
    /**
     * Holds one inflated row per selected certificate; change() clears and rebuilds it.
     */
    @InjectView
    private TableLayout certificate_layout;
    /**
     * Switches between the come and go address options; onCheckedChanged hides the address field
     * for go.
     */
    @InjectView
    private RadioGroup radio;

    @InjectView
    private EditText address;
    @InjectView
    private EditText introduction;


    private ReleaseCategoryContentAdapter dateAdapter;
    private ReleaseCategoryContentAdapter contentAdapter;

    private SkillCertificateListDialog skillCertificateListDialog;
    private LayoutInflater mInflater;
    /**
     * Each of the four requests in load() counts this down once, whether it succeeds or fails.
     * Adding a request without raising the count would let the dialog close before all data has
     * arrived.
     */
    private CountDownLatch threadSignal;

    /**
     * Certificates checked in the dialog, in ascending position order; send() turns their
     * certificateId values into skillAuthDicts.
     */
    private List<CertificateVO> selected;
    /**
     * Stays null until the certificate request succeeds; the certificate_add click checks this
     * before opening the dialog.
     */
    private List<CertificateVO> certificateList;
    private List<Dict> price_unit;
    /**
     * Stays -1 when the caller passed no pid extra, and init() then finishes the screen.
     */
    private int pid;

    private int num = 0;
    /**
     * Stays -1 until a non-empty price unit list arrives, and send() refuses while it is -1. It
     * indexes both price_unit and units, which are filled in the same order.
     */
    private int unitIndex = -1;
    /**
     * Unit names for the picker dialog, at the same positions as price_unit.
     */
    private String[] units;
    /**
     * 是否手动输入
     */
    private boolean manual = true;

    @InjectBefore
    private void before() {
        // Reads pid and sizes the latch to four, one count per request fired by load().
        pid = getIntent().getIntExtra("pid", -1);
        mInflater = LayoutInflater.from(this);
        selected = new ArrayList<>();
        threadSignal = new CountDownLatch(4);
    }

    @InjectInit
    private void init() {
        setTitle("发布服务");
        // Nothing is loaded without a pid; the screen shows an error and closes.
        if (pid == -1) {
            showToast("未知错误");
            finish();
        } else {
            dateAdapter = new ReleaseCategoryContentAdapter(this);
            contentAdapter = new ReleaseCategoryContentAdapter(this);
            date_grid.setAdapter(dateAdapter);
            content_grid.setAdapter(contentAdapter);
            // Only the time grid needs a click listener, for its select-all entry.
            date_grid.setOnItemClickListener(this);

            // Starts the price at 0 and puts the cursor after it.
            number.setText("0");
            number.setSelection(number.getText().length());
            load();
        }
    }

    private void load() {
        showProgress(R.string.loading);

        // 服务内容
        NetApi.System.forDictListByPID(pid, new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    List<Dict> contents = responseList.getList();
                    if (contents != null && contents.size() != 0) {
                        contentAdapter.setData(contents);
                    }
                }
                // Counted even on failure, so a failed request still lets the progress dialog
                // close.
                threadSignal.countDown();
            }
        });
        // 资质证书
        NetApi.User.forUserCertificateList(new ResponseListener<ResponseList<CertificateVO>>() {
            @Override
            public void onResponse(ResponseList<CertificateVO> certificateVOResponseList) {
                if (certificateVOResponseList.isSuccess()) {
                    certificateList = certificateVOResponseList.getList();
                }
                threadSignal.countDown();
            }
        });
        // 价格单位
        forDictListByCODE("PRICE_UNIT");
        // 服务时间 可多选
        forDictListByCODE("SERVICE_TIME");

        // The wait runs off the UI thread so await() cannot block it; hideProgress is posted back
        // to the UI thread.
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

    private void forDictListByCODE(final String code) {
        NetApi.System.forDictListByCODE(code, "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    // The code string the caller passed decides which field the list fills; any
                    // other code only counts the latch down.
                    switch (code) {
                        case "PRICE_UNIT":// 计价单位
                            price_unit = responseList.getList();
                            if (price_unit != null && price_unit.size() > 0) {
                                // The first unit is preselected, so send() passes the unit check
                                // without opening the picker.
                                unitIndex = 0;
                                unit.setText(price_unit.get(0).name);
                                units = new String[price_unit.size()];

                                for (int i = 0; i < price_unit.size(); i++) {
                                    units[i] = price_unit.get(i).name;
                                }
                            }
                            break;
                        case "SERVICE_TIME":
                            List<Dict> data = responseList.getList();
                            if (data != null && data.size() > 0) {
                                // The select-all item must stay last: onItemClick and send() both
                                // treat position getCount() - 1 as that item.
                                data.add(new Dict(0, "全选"));
                            }
                            // setData also runs for a null or empty list, and then no select-all
                            // item is added.
                            dateAdapter.setData(data);
                            break;
                    }
                }
                threadSignal.countDown();
            }
        });
    }

    /**
     * 添加一个证书
     *
     * @param certificateVO CertificateVO
     * @param index         index
     */
    private void addSkillsItem(final CertificateVO certificateVO, final int index) {
        // Inflated with attachToRoot false and added explicitly at the end, so the row takes
        // certificate_layout's layout params.
        View tableRow = mInflater.inflate(R.layout.table_item_category_skill, certificate_layout, false);
        TextView job = (TextView) tableRow.findViewById(R.id.job);
        final TextView authentication_text = (TextView) tableRow.findViewById(R.id.authentication_text);
        View authentication_img = tableRow.findViewById(R.id.authentication_img);
        job.setText(certificateVO.certificateName);
        // An unauthenticated certificate gets a clickable 认证 label that opens the authentication
        // screen. An authenticated one shows a selected 已认证 label and the badge image, with no
        // listener.
        if (!certificateVO.isAuth) {
            authentication_text.setText("认证");
            authentication_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the certificate's position in certificateList, which onActivityResult
                    // reads to save the returned picture url.
                    CategorySkillActivity.this.index = index;
                    Intent intent = new Intent(getActivity(), CertificateAuthActivity.class);
                    intent.putExtra("vo", certificateVO);
                    startActivityForResult(intent, AUTH);
                }
            });
        } else {
            authentication_text.setText("已认证");
            authentication_text.setSelected(true);
            authentication_img.setVisibility(View.VISIBLE);
        }
        certificate_layout.addView(tableRow);
    }

    private void send() {
        HashMap<String, String> params = new HashMap<>();
        // Checks run in form order (price text, nonzero price, unit, service time, content,
        // introduction), and the first failure shows a toast and stops the send.
        if (TextUtil.isBlank(number)) {
            showToast("价格不能为空");
        } else {
            // num is re-read from the field, so it matches the typed text rather than an earlier
            // button count.
            num = Integer.parseInt(number.getText().toString());
            if (num == 0) {
                showToast("价格不能为0");
            } else if (unitIndex == -1) {
                showToast("请选择价格单位");
            } else {
                params.put("price", String.valueOf(number.getText()));
                params.put("priceDictId", String.valueOf(price_unit.get(unitIndex).id));
                // Only the "come" option sends the typed address; the other option sends the fixed
                // label alone.
                if (radio.getCheckedRadioButtonId() == R.id.come) {// 地址
                    params.put("address", address.getText().toString());
                    params.put("address01", "到我这里来");
                } else {
                    params.put("address01", "我到你那去");
                }
                // The checked-position map can hold false entries, so each entry's value is tested
                // as well as its key.
                SparseBooleanArray checkItem = date_grid.getCheckedItemPositions();
                ArrayList<Integer> ids = new ArrayList<>();
                boolean flag = false;
                for (int i = 0; i < checkItem.size(); i++) {
                    int pos = checkItem.keyAt(i);
                    // 跳过最后的“全选”项
                    if (pos != dateAdapter.getCount() - 1 && checkItem.get(pos)) {
                        ids.add(dateAdapter.getItem(pos).id);
                        flag = true;
                    }
                }
                if (!flag) {
                    showToast("请选择服务时间");
                    return;
                }
                // The chosen time ids go out as one comma-joined string.
                params.put("serviceTimeDicts", Handler_String.commaInt(ids.toArray(new Object[ids.size()])));

                // Only one serviceContentDicts id is sent: the loop stops at the first true entry
                // in key order.
                checkItem = content_grid.getCheckedItemPositions();

                flag = false;
                for (int i = 0; i < checkItem.size(); i++) {
                    int pos = checkItem.keyAt(i);
                    if (checkItem.get(pos)) {
                        params.put("serviceContentDicts", String.valueOf(contentAdapter.getItem(pos).id));
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    showToast("请选择服务内容");
                    return;
                }

                if (TextUtil.isBlank(introduction)) {
                    showToast("请填写服务简介");
                    return;
                }

                params.put("serviceDesc", introduction.getText().toString());

                // skillAuthDicts is left out when no certificate was chosen.
                if (selected.size() > 0) {
                    ArrayList<Long> skillIds = new ArrayList<>();
                    for (CertificateVO vo : selected) {
                        skillIds.add(vo.certificateId);
                    }
                    params.put("skillAuthDicts", Handler_String.commaInt(skillIds.toArray(new Object[skillIds.size()])));
                }

                // Location is optional; both coordinates are sent only when the app holds a
                // location.
                if (App.getInstance().getAMapLocation() != null) {
                    params.put("missionLocLat", String.valueOf(App.getInstance().getAMapLocation().getLatitude()));
                    params.put("missionLocLon", String.valueOf(App.getInstance().getAMapLocation().getLongitude()));
                }

                showProgress(R.string.loading);

                NetApi.Mission.saveMission(pid, "02", params, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        showToast(response.getMsg());
                        hideProgress();
                        // On failure the form stays open with the server message shown, so the
                        // user can correct it and send again.
                        if (response.isSuccess()) {
                            BWActivityManager.getInstance().finishOthersActivity(MainActivity.class);
                        }
                    }
                });
            }
        }
    }

    @InjectMethod(@InjectListener(ids = R.id.number, listeners = OnTextChanged.class))
    private void onTextChanged(CharSequence s, int start, int before, int count) {
        // Swallows the callback caused by the setText in the last branch and re-arms manual for
        // the next keystroke.
        if (!manual) {
            manual = true;
            return;
        }
        // Nine characters is the cap, because 999999999 stays below Integer.MAX_VALUE (2147483647)
        // and a ten-digit entry could overflow parseInt. The setText here fires this listener
        // again with nine characters, and that call goes through the last branch.
        if (s.length() > 9) {
            num = 999999999;
            number.setText(String.valueOf(num));
        } else if (s.length() == 0) {
            // An empty field counts as 0 and the text is not rewritten, so the user can clear the
            // field and type again.
            num = 0;
        } else {
            // manual goes false before setText so the re-entrant call returns early. For example,
            // if subZeroAndDot returns "007", parseInt gives 7 and the field shows "7".
            manual = false;
            num = Integer.parseInt(NumberUtil.subZeroAndDot(s.toString()));
            number.setText(String.valueOf(num));
        }
        // Keeps the cursor at the end after any rewrite.
        number.setSelection(number.getText().length());
    }

    @InjectMethod(@InjectListener(ids = R.id.radio, listeners = OnRadioChecked.class))
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        // send() reads the address field only when come is checked.
        address.setVisibility(checkedId == R.id.go ? View.GONE : View.VISIBLE);
    }

    @InjectMethod(@InjectListener(ids = {R.id.send, R.id.skill_price, R.id.add, R.id.sub, R.id.certificate_add}, listeners = OnClick.class))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.send:
                send();
                break;
            case R.id.skill_price:
                // units stays null until price units arrive with at least one entry.
                if (units == null) {
                    showToast("暂无数据");
                    break;
                }
                CustomItemDialog.newInstance(this, units, unitIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dialog positions match price_unit indices because units was filled in
                        // the same order.
                        unitIndex = position;
                        unit.setText(price_unit.get(position).name);
                    }
                });
                break;
            case R.id.sub:
                // The count stops at 0. The setText goes through onTextChanged, which keeps num
                // and the text in step.
                if (num != 0) {
                    num--;
                    number.setText(String.valueOf(num));
                }
                break;
            case R.id.add:
                num++;
                number.setText(String.valueOf(num));
                break;
            case R.id.certificate_add:
                if (certificateList == null || certificateList.size() == 0) {
                    showToast("无证书可添加，请先到我的简历中添加技能证书", Toast.LENGTH_LONG);
                    break;
                }
                // The dialog is built once, and later clicks call show() on the same instance.
                if (skillCertificateListDialog == null) {
                    skillCertificateListDialog = SkillCertificateListDialog.newInstance(this, certificateList, this);
                } else {
                    skillCertificateListDialog.show();
                }
                break;
        }
    }

    @Override
    public void change(SparseBooleanArray checkItem) {
        certificate_layout.removeAllViews();
        selected.clear();
        for (int i = 0; i < checkItem.size(); i++) {
            int pos = checkItem.keyAt(i);
            if (checkItem.get(pos)) {
                CertificateVO certificate = certificateList.get(pos);
                selected.add(certificate);
                addSkillsItem(certificate, pos);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the last position, the select-all item, copies its new checked state to every
        // other item. A click on any other item clears select-all, even when that click completes
        // the set.
        if (position == dateAdapter.getCount() - 1) {
            SparseBooleanArray checkItem = date_grid.getCheckedItemPositions();
            boolean selected = checkItem.get(position);
            for (int i = 0; i < dateAdapter.getCount() - 1; i++) {
                date_grid.setItemChecked(i, selected);
            }
        } else {
            date_grid.setItemChecked(dateAdapter.getCount() - 1, false);
        }
    }

    /**
     * Request code for the certificate authentication screen.
     */
    private static final int AUTH = 1;
    private int index;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from authentication updates the cached certificate, and a blank
        // url leaves its picture unchanged.
        if ((requestCode == AUTH) && (resultCode == RESULT_OK)) {
            String url = data.getStringExtra("url");
            if (!TextUtil.isBlank(url)) {
                certificateList.get(index).certificatePicture = url;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
