/*
 * Lets the user pick tags grouped by type, with one pager page per type. init requests the tag
 * types. On success, initPager builds the titles, initData creates one TagFragment per title plus
 * an adapter over them, and the indicator is then tied to the ViewPager. An empty or failed
 * response shows a busy message and closes the screen. The public change flag is read in finish,
 * which returns RESULT_OK when it is true.
 */
package com.zallevan.school.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.ui.fragment.TagFragment;
import com.zallevan.school.vo.TagTypeVO;
import com.zallevan.school.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签添加Activity
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_tag_add)
public class TagsActivity extends ExtraActivity {

    @InjectView(R.id.indicator)
    private ViewPagerIndicator mIndicator;
    private List<String> mTitles;
    private List<TagTypeVO> mData;
    @InjectView(R.id.vp_content)
    private ViewPager mViewPager;
    /**
     * 用于保存所有Fragment，每个标签类型一个
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    public boolean change = false; //记录是否有更改，如果有更改，在finish时返回RESULT_OK

    @InjectInit
    protected void init() {
        setTitle("选择标签");
        loadTypes();
    }

    private void loadTypes() {
        showProgress(R.string.loading);
        NetApi.UserTag.forUserTagPropList(new ResponseListener<ResponseList<TagTypeVO>>() {
            @Override
            public void onResponse(ResponseList<TagTypeVO> response) {
                hideProgress();
                if (response.isSuccess()) {
                    mData = response.getList();
                    initPager();
                }
                // This check also runs after the success branch, so a successful but empty list
                // closes the screen too. A failed first load leaves mData null and ends here as
                // well.
                if (mData == null || mData.size() == 0) {
                    showToast(R.string.system_busy);
                    finish();
                }
            }
        });
    }

    private void initPager() {
        if (mData == null || mData.size() == 0) {
            return;
        }
        // Caps the visible tabs at four: six types give 4, two types give 2.
        mIndicator.setVisibleTabCount(Math.min(4, mData.size()));

        mTitles = new ArrayList<String>();
        for (TagTypeVO vo : mData) {
            mTitles.add(vo.name);
        }
        // initData must run before setAdapter because it is what creates mAdapter. If the order
        // were swapped, the pager would receive null.
        initData();
        mIndicator.setTabItemTitles(mTitles);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        for (String title : mTitles) {
            // Each fragment is built from the type name alone. The order of mTitles fixes the page
            // order, which matches the indicator titles set next.
            TagFragment fragment = TagFragment.newInstance(title);
            mTabContents.add(fragment);
        }

        // The adapter returns the stored instances by position instead of creating new fragments,
        // so its count is the size of mTabContents.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }

        };

    }

    @Override
    public void finish() {
        // setResult runs before super.finish so the caller receives it. Without a change, the
        // caller gets the default result.
        if (change) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
