/*
 * Search entry screen that keeps a history of past keywords in shared preferences. On start the
 * stored comma-joined history is split into the list, behind a blank placeholder at row 0 that
 * onItemClick ignores and search() drops before saving. Pressing the keyboard's search action
 * sends the typed keyword to JobListActivity, appends it to the history and writes the history
 * back; tapping a history row opens the job list for that keyword. The clear button wipes both the
 * stored history and the list.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.Handler_String;
import com.zallevan.library.app.ui.BaseActivity;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索界面
 */
@InjectLayer(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	
	///////////////////////////////////////////////// 初始化
	@InjectInit
	private void init() {
		edit.setOnEditorActionListener(this);
		listView.setOnItemClickListener(this);
		adapter = new SearchAdapter(this);
		listView.setAdapter(adapter);
		// History is one comma-joined string under "search" in the "search_data" preferences file;
		// the empty default means no history, so the list and the clear button stay hidden.
		String data = (String) Handler_SharedPreferences.getValueByName(this, prefsFile, "search", "");
		if (!TextUtil.isBlank(data)) {
			String[] strings = data.split(",");
			if (strings.length > 0) {
				List<String> list = new ArrayList<String>();
				Collections.addAll(list, strings);
				// Blank placeholder for row 0; onItemClick skips row 0 and search() removes it
				// before writing.
				list.add(0,"");
				adapter.setData(list);
				clear.setVisibility(View.VISIBLE);
			}
		}
	}
	
	///////////////////////////////////////////////// 数据
	private static final String prefsFile = "search_data";
	private SearchAdapter adapter;
	
	///////////////////////////////////////////////// 页面控制
	@InjectMethod({
		@InjectListener(ids = {
			R.id.cancel, R.id.clear
		}, listeners = OnClick.class)
	})
	private void click(View view) {
		switch (view.getId()) {
			case R.id.cancel:// 取消
				onBackPressed();
				break;
			case R.id.clear:// 清空
				// Clears every value in the preferences file, not only the history key, then
				// empties the list and hides the button.
				Handler_SharedPreferences.ClearSharedPreferences(this, prefsFile);
				adapter.removeAllData();
				clear.setVisibility(View.GONE);
				break;
		}
	}
	
	//实现搜索请求
	private void search() {
		// A blank query opens the job list with no "key" extra and adds nothing to history.
		if (TextUtil.isBlank(edit)) {
			ActivityUtils.skipActivity(this, JobListActivity.class);
		} else {
			String key = edit.getText().toString();
			Intent intent = new Intent(this,JobListActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
			// An empty list first gets the placeholder so the new key lands at row 1 or later,
			// keeping row 0 blank.
			if (adapter.getCount() == 0) {
				adapter.addData("");
			}
			adapter.addData(key);
			List<String> data = adapter.getData();
			if (data.size() > 0) {
				// The placeholder is dropped so only real keywords are written; an earlier
				// one-keyword history plus "java" is written as those two keys, comma-joined.
				data.remove(0);
				Handler_SharedPreferences.WriteSharedPreferences(this, prefsFile, "search", Handler_String.commaInt(data.toArray(new String[data.size()])));
			}
			finish();
		}
	}
	
	@InjectView
	private View clear;
	@InjectView
	private EditText edit;
	@InjectView
	private ListView listView;
	
	//回车搜索
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; other editor actions return false and keep their
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			return true;
		}
		return false;
	}
	
	//指定搜索条件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the blank placeholder, so tapping it does nothing.
		if (position != 0) {
			Intent intent = new Intent(this,JobListActivity.class);
			intent.putExtra("key", adapter.getItem(position));
			startActivity(intent);
			finish();
		}
	}
	
}
