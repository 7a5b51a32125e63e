/*
 * Base activity that registers each instance with the shared activity manager for its whole life,
 * sends toasts through ToastUtil, keeps one progress dialog and builds two-button confirm dialogs.
 * A start flag blocks a second startActivityForResult until the activity next pauses, stops or
 * resumes, so quick repeated taps open only one screen.
 */
package com.zallevan.library.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.zallevan.library.util.BWActivityManager;
import com.zallevan.library.util.ToastUtil;

/**
 * activity基类
 * <p>
 * 功能： 界面管理器注册 统一客服UI toast，resume、pause状态时，防止点击多次产生多次效果
 */
public abstract class BaseActivity extends FragmentActivity
{
    /**
     * Created on the first showProgress call and reused after that, so each activity has at most
     * one progress dialog.
     */
    private ProgressDialog mProgressDialog;
    /** 跳页标志 */
    private boolean        mIsStarting;

    public BaseActivity getActivity()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers with the activity manager; finish() or onDestroy() removes it again.
        BWActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // When the started screen covers this one, onPause runs and clears the flag, so a start is
        // allowed again once the user comes back.
        mIsStarting = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Also cleared on resume, so a start that never left this screen does not block later
        // starts.
        mIsStarting = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mIsStarting = false;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Removal runs here and again in onDestroy, which also covers an activity that the system
        // destroys without finish() being called.
        BWActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BWActivityManager.getInstance().removeActivity(this);
    }

    /**
     * 统一客服ui
     * 
     * @param text
     */
    public void showToast(CharSequence text)
    {
        ToastUtil.show(text);
    }

    /**
     * 统一客服ui
     * 
     * @param text
     * @param duration
     *            {@link android.widget.Toast#LENGTH_LONG} {@link android.widget.Toast#LENGTH_SHORT}
     */
    public void showToast(CharSequence text, int duration)
    {
        ToastUtil.show(text, duration);
    }

    /**
     * 统一客服ui
     * 
     * @param text
     */
    public void showToast(int text)
    {
        // The resource id goes straight to ToastUtil; the overload below with a duration resolves
        // the string here first.
        ToastUtil.show(text);
    }

    /**
     * 统一客服ui
     * 
     * @param text
     * @param duration
     *            {@link android.widget.Toast#LENGTH_LONG} {@link android.widget.Toast#LENGTH_SHORT}
     */
    public void showToast(int text, int duration)
    {
        // getString turns the resource id into text, so ToastUtil receives a CharSequence with the
        // duration.
        ToastUtil.show(getString(text), duration);
    }

    /**
     * 统一客服ui
     * 
     * @param contentView
     */
    public void showToast(View contentView)
    {
        ToastUtil.show(contentView);
    }

    /**
     * 统一客服ui
     * 
     * @param contentView
     * @param duration
     *            {@link android.widget.Toast#LENGTH_LONG} {@link android.widget.Toast#LENGTH_SHORT}
     */
    public void showToast(View contentView, int duration)
    {
        ToastUtil.show(contentView, duration);
    }

    /**
     * startActivity时的检测
     */
    @Override
    public synchronized void startActivityForResult(final Intent intent, final int requestCode)
    {
        // A null intent is dropped without error, and so is any call made while an earlier start
        // is still pending.
        if(intent == null || mIsStarting)
        {
            return;
        }
        // The flag is set before super is called, so a second call made during this start is
        // already refused.
        mIsStarting = true;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏进度
     */
    public void hideProgress()
    {
        // Does nothing if no progress dialog was ever shown.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    public void showProgress()
    {
        // A null message leaves the dialog's current text as it is: after showProgress("Loading"),
        // a plain showProgress() shows "Loading" again.
        showProgress(null);
    }

    /**
     * 显示dialog 并且优化
     * 
     * @param message
     */
    @SuppressWarnings("deprecation")
    public void showProgress(int message)
    {
        showProgress(getString(message));
    }

    /**
     * 显示dialog 并且优化
     * 
     * @param message
     */
    @SuppressWarnings("deprecation")
    public void showProgress(String message)
    {
        if(mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(this);
            // The dialog cannot be closed by touching outside it; only hideProgress or the back
            // key closes it.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // An empty or null message keeps the previous text instead of clearing it.
        if(!TextUtils.isEmpty(message))
        {
            mProgressDialog.setMessage(message);
        }

        // Not shown while the activity is finishing, and not shown twice when it is already on
        // screen.
        if(!isFinishing() && !mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
    }

    public AlertDialog showConfirm(String title, String message, DialogInterface.OnClickListener listener)
    {
        // Uses fixed Chinese labels for the confirm and cancel buttons.
        return showConfirm(title, message, "确定", "取消", listener);
    }

    public AlertDialog showConfirm(String title, String message, String sureText,
            String cancelText, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The same listener handles both buttons; it can tell them apart from the which argument
        // (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
        AlertDialog dialog = builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(sureText, listener)
                .setNegativeButton(cancelText, listener)
                .create();
        dialog.show();
        // The dialog is already showing when it is returned, so the caller can keep it in order to
        // dismiss it later.
        return dialog;
    }
}
