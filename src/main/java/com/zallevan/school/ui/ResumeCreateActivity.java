/*
 * Screen for entering the basic part of a résumé, prefilled from a UserVO passed in the "user"
 * extra or, without one, from the logged-in account. On start it asks the server for two lists,
 * expected positions and education levels, which later feed pick dialogs. Plain text fields are
 * edited in EditInfoTextActivity: click() records the target view in editTextView and
 * onActivityResult writes the returned text into it. The birthday comes from a date picker that
 * also fills the age field. save() checks the inputs, copies them into a ResumePostVO and posts
 * it, and the screen closes only when the server reports success.
 */
package com.zallevan.school.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RadioButton;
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
import com.zallevan.school.config.AppConfig;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.EducationBgVO;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.ResumePostVO;
import com.zallevan.school.vo.UserProfileVO;
import com.zallevan.school.vo.UserVO;

import java.util.Calendar;
import java.util.List;

/**
 * 建立我的简历
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_resume_create)
public class ResumeCreateActivity extends ExtraActivity implements DatePickerDialog.OnDateSetListener {
	
	/**
	 * Request body filled field by field in save(); it is created once with the activity, so a
	 * second save after a failed request reuses the same object.
	 */
	private ResumePostVO vo = new ResumePostVO();
	
	@InjectView
	private TextView name;
	@InjectView
	private RadioButton man;
	@InjectView
	private RadioButton woman;
	@InjectView
	private TextView age;
	@InjectView
	private TextView need_job;
	@InjectView
	private TextView education;
	@InjectView
	private TextView experience;
	@InjectView
	private TextView phone;
	@InjectView
	private TextView email;
	
	////////////////////////////////////////////////// 初始化
	@InjectInit
	private void init() {
		setTitle("基本信息");
		// Without a passed UserVO, a new one is built from the login record, including a fresh
		// profile bean, so the reads of userProfilesBean below have an object to read.
		user = (UserVO) getIntent().getSerializableExtra("user");
		if (user == null) {
			user = new UserVO();
			LoginVO loginVO = App.getInstance().getLoginVO();
			user.userName = loginVO.getName();
			user.userSex = loginVO.userSex;
			user.userProfilesBean = new UserProfileVO();
			user.userProfilesBean.userAge = loginVO.userAge;
			user.userProfilesBean.userBirthday = loginVO.userBirthday;
			user.userProfilesBean.userEducationLevel = loginVO.userEducationLevel;
			user.userProfilesBean.userWorkExperience = loginVO.userWorkExperience;
			user.userProfilesBean.userResumePhone = loginVO.userMobile;
			user.userProfilesBean.userEmail = loginVO.userEmail;
		}
		name.setText(user.userName);
		
		// The picker starts at the stored birthday, or at the current time when none is stored;
		// time also holds the birthday that save() sends.
		if (user.userProfilesBean.userBirthday != null) {
			time = Handler_Time.getInstance(user.userProfilesBean.userBirthday.getTime());
		} else {
			time = Handler_Time.getInstance();
		}
		// DatePickerDialog months are zero-based while the Handler_Time month is passed one
		// higher, hence the minus one here; onDateSet adds it back.
		datePickerDialog = new DatePickerDialog(this, this, time.getYear(), time.getMonth() - 1, time.getDay());
		age.setText(String.valueOf(user.userProfilesBean.userAge));
		education.setText(user.userProfilesBean.userEducationLevel);
		experience.setText(user.userProfilesBean.userWorkExperience);
		phone.setText(user.userProfilesBean.userResumePhone);
		email.setText(user.userProfilesBean.userEmail);
		// Sex code 0 checks the woman button and any other value checks man; save() maps back the
		// same way, woman to 0 and otherwise 1.
		if (user.userSex == 0) {
			woman.setChecked(true);
		} else {
			man.setChecked(true);
		}
		// Both requests answer asynchronously, so the form is usable before the lists arrive;
		// until then the matching pick dialogs show the no-data toast.
		forDictListByCODE();//请求期望职位列表
		forEducationBgByCODE();//请求学历列表
	}
	
	
	// 请求期望职位列表
	private void forDictListByCODE() {
		NetApi.System.forDictListByCODE("POSITION_CODE", "02", new ResponseListener<ResponseList<Dict>>() {

			@Override
			public void onResponse(ResponseList<Dict> responseList) {
				if (responseList.isSuccess()) {
					data = responseList.getList();
					index = 0;
					// The first entry is shown by default, then replaced by the entry whose id, as
					// a string, equals the stored expected position; a stored "7" matching a third
					// entry with id 7 sets index to 2. With no match the first entry stays
					// selected.
					need_job.setText(data.get(0).name);
					if(!TextUtil.isBlank(user.userExpectPosition)){//找到期望职位默认选项
						for(int i = 0;i<data.size();i++){
							if(user.userExpectPosition.equals(String.valueOf(data.get(i).id))){
								index=i;
								need_job.setText(data.get(i).name);
								break;
							}
						}
					}
				}
			}
		});
	}
	
	// 请求学历列表
	private void forEducationBgByCODE() {
		NetApi.System.forEducationBgByCODE("EDUCATIONAL_CODE", new ResponseListener<ResponseList<EducationBgVO>>() {

			@Override
			public void onResponse(ResponseList<EducationBgVO> responseList) {
				if (responseList.isSuccess()) {
					// Only the list and starting index are kept; the education field keeps the
					// profile's text until the user picks an entry.
					educationData = responseList.getList();
					educationIndex = 0;
				}
			}
		});
	}
	
	
	// 显示下拉框
	protected void showEducationItemDialog(List<EducationBgVO> data, int position, AdapterView.OnItemClickListener listener) {
		// A list that has not arrived yet or came back empty shows a toast instead of an empty
		// dialog.
		if (data == null || data.size() == 0) {
			showToast("暂无数据");
		} else {
			String[] items = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				items[i] = data.get(i).name;
			}
			// The entry at position is preselected in the base class dialog.
			super.showItemDialog(this, items, position, listener);
		}
	}
	
	// 保存
	private void save() {
		// Checks run in this order, name, phone, age, education, and the first failure shows a
		// toast and returns before anything is sent.
		if (TextUtil.isBlank(name)) {
			showToast("姓名不能为空");
			return;
		}
		vo.userRealName = name.getText().toString();
		if (TextUtil.isBlank(phone)) {
			showToast("电话不能为空");
			return;
		}
		vo.userResumePhone = phone.getText().toString();
		vo.userSex = woman.isChecked() ? 0 : 1;
		// The birthday sent is whatever time holds: the stored or current date set in init, or the
		// last accepted pick.
		vo.userBirthday = time.getYYYYMMDD();
		Integer age = null;
		try {
			// Age is read back from the age field's text; anything that is not an integer, an
			// empty field included, leaves age null and blocks saving.
			age = Integer.parseInt(this.age.getText().toString());
		} catch (NumberFormatException e) {
			if (AppConfig.DEBUG) e.printStackTrace();
		}
		if (age == null) {
			showToast("输入的年龄不正确");
			return;
		}
		vo.userAge = age;
		if (TextUtil.isBlank(education)) {
			showToast("学历不能为空");
			return;
		}
		vo.userEducationLevel = education.getText().toString();
		// Without the position list (not yet answered, or failed) the stored position is kept.
		vo.userExpectPosition = data == null ? user.userExpectPosition : String.valueOf(data.get(index).id);
		vo.userEmail = email.getText().toString();
		vo.userWorkExperience = experience.getText().toString();
		vo.noPic = true;
		
		// The server message is always shown; only success finishes the screen, so after a failure
		// the inputs stay for another attempt.
		showProgress(R.string.loading);
		//请求创建简历
		NetApi.User.forSaveResume(vo, new FileListener() {
			@Override
			public void onResponse(Response response) {
				showToast(response.getMsg());
				hideProgress();
				if (response.isSuccess()) {
					finish();
				}
			}
		});
	}
	
	
	//返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, so a cancelled edit leaves the field unchanged; the
		// text goes to whichever view click() stored in editTextView before launching the editor.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case EDIT_INFO:// 文字编辑
					editTextView.setText(data.getStringExtra("edit_text"));
					break;
			}
		}
	}
	//点击事件
	@InjectMethod({
			@InjectListener(ids = {
					R.id.name,
					R.id.age,
					R.id.need_job,
					R.id.education,
					R.id.experience,
					R.id.phone,
					R.id.email,
					R.id.save
			}, listeners = OnClick.class)
	})
	private void click(View v) {
		// Each text field sends the editor its current text, its hint and a request type, and
		// records itself in editTextView first so the returned text lands in the right view.
		Intent intent = new Intent(this,EditInfoTextActivity.class);
		switch (v.getId()) {
			case R.id.name:// 姓名
				editTextView = name;
				intent.putExtra("edit_text", name.getText().toString());
				intent.putExtra("hint_text", name.getHint());
				intent.putExtra("request_type", Defines.USERNAME_INFO);
				startActivityForResult(intent, EDIT_INFO);
				break;
			case R.id.age:// 修改生日，年龄自动显示
				// Age is not typed directly; it follows from the picked birthday in onDateSet.
				datePickerDialog.show();
				break;
			case R.id.need_job:// 求职意向
				// A pick updates index as well as the label, and save() sends the id of the entry
				// at index.
				showItemDialog(data, index, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						index = position;
						need_job.setText(data.get(position).name);
					}
				});
				break;
			case R.id.education:// 学历
				// A pick updates the preselected row and the field text; save() sends the text,
				// not the index.
				showEducationItemDialog(educationData, educationIndex, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						educationIndex = position;
						education.setText(educationData.get(position).name);
					}
				});
				break;
			case R.id.experience:// 工作年限
				editTextView = experience;
				intent.putExtra("edit_text", experience.getText().toString());
				intent.putExtra("hint_text", experience.getHint());
				intent.putExtra("request_type", Defines.EXPERIENCE);
				startActivityForResult(intent, EDIT_INFO);
				break;
			case R.id.phone:// 联系电话
				editTextView = phone;
				intent.putExtra("edit_text", phone.getText().toString());
				intent.putExtra("hint_text", phone.getHint());
				intent.putExtra("request_type", Defines.PHONE_INFO);
				startActivityForResult(intent, EDIT_INFO);
				break;
			case R.id.email:// 邮箱
				editTextView = email;
				intent.putExtra("edit_text", email.getText().toString());
				intent.putExtra("hint_text", email.getHint());
				intent.putExtra("request_type", Defines.EMAIL_INFO);
				startActivityForResult(intent, EDIT_INFO);
				break;
			case R.id.save:// 保存
				save();
				break;
		}
		
	}
	////////////////////////////////////////////////// 数据
	private static final int EDIT_INFO = 18;
	//用户
	private UserVO user;
	//期望职位
	private List<Dict> data;
	/**
	 * Position in data of the chosen expected position; the dialog opens on it and save() reads
	 * it.
	 */
	private int index;
	//学历
	private List<EducationBgVO> educationData;
	/**
	 * Row the education dialog opens on; picks update it.
	 */
	private int educationIndex;
	//生日
	private DatePickerDialog datePickerDialog;
	//出生日期
	private Handler_Time time;
	//文本编辑框
	private TextView editTextView;
	
	///////////////////////////////////////////////// 页面控制
	
	//需要职位选择对话框
	protected void showItemDialog(List<Dict> data, int position, AdapterView.OnItemClickListener listener) {
		// Turns the entries into their names and opens the base class list dialog with position
		// preselected; a missing or empty list shows a toast instead.
		if (data == null || data.size() == 0) {
			showToast("暂无数据");
		} else {
			String[] items = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				items[i] = data.get(i).name;
			}
			super.showItemDialog(this,items,position,listener);
		}
	}
	
	//生日回调
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picked date is rebuilt with a one-based month and rejected if it lies after now; the
		// dialog is then reset to the last accepted birthday and time stays unchanged.
		Handler_Time picked = Handler_Time.getInstance(year, month + 1, day);
		Calendar calendar = picked.getCalendar();
		if (calendar.after(Calendar.getInstance())) {
			showToast("时间选择错误");
			datePickerDialog.updateDate(time.getYear(), time.getMonth() - 1, time.getDay());
		} else {
			time = picked;
			// Age is the difference of calendar years only, so a birth year ten years before the
			// current one gives 10 whether or not the birthday has passed yet.
			age.setText(String.valueOf(Handler_Time.getInstance().getYear() - year));
		}
	}
}
