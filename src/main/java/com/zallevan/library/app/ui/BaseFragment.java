/*
 * Base fragment that inflates its content view only once and keeps it across view recreation. When
 * a subclass supplies a header layout, the content is nested in a shared fragment_base frame with
 * two view stubs. The injection framework is bound to the finished root. It also has the same
 * duplicate-start guard as BaseActivity, and its toasts use ToastConfig's default duration.
 */
package com.zallevan.library.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.pc.util.Handler_Inject;
import com.zallevan.library.R;
import com.zallevan.library.app.config.ToastConfig;
import com.zallevan.library.util.ToastUtil;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment
{
    /** 标题栏 */
    private ViewStub mHeader;
    /** 标题栏view */
    private View     mHeaderView;
    /** 正文容器 */
    private ViewStub mContainer;
    /** 内容 view */
    protected View   mContentView;
    /** 所属activity */
    protected Activity activity;
    /** 跳页标志 */
    private boolean  mIsStarting;

    /**
     * 内容布局；有标题栏时加入到 fragment_base 布局的 fragment_container 中
     * 
     * @return R.layout.Value
     */
    protected abstract int getViewLayout();

    /**
     * 标题栏布局
     * 
     * @return R.layout.Value ，返回 0 则不使用 fragment_base 布局
     */
    protected int getHeaderLayout()
    {
        return 0;
    }

    /**
     * 获取标题栏
     * 
     * @return
     */
    public View getHeader()
    {
        return mHeaderView;
    }

    /**
     * 获取内容
     * 
     * @return
     */
    public View getContentView()
    {
        return mContentView;
    }

    /**
     * 查找指定ID 对应的View
     * 
     * @param id
     *            R.id.value
     * @return
     */
    public View findViewById(int id)
    {
        // Searches the fragment's own root and not the activity's, and returns null before the
        // root has been inflated.
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for subclasses; nothing in this class clears it when the fragment detaches.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected void onCreateView(LayoutInflater inflater, ViewGroup container)
    {
        // Any positive header layout id selects the framed layout; the default of 0 inflates the
        // content layout on its own.
        if(getHeaderLayout() > 0)
        {
            mContentView = inflater.inflate(R.layout.fragment_base, container, false);

            // This is the overridden findViewById above, so mContentView has to be assigned first
            // or it would return null.
            mHeader = (ViewStub)findViewById(R.id.fragment_header);
            mHeader.setLayoutResource(getHeaderLayout());
            // Inflating the stub puts the header layout in its place and returns the header's
            // root, which getHeader() then returns.
            mHeaderView = mHeader.inflate();

            mContainer = (ViewStub)findViewById(R.id.fragment_container);
            mContainer.setLayoutResource(getViewLayout());
            // The content goes into the container slot; mContentView stays the outer fragment_base
            // root.
            mContainer.inflate();
        }
        else
        {
            mContentView = inflater.inflate(getViewLayout(), container, false);
        }
        // Injection runs on the whole root, so the views of both the header and the content get
        // bound.
        Handler_Inject.injectFragment(this, mContentView);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view is built only on the first call; when the fragment comes back from the back
        // stack, the same views are reused and keep their state.
        if(mContentView == null)
        {
            onCreateView(inflater, container);
        }
        // A reused view may still be attached to its old parent; the container cannot add a view
        // that still has a parent, so it is removed first.
        ViewGroup parent = (ViewGroup)mContentView.getParent();
        if(parent != null)
        {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    public BaseActivity getBaseActivity()
    {
        // Returns null when the fragment is not attached or its host is not a BaseActivity.
        Activity ctx = getActivity();
        BaseActivity activity = null;
        if(ctx instanceof BaseActivity)
        {
            activity = (BaseActivity)ctx;
        }
        return activity;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared on pause, resume and stop just as in BaseActivity, so starts become possible
        // again after the user returns.
        mIsStarting = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mIsStarting = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mIsStarting = false;
    }

    /**
     * 统一客服ui
     * 
     * @param text
     */
    public void showToast(CharSequence text)
    {
        // Passes ToastConfig's default duration; the single-argument toasts in BaseActivity leave
        // the duration to ToastUtil.
        ToastUtil.show(text, ToastConfig.TOAST_DURATION);
    }

    /**
     * 统一客服ui
     * 
     * @param text
     * @param duration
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
        ToastUtil.show(text, ToastConfig.TOAST_DURATION);
    }

    /**
     * 统一客服ui
     * 
     * @param text
     * @param duration
     */
    public void showToast(int text, int duration)
    {
        ToastUtil.show(getString(text), duration);
    }

    /**
     * 统一客服ui
     * 
     * @param contentView
     */
    public void showToast(View contentView)
    {
        showToast(contentView, ToastConfig.TOAST_DURATION);
    }

    /**
     * 统一客服ui
     * 
     * @param contentView
     * @param duration
     */
    public void showToast(View contentView, int duration)
    {
        ToastUtil.show(contentView, duration);
    }

    /**
     * startActivity时的检测
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode)
    {
        // Same guard as in BaseActivity: a null intent or a start still pending is ignored. This
        // version is not synchronized.
        if(intent == null || mIsStarting)
        {
            return;
        }
        mIsStarting = true;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onReady()
    {

    }

}
