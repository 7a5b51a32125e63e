/*
 * Creates or edits one education entry and returns it to the caller as an activity result. An
 * optional "vo" extra pre-fills the fields and dates and supplies the id to update, and "position"
 * is passed back unchanged. Both date pickers report to onDateSet, which stores the chosen dates
 * and keeps begin no later than today and end no earlier than begin. save checks the inputs in a
 * fixed order, sends them to the server and, on success, returns the new EducationVO under "data".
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
import com.zallevan.school.vo.EducationVO;

import java.util.Calendar;

/**
 * 添加教育经历
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_add_educational)
public class AddEducationalActivity extends ExtraActivity implements DatePickerDialog.OnDateSetListener {
	@InjectView
	private TextView begin;
	@InjectView
	private TextView end;
	@InjectView
	private EditText school;
	@InjectView
	private EditText educational;
	private DatePickerDialog beginDatePickerDialog;
	private DatePickerDialog endDatePickerDialog;
	private Handler_Time beginDate;
	private Handler_Time endDate;
	/**
	 * Defaults to -1 when the caller sends no position; it is returned as is so the caller can
	 * tell which row to replace.
	 */
	private int position;
	/**
	 * Stays null for a new entry and is sent as null to the save call; it is set from the vo extra
	 * when editing.
	 */
	private Long educationId = null;

	@InjectInit
	private void init() {
		setTitle("添加教育经历");
		position = getIntent().getIntExtra("position", -1);
		EducationVO educationVO = (EducationVO) getIntent().getSerializableExtra("vo");
		if (educationVO != null) {
			educationId = educationVO.educationId;
			beginDate = Handler_Time.getInstance(educationVO.educationMonthStart.getTime());
			// DatePickerDialog months start at 0, while Handler_Time months start at 1 (see the +1
			// in onDateSet), hence the -1.
			beginDatePickerDialog = new DatePickerDialog(this, this, beginDate.getYear(), beginDate.getMonth() - 1, beginDate.getDay());
			endDate = Handler_Time.getInstance(educationVO.educationMonthEnd.getTime());
			endDatePickerDialog = new DatePickerDialog(this, this, endDate.getYear(), endDate.getMonth() - 1, endDate.getDay());
			school.setText(educationVO.educationSchool);
			educational.setText(educationVO.educationProfessional);
			begin.setText(beginDate.getYearStr() + "-" + beginDate.getMonthStr());
			end.setText(endDate.getYearStr() + "-" + endDate.getMonthStr());
		} else {
			// For a new entry both pickers open at today, but beginDate and endDate stay null
			// until the user picks a date, so saving before that shows "时间不能为空".
			Handler_Time date = Handler_Time.getInstance();
			beginDatePickerDialog = new DatePickerDialog(this, this, date.getYear(), date.getMonth() - 1, date.getDay());
			endDatePickerDialog = new DatePickerDialog(this, this, date.getYear(), date.getMonth() - 1, date.getDay());
		}
	}

	@InjectMethod(@InjectListener(ids = { R.id.begin, R.id.end, R.id.save }, listeners = OnClick.class))
	private void click(View view) {
		switch (view.getId()) {
		case R.id.begin:
			beginDatePickerDialog.show();
			break;
		case R.id.end:
			endDatePickerDialog.show();
			break;
		case R.id.save:
			save();
			break;
		}
	}

	private void save() {
		if (TextUtil.isBlank(school)) {
			showToast("学校名称不能为空");
		} else {
			String educationSchool = school.getText().toString();
			if (TextUtil.isBlank(educational)) {
				showToast("专业不能为空");
			} else {
				String educationProfessional = educational.getText().toString();
				if ((beginDate != null && endDate != null)) {
					// Only the years are compared, and the span must be exactly 3 or 4: begin 2015
					// with end 2018 or 2019 passes, while 2015 with 2017 or 2020 is rejected;
					// months and days are ignored.
					if (beginDate.getYear() == endDate.getYear() - 4 || beginDate.getYear() == endDate.getYear() - 3) {
						String begin = beginDate.getYYYYMMDD();
						String end = endDate.getYYYYMMDD();
						long userId = App.getInstance().getLoginVO().userId;
						showProgress();
						NetApi.User.forSaveUserEducation(educationId, userId, educationSchool, educationProfessional, begin, end, new ResponseListener<Response>() {
							@Override
							public void onResponse(Response response) {
								hideProgress();
								showToast(response.getMsg());
								if (response.isSuccess()) {
									EducationVO educationVO = new EducationVO();
									// The server's data string is taken as the saved entry's id; a
									// non-numeric value would make Long.valueOf throw.
									educationVO.educationId = Long.valueOf(response.getData());
									educationVO.educationMonthStart = beginDate.getDate();
									educationVO.educationMonthEnd = endDate.getDate();
									// The texts are read again when the response arrives rather
									// than taken from the values that were validated.
									educationVO.educationSchool = school.getText().toString();
									educationVO.educationProfessional = educational.getText().toString();
									Intent intent = new Intent();
									intent.putExtra("data", educationVO);
									intent.putExtra("position", position);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});

					} else {
						showToast("请规范选择时间");
					}
				} else {
					showToast("时间不能为空");
				}

			}

		}
	}


	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Handler_Time date = Handler_Time.getInstance(year, month + 1, day);
		// Both dialogs share this listener, so the picker instance that fired tells which date was
		// chosen.
		if (beginDatePickerDialog.getDatePicker() == view) {
			beginDate = date;
			// A begin date in the future shows a toast and resets the date, picker and label to today.
			if (beginDate.getCalendar().after(Calendar.getInstance())) {
				showToast("时间选择不能超过当前时间");
				date = Handler_Time.getInstance();
				beginDate = date;
				begin.setText(date.getYearStr() + "-" + date.getMonthStr());
				beginDatePickerDialog.updateDate(date.getYear(), date.getMonth() - 1, date.getDay());
			} else {
				begin.setText(date.getYearStr() + "-" + date.getMonthStr());
			}
		} else if (endDatePickerDialog.getDatePicker() == view) {
			endDate = date;
			// An end date before the begin date is clamped to the begin date (none yet: any end is taken).
			if (beginDate != null && endDate.getCalendar().before(beginDate.getCalendar())) {
				showToast("时间选择不能小于就读时间");
				date.set(beginDate.getTimeInMillis());
				endDatePickerDialog.updateDate(date.getYear(), date.getMonth() - 1, date.getDay());
				// After clamping, endDate refers to the same Handler_Time object as beginDate.
				endDate = beginDate;
				end.setText(date.getYearStr() + "-" + date.getMonthStr());
			} else {
				end.setText(date.getYearStr() + "-" + date.getMonthStr());
			}
		}

	}
}
