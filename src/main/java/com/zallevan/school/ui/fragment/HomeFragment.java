package com.zallevan.school.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.app.ui.BaseFragment;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.config.DictConfig;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.ReleaseCategoryActivity;
import com.zallevan.school.ui.SearchActivity;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.widget.HomeChangeDialog;
import com.zallevan.school.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: the "全部" page (notices and skills near the user) followed by one page per demand
 * category, with a search entry and a publish button in the header.
 */
public class HomeFragment extends ExtraFragment {

    @InjectView
    private ViewPagerIndicator indicator;
    @InjectView
    private ViewPager vp_content;

    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_home;
    }

    @InjectInit
    private void init() {
        List<String> titles = new ArrayList<String>();
        titles.add("全部");
        mTabContents.add(FragmentMainAll.newInstance(0, "全部"));
        List<Dict> dicts = DictConfig.dictList;
        if (dicts != null) {
            for (Dict dict : dicts) {
                // Only the categories of the DEMAND_TYPE_CODE tree carry a parent name; the
                // "最新" and "附近" entries WelcomeActivity appends have none.
                if (!TextUtil.isBlank(dict.p_name)) {
                    titles.add(dict.name);
                    mTabContents.add(FragmentMainTab.newInstance(dict.id, dict.name));
                }
            }
        }

        // Child fragment manager: the pages live inside this tab and go with it when it is
        // detached.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }
        };

        indicator.setVisibleTabCount(Math.min(4, titles.size()));
        indicator.setTabItemTitles(titles);
        vp_content.setAdapter(mAdapter);
        indicator.setViewPager(vp_content, 0);
    }

    /**
     * Called by MainActivity on resume: the page on screen reloads its list.
     */
    @Override
    public void onReady() {
        super.onReady();
        if (mAdapter != null) {
            ((BaseFragment) mAdapter.getItem(vp_content.getCurrentItem())).onReady();
        }
    }

    @InjectMethod(@InjectListener(ids = {R.id.header_right, R.id.search}, listeners = OnClick.class))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.header_right:
                if (!App.getInstance().isLogin()) {
                    ActivityUtils.showActivity(getActivity(), LoginActivity.class);
                } else {
                    HomeChangeDialog.newInstance(getActivity(), new HomeChangeDialog.OnChangeDialogListener() {
                        @Override
                        public void change(int type) {
                            // ReleaseCategoryActivity treats "需求" as demand and anything else as
                            // skill.
                            Intent intent = new Intent(getActivity(), ReleaseCategoryActivity.class);
                            intent.putExtra("type", type == 0 ? "需求" : "技能");
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.search:
                ActivityUtils.showActivity(getActivity(), SearchActivity.class);
                break;
        }
    }
}
