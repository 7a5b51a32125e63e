/*
 * Edits a service listing built from the MissionVo passed as the "mission" extra. init fills the
 * price, description, address and certificate rows from vo.skillBean, then load starts four
 * requests: content options, the user's certificates, price units and service times. Each callback
 * counts down a latch of four. A background thread waits on it and then hides the progress. The
 * callbacks pre-check grid items and the unit label from the saved skill. send validates the form
 * step by step and submits everything through NetApi.Mission.saveMission. Certificate choices come
 * back through change, and auth pictures come back through onActivityResult.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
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
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.CustomItemDialog;
import com.zallevan.school.widget.SkillCertificateListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@InjectLayer(parent = R.id.content, value = R.layout.activity_category_skill)
public class EditSkillActivity extends ExtraActivity implements SkillCertificateListDialog.OnChangeDialogListener, AdapterView.OnItemClickListener {
    /**
     * Request code for CertificateAuthActivity; onActivityResult acts only on results carrying it.
     */
    private static final int AUTH = 1;

    @InjectView
    private TextView unit;
    @InjectView
    private Button send;
    @InjectView
    private EditText address;
    private MissionVo vo;
    @InjectView
    private GridView date_grid;
    @InjectView
    private GridView content_grid;
    @InjectView
    private RadioButton come;
    @InjectView
    private RadioButton go;
    @InjectView
    private RadioGroup radio;
    @InjectView
    private TableLayout table;
    @InjectView
    private TableLayout certificate_layout;
    @InjectView
    private EditText number;
    @InjectView
    private EditText introduction;

    /**
     * Integer price kept in step with the number field; the add and sub buttons change it, and
     * onTextChanged resets it from typed text.
     */
    private int num = 0;

    private ReleaseCategoryContentAdapter dateAdapter;
    private ReleaseCategoryContentAdapter contentAdapter;
    /**
     * Certificates picked in the dialog, which send turns into skillAuthDicts; it is filled only
     * by change, not by the rows init draws.
     */
    private List<CertificateVO> selected;
    /**
     * Null until the certificate request succeeds; change reads dialog positions as indexes into
     * it.
     */
    private List<CertificateVO> certificateList;
    private SkillCertificateListDialog skillCertificateListDialog;
    private List<Dict> price_unit;
    /**
     * Unit names for the picker dialog; stays null until a non-empty PRICE_UNIT list arrives,
     * which the skill_price click checks.
     */
    private String[] units;
    private LayoutInflater mInflater;
    /**
     * The count of four matches the four requests in load, and each callback counts down once
     * whatever its outcome.
     */
    private CountDownLatch threadSignal;
    /**
     * Stays -1 until a non-empty PRICE_UNIT list arrives. It then indexes both units and price_unit,
     * which are filled in the same order.
     */
    private int unitIndex = -1;
    private CertificateVO authCertificate;

    @InjectBefore
    private void before() {
        mInflater = LayoutInflater.from(this);
        selected = new ArrayList<>();
        // One count for each request started in load.
        threadSignal = new CountDownLatch(4);
        vo = (MissionVo) getIntent().getSerializableExtra("mission");
        if (vo == null) {
            showToast("未知错误");
            // Without a mission there is nothing to edit, so the screen closes.
            finish();
        }
    }

    @InjectInit
    private void init() {
        setTitle("发布服务");
        dateAdapter = new ReleaseCategoryContentAdapter(this);
        contentAdapter = new ReleaseCategoryContentAdapter(this);
        date_grid.setAdapter(dateAdapter);
        content_grid.setAdapter(contentAdapter);
        date_grid.setOnItemClickListener(this);

        // The cast drops any fraction, so a price of 12.5 gives num 12.
        num = (int) vo.skillBean.price;
        number.setText(vo.skillBean.getPrice());
        // Puts the cursor after the prefilled price.
        number.setSelection(number.getText().length());
        introduction.setText(vo.skillBean.serviceDesc);

        // A saved address means the "come" option, so the field is shown and that button is
        // checked.
        if (!TextUtil.isBlank(vo.skillBean.address)) {
            address.setVisibility(View.VISIBLE);
            address.setText(vo.skillBean.address);
            come.setChecked(true);
        }

        // skillAuthDicts is a comma list of certificate ids. Each id draws the first skillList
        // entry with the same certificateId. A blank id ends the whole loop, so "3,,5" draws only
        // certificate 3.
        if (vo.skillBean.skillList != null && !TextUtil.isBlank(vo.skillBean.skillAuthDicts)) {
            String[] skills = vo.skillBean.skillAuthDicts.split(",");
            for (String id : skills) {
                if (TextUtil.isBlank(id)) {
                    break;
                }
                for (int i = 0; i < vo.skillBean.skillList.size(); i++) {
                    CertificateVO certificate = vo.skillBean.skillList.get(i);
                    if (certificate.certificateId.equals(Long.valueOf(id))) {
                        addSkillsItem(certificate);
                        break;
                    }
                }
            }
        }
        send.setText("保存修改");
        load();
    }

    /**
     * 加载
     */
    private void load() {
        showProgress(R.string.loading);
        // Content options for this mission code. Only the first option whose id equals
        // serviceContentDicts is checked.
        NetApi.System.forDictListByPID(vo.missionCode, new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    List<Dict> contents = responseList.getList();
                    if (contents != null && contents.size() != 0) {
                        contentAdapter.setData(contents);
                        for (int i = 0; i < contents.size(); i++) {
                            if (contents.get(i).id == vo.skillBean.serviceContentDicts) {
                                content_grid.setItemChecked(i, true);
                                break;
                            }
                        }
                    }
                }
                // Counted down outside the success check, so a failed request still releases the
                // latch.
                threadSignal.countDown();
            }
        });
        NetApi.User.forUserCertificateList(new ResponseListener<ResponseList<CertificateVO>>() {
            @Override
            public void onResponse(ResponseList<CertificateVO> responseList) {
                if (responseList.isSuccess()) {
                    // On failure the list stays null, and the certificate_add click then shows a
                    // toast instead of the dialog.
                    certificateList = responseList.getList();
                }
                threadSignal.countDown();
            }
        });
        forDictListByCODE("PRICE_UNIT");
        forDictListByCODE("SERVICE_TIME");
        // await blocks, so it runs off the UI thread. hideProgress is posted back with
        // runOnUiThread because it touches views.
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
     * 查询系统数据字典，用于查询系统数据
     */
    private void forDictListByCODE(final String code) {
        // The "02" argument is the same value send passes to saveMission.
        NetApi.System.forDictListByCODE(code, "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    switch (code) {
                        case "SERVICE_TIME":
                            List<Dict> data = responseList.getList();
                            if (data != null && data.size() > 0) {
                                // Appends a "select all" entry with id 0 as the last item.
                                // onItemClick and send both treat the last position as this entry.
                                // It is added only to a non-empty list.
                                data.add(new Dict(0, "全选"));
                            }
                            if (!TextUtil.isBlank(vo.skillBean.serviceTimeDicts) && data != null) {
                                // Each saved id in the comma list checks every row with that id;
                                // Integer.parseInt throws on a segment that is not a number.
                                String[] timeDicts = vo.skillBean.serviceTimeDicts.split(",");
                                for (int i = 0; i < data.size(); i++) {
                                    for (String timeDict : timeDicts) {
                                        if (data.get(i).id == Integer.parseInt(timeDict)) {
                                            date_grid.setItemChecked(i, true);
                                        }
                                    }
                                }
                                // Exactly seven saved ids also check the select-all entry, e.g.
                                // "1,2,3,4,5,6,7", whichever ids they are.
                                if (timeDicts.length == 7) {
                                    date_grid.setItemChecked(data.size() - 1, true);
                                }
                            }
                            dateAdapter.setData(data);
                            break;
                        case "PRICE_UNIT":
                            // Replaced on every successful PRICE_UNIT response, even by a null or
                            // empty list.
                            price_unit = responseList.getList();
                            if (price_unit != null && price_unit.size() > 0) {
                                // The selection starts at the first unit, or at the skill's saved unit.
                                unitIndex = 0;
                                units = new String[price_unit.size()];
                                for (int i = 0; i < price_unit.size(); i++) {
                                    units[i] = price_unit.get(i).name;
                                    // If no id matches, unitIndex stays 0 but the unit label is
                                    // left as it was.
                                    if (price_unit.get(i).id == vo.skillBean.priceDictId) {
                                        unitIndex = i;
                                        unit.setText(price_unit.get(i).name);
                                    }
                                }
                            }
                            break;
                    }
                }
                threadSignal.countDown();
            }
        });
    }

    /**
     * The auth click stores the row's certificate so onActivityResult can write the returned
     * picture back to it, whichever list it came from.
     */
    private void addSkillsItem(final CertificateVO certificateVO) {
        // Inflated against certificate_layout for its layout params but not attached; addView
        // attaches it once the row is filled.
        View tableRow = mInflater.inflate(R.layout.table_item_category_skill, certificate_layout, false);
        TextView job = (TextView) tableRow.findViewById(R.id.job);
        TextView authentication_text = (TextView) tableRow.findViewById(R.id.authentication_text);
        final View authentication_img = tableRow.findViewById(R.id.authentication_img);

        job.setText(certificateVO.certificateName);
        // Only unauthenticated rows get a click handler; authenticated rows show the selected
        // state and the badge image instead.
        if (!certificateVO.isAuth) {
            authentication_text.setText("认证");
            authentication_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authCertificate = certificateVO;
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
        // Each failed check below shows a toast and stops before any request is made.
        HashMap<String, String> params = new HashMap<>();
        if (TextUtil.isBlank(number)) {
            showToast("价格不能为空");
        } else {
            // onTextChanged caps the text at nine characters, so the largest value, 999999999,
            // fits in an int.
            num = Integer.parseInt(number.getText().toString());
            if (num == 0) {
                showToast("价格不能为0");
            } else if (unitIndex == -1) {
                showToast("请选择价格单位");
            } else {
                // The raw field text is sent, not num.
                params.put("price", String.valueOf(number.getText()));//服务价格
                params.put("priceDictId", String.valueOf(price_unit.get(unitIndex).id));//服务价格单位
                // An address is sent only for the R.id.come choice. address01 always carries a fixed
                // label.
                if (radio.getCheckedRadioButtonId() == R.id.come) {
                    params.put("address", address.getText().toString()); //服务地址
                    params.put("address01", "到我这里来");
                } else {
                    params.put("address01", "我到你那去");
                }
                // The sparse array can keep false entries for items unchecked again, hence the get
                // check. The last position is skipped because it is the select-all entry; with
                // eight items, only positions 0 to 6 contribute ids.
                SparseBooleanArray checkItem = date_grid.getCheckedItemPositions();
                ArrayList<Integer> ids = new ArrayList<>();
                boolean flag = false;
                for (int i = 0; i < checkItem.size(); i++) {
                    int pos = checkItem.keyAt(i);
                    if (pos != dateAdapter.getCount() - 1 && checkItem.get(pos)) {
                        ids.add(dateAdapter.getItem(pos).id);
                        flag = true;
                    }
                }
                // flag is true only if at least one real time item is checked.
                if (flag) {
                    params.put("serviceTimeDicts", Handler_String.commaInt(ids.toArray(new Object[ids.size()])));//服务时间

                    // Only the first checked content position is sent.
                    SparseBooleanArray contentItems = content_grid.getCheckedItemPositions();
                    flag = false;
                    for (int i = 0; i < contentItems.size(); i++) {
                        int pos = contentItems.keyAt(i);
                        if (contentItems.get(pos)) {
                            params.put("serviceContentDicts", String.valueOf(contentAdapter.getItem(pos).id));//服务内容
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

                    // With no picked certificates, skillAuthDicts is left out of the request.
                    if (selected.size() > 0) {
                        ArrayList<Long> skillIds = new ArrayList<>();
                        for (CertificateVO vo : selected) {
                            skillIds.add(vo.certificateId);
                        }
                        params.put("skillAuthDicts", Handler_String.commaInt(skillIds.toArray(new Object[skillIds.size()])));//选择的证件
                    }
                    // Coordinates come from the app-wide location and are sent only when it
                    // exists.
                    if (App.getInstance().getAMapLocation() != null) {
                        params.put("missionLocLat", String.valueOf(App.getInstance().getAMapLocation().getLatitude()));//地址纬度
                        params.put("missionLocLon", String.valueOf(App.getInstance().getAMapLocation().getLongitude()));//地址经度
                    }
                    // missionId ties the save to the listing being edited.
                    params.put("missionId", String.valueOf(vo.missionId));
                    showProgress(R.string.loading);
                    NetApi.Mission.saveMission(vo.missionCode, "02", params, new ResponseListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            // The message is shown on both outcomes; the screen closes only on
                            // success.
                            showToast(response.getMsg());
                            hideProgress();
                            if (response.isSuccess()) {
                                finish();
                            }
                        }
                    });
                } else {
                    showToast("请选择服务时间");
                }
            }
        }


    }

    /**
     * False means the next text change comes from this class's own setText, so onTextChanged must
     * skip it once.
     */
    private boolean manual = true;

    /**
     * 文本变化事件
     */
    @InjectMethod(
            @InjectListener(
                    ids = {R.id.number},
                    listeners = {OnTextChanged.class}))
    private void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!manual) {
            manual = true;
        } else {
            // Longer than nine characters clamps to 999999999. The setText re-enters this method
            // with manual still true and length nine, so it goes through the normalising branch
            // below.
            if (s.length() > 9) {
                num = 999999999;
                number.setText(String.valueOf(num));
            } else if (s.length() == 0) {
                // An empty field sets num to 0 and leaves the text empty.
                num = 0;
            } else {
                // Set before setText so the re-entrant call only resets the flag and does not
                // rewrite the text again.
                manual = false;
                num = Integer.parseInt(NumberUtil.subZeroAndDot(s.toString()));
                number.setText(String.valueOf(num));
            }
            // Rewriting the text moves the cursor, so it is put back at the end.
            number.setSelection(number.getText().length());
        }
    }

    @InjectMethod(
            @InjectListener(
                    ids = {R.id.radio},
                    listeners = {OnRadioChecked.class}))
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        // The address field shows for every choice except "go".
        address.setVisibility(checkedId == R.id.go ? View.GONE : View.VISIBLE);
    }

    @InjectMethod(
            @InjectListener(
                    ids = {R.id.sub, R.id.add, R.id.certificate_add, R.id.skill_price, R.id.send},
                    listeners = {OnClick.class}))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.sub:
                // Decrementing stops at 0, so num never goes negative.
                if (num != 0) {
                    num--;
                    number.setText(String.valueOf(num));
                }
                break;
            case R.id.add:
                // There is no cap here; a 10-digit result such as 1000000000 is clamped back by
                // onTextChanged once setText fires it.
                num++;
                number.setText(String.valueOf(num));
                break;
            case R.id.certificate_add:
                if (certificateList == null || certificateList.size() == 0) {
                    showToast("无证书可添加，请先到我的简历中添加技能证书", Toast.LENGTH_LONG);
                } else {
                    // The first click builds the dialog with newInstance; later clicks call show()
                    // on that same instance.
                    if (skillCertificateListDialog == null) {
                        skillCertificateListDialog = SkillCertificateListDialog.newInstance(this, certificateList, this);
                    } else {
                        skillCertificateListDialog.show();
                    }
                }
                break;
            case R.id.skill_price:
                if (units == null) {
                    showToast("暂无数据");
                    break;
                }
                // The picker opens on the current unitIndex; picking a row updates both the index
                // and the label.
                CustomItemDialog.newInstance(this, units, unitIndex, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        unitIndex = position;
                        unit.setText(price_unit.get(unitIndex).name);
                    }
                });
                break;
            case R.id.send:
                send();
                break;
        }
    }

    @Override
    public void change(SparseBooleanArray checkItem) {
        // Rows and selected are rebuilt from scratch, so earlier rows, including those drawn by
        // init, are dropped and not duplicated.
        certificate_layout.removeAllViews();
        selected.clear();
        for (int i = 0; i < checkItem.size(); i++) {
            int pos = checkItem.keyAt(i);
            if (checkItem.get(pos)) {
                CertificateVO certificate = certificateList.get(pos);
                selected.add(certificate);
                addSkillsItem(certificate);
            }
        }
    }

    /**
     * 最后一项为全选，选中时同步勾选其余各项，否则取消全选
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked state read here is the one this click has already toggled, so it is copied
        // to every real item.
        if (position == dateAdapter.getCount() - 1) {
            SparseBooleanArray checkItem = date_grid.getCheckedItemPositions();
            boolean selected = checkItem.get(position);
            for (int i = 0; i < dateAdapter.getCount() - 1; i++) {
                date_grid.setItemChecked(i, selected);
            }
        } else {
            // Touching any other item clears select-all, even if that click checks the last
            // remaining item.
            date_grid.setItemChecked(dateAdapter.getCount() - 1, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTH && resultCode == RESULT_OK) {
            String url = data.getStringExtra("url");
            if (!TextUtil.isBlank(url)) {
                // Only a non-blank url replaces the stored picture of the certificate whose row was
                // tapped.
                authCertificate.certificatePicture = url;
            }
        }
        // super runs for every request code, including AUTH.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
