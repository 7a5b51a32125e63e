/*
 * Shows one fragment at a time in a container, chosen by the checked button of a NestRadioGroup
 * whose buttons may sit inside nested layouts. The constructor registers itself as the group's
 * listener and then checks the first child. onCheckedChanged maps the checked button to the index
 * of its top-level child. showTab asks the optional extra listener whether to switch, then either
 * swaps fragments in one transaction or re-checks the previous tab. Tab index i pairs with the
 * i-th SparseArray entry by position and with tags[i].
 */
package com.zallevan.library.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zallevan.library.app.ui.BaseFragment;
import com.zallevan.library.widget.NestRadioGroup;

/**
 * NestRadioGroup+Fragment(嵌套)
 */

public class FragmentNestTabAdapter implements NestRadioGroup.OnCheckedChangeListener {

	/**
	 * Starts at 0. showTab uses it as a position, but getCurrentFragment uses it as a SparseArray
	 * key.
	 */
	private int currentTab;// 当前Tab页面索引
	private FragmentActivity fragmentActivity;
	/**
	 * Optional. tags[i] names the fragment at position i; when the array is missing or shorter,
	 * the tag is null.
	 */
	private final String[] tags;
	private int fragmentContentId;// Fragment内容Id
	private NestRadioGroup rgs;// 用于切换tab
	private SparseArray<BaseFragment> fragments;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentNestTabAdapter(FragmentActivity fragmentActivity, SparseArray<BaseFragment> fragments, String[] tags, int fragmentContentId, NestRadioGroup rgs, Context context) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.tags = tags;
		// The listener is registered before the first child is checked, so that check can reach
		// onCheckedChanged. The first child must be a RadioButton, or the cast throws.
		rgs.setOnCheckedChangeListener(this);
		((RadioButton) rgs.getChildAt(0)).setChecked(true);
	}

	public FragmentNestTabAdapter(FragmentActivity fragmentActivity, SparseArray<BaseFragment> fragments, int fragmentContentId, NestRadioGroup rgs, Context context) {
		this(fragmentActivity, fragments, null, fragmentContentId, rgs, context);
	}

	/**
	 * 返回当前选择的Fragment
	 */
	public BaseFragment getCurrentFragment() {
		// Looks up by key, which matches showTab's position only when the keys are 0..n-1. With
		// keys 10 and 20, for example, this returns null.
		return fragments.get(currentTab);
	}

	/**
	 * 返回当前选择的tab
	 */
	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * 返回在切换fragment之前调用的监听
	 */
	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	@Override
	public void onCheckedChanged(NestRadioGroup nestRadioGroup, int checkedId) {
		// Ignores checkedId and scans the top-level children instead. For a nested child, it tests
		// the button findRadioButton returns. The loop does not stop, so showTab runs for every
		// child whose button is checked.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			View v = rgs.getChildAt(i);
			if (v instanceof RadioButton) {
				RadioButton bt = (RadioButton) v;
				if (bt.isChecked()) {
					showTab(i, checkedId);
				}
			} else if (v instanceof ViewGroup) {
				RadioButton button = findRadioButton((ViewGroup) v);
				if (button != null && button.isChecked()) {
					showTab(i, checkedId);
				}
			}
		}
	}

	/**
	 * 用户自定义点击事件监听接口
	 */
	public interface OnRgsExtraCheckedChangedListener {
		/**
		 * 自定义点击事件
		 * 
		 * @return 返回true时切换到目标tab
		 */
		boolean OnRgsExtraCheckedChanged(NestRadioGroup nestRadioGroup, int checkedId, int index);
	}

	/**
	 * 设置在切换fragment之前调用的监听
	 */
	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public void showTab(int idx, int checkId) {
		boolean isDealDone = true;
		if (onRgsExtraCheckedChangedListener != null) {
			// A false result vetoes the switch and leaves the shown fragment as it was.
			isDealDone = onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(rgs, checkId, idx);
		}

		if (isDealDone) {
			FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < fragments.size(); i++) {
				// Takes fragments by position through keyAt, so tab idx selects the idx-th key in
				// ascending order.
				Fragment fragment = fragments.get(fragments.keyAt(i));
				if (idx == i) {
					// A fragment that was already added or detached is re-attached; one that is
					// new is added to the container with its tag. Detaching the others destroys
					// their views but keeps them in the manager.
					if (fragment.isDetached() || fragment.isAdded()) {
						ft.attach(fragment);
					} else {
						ft.add(fragmentContentId, fragment, tags != null && i < tags.length ? tags[i] : null);
					}
				} else {
					if (fragment.isAdded()) {
						ft.detach(fragment);
					}
				}
			}
			// commitAllowingStateLoss does not throw after the activity's state is saved, but the
			// switch can then be lost on restore.
			ft.commitAllowingStateLoss();
			currentTab = idx; // 更新目标tab为当前tab
		} else {
			// Restores the previous check. A nested child is cast to ViewGroup and searched for
			// its button, and the cast throws if the child is neither a RadioButton nor a
			// ViewGroup.
			View current = rgs.getChildAt(currentTab);
			RadioButton button = current instanceof RadioButton ? (RadioButton) current : findRadioButton((ViewGroup) current);
			button.setChecked(true);
		}
	}

	/**
	 * Searches depth-first. Later matches overwrite earlier ones, so it returns the last
	 * RadioButton in child order, or null if there is none.
	 */
	public RadioButton findRadioButton(ViewGroup nestGroup) {
		RadioButton resBtn = null;
		int len = nestGroup.getChildCount();
		for (int i = 0; i < len; i++) {
			if (nestGroup.getChildAt(i) instanceof RadioButton) {
				resBtn = (RadioButton) nestGroup.getChildAt(i);
			} else if (nestGroup.getChildAt(i) instanceof ViewGroup) {
				RadioButton nestBtn = findRadioButton((ViewGroup) nestGroup.getChildAt(i));
				if (nestBtn != null) {
					resBtn = nestBtn;
				}
			}
		}
		return resBtn;
	}
}
