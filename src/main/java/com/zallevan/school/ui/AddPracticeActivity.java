/*
 * Lets the user create or edit one practice entry (name, description, begin and end dates) and
 * sends it to the server. init reads an optional PracticeVO and a list position from the starting
 * intent, pre-fills the fields and sets up both date dialogs, and click opens a dialog or calls
 * save. onDateSet serves both dialogs, storing the picked dates in beginDate and endDate and
 * clamping them. save validates the form and posts it, and on success returns the saved entry with
 * the same position through setResult before finishing.
 */
package com.zallevan.school.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Time;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.vo.PracticeVO;

import java.util.Calendar;

@InjectLayer(parent = R.id.content, value = R.layout.activity_add_practice)
public class AddPracticeActivity extends ExtraActivity implements DatePickerDialog.OnDateSetListener {

    @InjectView private EditText work;
    @InjectView private EditText description;
    @InjectView private TextView begin;
    @InjectView private TextView end;

    private DatePickerDialog beginDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;

    /**
     * Both stay null until a date is picked or loaded from the edited entry, and save refuses to
     * post while either is null.
     */
    private Handler_Time beginDate;
    private Handler_Time endDate;

    /**
     * Stays null for a new entry and holds the edited entry's id otherwise; save passes it as the
     * first argument of the save request.
     */
    private Long practiceId = null;
    /**
     * List index of the edited entry, echoed back in the result; -1 when the intent carries none.
     */
    private int position;

    @InjectInit
    private void init() {
        setTitle("添加实践经历");
        position = getIntent().getIntExtra("position", -1);
        PracticeVO practiceVO = (PracticeVO) getIntent().getSerializableExtra("vo");
        if (practiceVO != null) {
            practiceId = practiceVO.practiceId;

            beginDate = Handler_Time.getInstance(practiceVO.practiceDateStart.getTime());
            // Handler_Time months count from 1 while DatePickerDialog counts from 0, hence the
            // minus one; onDateSet adds it back.
            beginDatePickerDialog = new DatePickerDialog(this, this, beginDate.getYear(), beginDate.getMonth() - 1, beginDate.getDay());

            endDate = Handler_Time.getInstance(practiceVO.practiceDateEnd.getTime());
            endDatePickerDialog = new DatePickerDialog(this, this, endDate.getYear(), endDate.getMonth() - 1, endDate.getDay());

            work.setText(practiceVO.practiceName);
            description.setText(practiceVO.practiceContent);
            // The labels show only year and month, although the full day is kept and saved.
            begin.setText(beginDate.getYearStr() + "-" + beginDate.getMonthStr());
            end.setText(endDate.getYearStr() + "-" + endDate.getMonthStr());
        } else {
            // For a new entry both dialogs open on today, but beginDate and endDate stay null
            // until the user picks, so an untouched form fails the date check in save.
            Handler_Time time = Handler_Time.getInstance();
            beginDatePickerDialog = new DatePickerDialog(this, this, time.getYear(), time.getMonth() - 1, time.getDay());
            endDatePickerDialog = new DatePickerDialog(this, this, time.getYear(), time.getMonth() - 1, time.getDay());
        }
    }

    /**
     * All three views share this handler; both dialogs already exist because init creates them in
     * either branch.
     */
    @InjectMethod(@InjectListener(ids = {R.id.end, R.id.begin, R.id.save}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.begin:
                beginDatePickerDialog.show();
                break;
            case R.id.end:
                endDatePickerDialog.show();
                break;
            case R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order (name, description, both dates, end not before begin) and stop at the
     * first failure with a toast; only then are the login user id read and the request sent.
     */
    private void save() {
        if (TextUtil.isBlank(work)) {
            showToast("工作名称不能为空");
            return;
        }
        String practiceName = work.getText().toString();
        if (TextUtil.isBlank(description)) {
            showToast("工作描述不能为空");
            return;
        }
        String practiceContent = description.getText().toString();
        if (beginDate == null || endDate == null) {
            showToast("时间不能为空");
            return;
        }

        // The end may not be before the begin (an end picked first is not clamped to a later begin).
        if (endDate.getCalendar().before(beginDate.getCalendar())) {
            showToast("请规范选择时间");
            return;
        }
        // Dates go to the server as getYYYYMMDD strings, while the result carries them as Date
        // objects.
        String practiceDateStart = beginDate.getYYYYMMDD();
        String practiceDateEnd = endDate.getYYYYMMDD();

        long userId = App.getInstance().getLoginVO().userId;
        showProgress();
        NetApi.User.forSaveUserPractice(practiceId, userId, practiceName, practiceContent, practiceDateStart, practiceDateEnd, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                showToast(response.getMsg());
                if (response.isSuccess()) {
                    PracticeVO practiceVO = new PracticeVO();
                    // The response data is parsed as the entry's id, so a non-numeric data string
                    // makes Long.valueOf throw here.
                    practiceVO.practiceId = Long.valueOf(response.getData());
                    practiceVO.practiceDateStart = beginDate.getDate();
                    practiceVO.practiceDateEnd = endDate.getDate();
                    // The text fields are read again when the reply arrives, not taken from the
                    // values that were sent.
                    practiceVO.practiceName = work.getText().toString();
                    practiceVO.practiceContent = description.getText().toString();

                    Intent intent = new Intent();
                    intent.putExtra("data", practiceVO);
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so picking 15 March 2021 passes 2 and this builds 2021-03-15.
        Handler_Time time = Handler_Time.getInstance(year, monthOfYear + 1, dayOfMonth);

        // Both dialogs call this method, so the sending picker tells which date was set.
        if (beginDatePickerDialog.getDatePicker() == view) {
            beginDate = time;

            // A begin later than the current moment is replaced by now, while the dialog stays on
            // the picked date.
            if (beginDate.getCalendar().after(Calendar.getInstance())) {
                showToast("时间选择不能超过当前时间");
                beginDate = Handler_Time.getInstance();
                begin.setText(beginDate.getYearStr() + "-" + beginDate.getMonthStr());
            } else {
                begin.setText(beginDate.getYearStr() + "-" + beginDate.getMonthStr());
            }
        } else if (endDatePickerDialog.getDatePicker() == view) {
            endDate = time;

            // This check runs only once a begin exists. Example: with begin 2021-05-10, picking
            // end 2021-04-01 moves the end dialog to 2021-05-10 and makes endDate the begin.
            if (beginDate != null && endDate.getCalendar().before(beginDate.getCalendar())) {
                showToast("时间选择不能小于就读时间");
                time.set(beginDate.getTimeInMillis());
                endDatePickerDialog.updateDate(time.getYear(), time.getMonth() - 1, time.getDay());

                // From here endDate and beginDate refer to the same Handler_Time object.
                endDate = beginDate;
                end.setText(endDate.getYearStr() + "-" + endDate.getMonthStr());
            } else {
                end.setText(endDate.getYearStr() + "-" + endDate.getMonthStr());
            }
        }
    }
}
