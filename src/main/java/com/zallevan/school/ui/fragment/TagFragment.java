/*
 * Lists the tags the server returns for a title as clickable text views that toggle a selected
 * state, and uploads the IDs of the selected ones. init reads the title that newInstance put in
 * the arguments, wires the save button and starts the request. A successful answer fills mData,
 * and showData inflates one view per tag, keeping that tag's id on the view under R.id.tag_id.
 * onClick either toggles a tag view or calls saveTag, which reads those ids back from the selected
 * views, sends them comma-joined and, on success, marks the host TagsActivity as changed.
 */
package com.zallevan.school.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.ui.BaseActivity;
import com.zallevan.school.R;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.ui.TagsActivity;
import com.zallevan.school.vo.TagVO;

import java.util.ArrayList;
import java.util.List;

public class TagFragment extends ExtraFragment implements View.OnClickListener {

    public final static String BUNDLE_TITLE = "title";
    /**
     * Kept only when no arguments are set; a Bundle without the title key makes getString return
     * null, and that null replaces this default.
     */
    private String mTitle = "DefaultValue";

    @InjectView(R.id.vg_container)
    private ViewGroup mVgContainer;

    @InjectView(R.id.btn_save)
    private Button mBtnSave;

    private List<TagVO> mData;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_tag;
    }


    @InjectInit
    protected void init() {
        // The title must be read before loadData, which sends it as the request parameter.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString(BUNDLE_TITLE);
        }
        mBtnSave.setOnClickListener(this);
        loadData();
    }


    private void loadData() {
        NetApi.UserTag.forUserCommonTagList(mTitle, new ResponseListener<ResponseList<TagVO>>() {
            @Override
            public void onResponse(ResponseList<TagVO> response) {
                if (response.isSuccess() && getActivity() != null) {
                    // Only a successful response replaces mData and draws views; a failure, or an
                    // answer that comes after the screen was left, leaves the container as it was.
                    mData = response.getList();
                    showData();
                }
            }
        });
    }


    private void saveTag() {
        List<String> selected = new ArrayList<>();
        final int count = mVgContainer.getChildCount();
        // Walks the container's children and reads the selected state that onClick toggles; the
        // instanceof check skips any child that is not a tag view.
        for (int i = 0; i < count; i++) {
            View childView = mVgContainer.getChildAt(i);
            if (childView.isSelected() && childView instanceof TextView) {
                Long tagID = (Long) childView.getTag(R.id.tag_id);
                if (tagID != null) {
                    selected.add(String.valueOf(tagID));
                }
            }
        }

        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showProgress();
        }

        // For selected ids 3, 7 and 12 the request gets "3,7,12"; with nothing selected it gets an
        // empty string and is still sent.
        NetApi.UserTag.forSaveTagCommon(TextUtils.join(",", selected), new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                // The host is gone when the screen was left before this answer came.
                BaseActivity host = getBaseActivity();
                if (host != null) {
                    host.hideProgress();
                }
                showToast(response.getMsg());
                if (response.isSuccess() && host != null) {
                    ((TagsActivity) getActivity()).change = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            saveTag();
        } else {
            // Every other view routed here is a tag view from showData; a click flips its
            // selection, which saveTag later reads.
            v.setSelected(!v.isSelected());
        }
    }

    private void showData() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Views are appended to whatever the container already holds; inflating with attachToRoot
        // false gives each view the container's layout params, while addView attaches it.
        for (TagVO tag : mData) {
            TextView textView = (TextView) inflater.inflate(R.layout.textview_tag, mVgContainer, false);
            textView.setText(tag.tagDesc);
            textView.setOnClickListener(this);
            textView.setTag(R.id.tag_id, tag.id);
            mVgContainer.addView(textView);
        }
    }

    // Fragment 实例化
    public static TagFragment newInstance(String title) {
        // The title travels in the arguments, so init finds it even when the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
