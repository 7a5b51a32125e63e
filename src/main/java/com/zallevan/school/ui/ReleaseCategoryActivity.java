/*
 * Two-page chooser for a publishing category. Page 1 shows four top-level category buttons, and
 * page 2 lists the subcategories of whichever button was pressed. The "type" extra picks the flow.
 * For "需求" the header link opens the user's sent demands and a subcategory opens
 * CategoryDemandActivity; any other value opens CategorySkillActivity. The page field tracks the
 * visible view so that the header button and the back press act per page.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ReleaseCategoryAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.config.DictConfig;
import com.zallevan.school.vo.Dict;

import java.util.ArrayList;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_release_category)
public class ReleaseCategoryActivity extends ExtraActivity {

    @InjectView
    private View page1;

    @InjectView
    private ListView page2;

    /**
     * Subcategory groups shown on page 2. They are filled once in before() and handed to the
     * adapter when a button is pressed.
     */
    private List<Dict> educationItems, exerciseItems, recreationItems, technologyItems;

    private int page = 1;

    private String type;

    private ReleaseCategoryAdapter adapter;

    /**
     * Splits DictConfig.dictList by parent name into the four groups; entries whose p_name matches
     * none of the four labels are never listed. The "type" extra is expected to be non-null, since
     * later code calls equals on it.
     */
    @InjectBefore
    private void before() {
        type = getIntent().getStringExtra("type");

        educationItems = new ArrayList<Dict>();
        exerciseItems = new ArrayList<Dict>();
        recreationItems = new ArrayList<Dict>();
        technologyItems = new ArrayList<Dict>();
        for (Dict dict : DictConfig.dictList) {
            switch (dict.p_name) {
                case "教育培训":
                    educationItems.add(dict);
                    break;
                case "运动健康":
                    exerciseItems.add(dict);
                    break;
                case "休闲娱乐":
                    recreationItems.add(dict);
                    break;
                case "技术服务":
                    technologyItems.add(dict);
                    break;
            }
        }
    }

    @InjectInit
    private void init() {
        setTitle("选择发布类别");
        if (type.equals("需求"))
            setRight("我的需求");

        adapter = new ReleaseCategoryAdapter(this);
        page2.setAdapter(adapter);
    }

    @InjectMethod(@InjectListener(ids = {R.id.header_right, R.id.education,
            R.id.exercise, R.id.recreation, R.id.technology}, listeners = OnClick.class))
    private void click(View view) {
        // Any category button moves to page 2 and clears the header label, so the header button
        // has no effect there.
        if (view.getId() != R.id.header_right) {
            page = 2;
            setRight("");
            page1.setVisibility(View.GONE);
            page2.setVisibility(View.VISIBLE);
        }
        switch (view.getId()) {
            case R.id.header_right:
                // Opens the list of demands the user sent, but only in the demand flow and on page
                // 1. The return skips the adapter update below.
                if (type.equals("需求") && page == 1) {
                    Intent intent = new Intent(getActivity(), DemandListActivity.class);
                    intent.putExtra("demand_type", Defines.DEMAND_SEND);
                    startActivity(intent);
                }
                return;
            case R.id.education:
                adapter.setData(educationItems);
                break;
            case R.id.exercise:
                adapter.setData(exerciseItems);
                break;
            case R.id.recreation:
                adapter.setData(recreationItems);
                break;
            case R.id.technology:
                adapter.setData(technologyItems);
                break;

        }
    }

    @InjectMethod(@InjectListener(ids = R.id.page2, listeners = OnItemClick.class))
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type.equals("需求")) {
            Intent intent = new Intent(this, CategoryDemandActivity.class);
            // Passes the clicked subcategory's id as "pid" to the next screen.
            intent.putExtra("pid", adapter.getItem(position).id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CategorySkillActivity.class);
            intent.putExtra("pid", adapter.getItem(position).id);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on page 2 returns to page 1 and restores the demand-flow header label instead of
        // closing. Back on page 1 closes the screen normally.
        if (page == 2) {
            page = 1;
            if (type.equals("需求")) {
                setRight("我的需求");
            }
            page1.setVisibility(View.VISIBLE);
            page2.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
