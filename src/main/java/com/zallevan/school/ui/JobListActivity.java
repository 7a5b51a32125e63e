/*
 * Shows a pull-to-refresh list of part-time jobs, narrowed by four filters (type, distance, sort,
 * pay way) and by an optional search key from the starting intent. Each filter keeps a list of
 * display texts and a parallel list of request values under the same key (0 to 3), and mSelected
 * holds the chosen index for each filter. Tapping a filter header fills one shared choice list
 * with that filter's texts. Picking a row stores its index, closes the panel and calls doLoading.
 * doLoading turns the four indexes into request values, adds the current location if one is known,
 * and replaces the adapter's data when the request succeeds.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ChooseAdapter;
import com.zallevan.school.adapter.PartTimeAdapter;
import com.zallevan.school.base.ExtraDetailsActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.JobTypeVO;
import com.zallevan.school.vo.JobVO;
import com.zallevan.school.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_job_list)
public class JobListActivity extends ExtraDetailsActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
    @InjectView(R.id.ctv_filter_type)
    private CheckedTextView mCtvFilterType;
    @InjectView(R.id.ctv_filter_distance)
    private CheckedTextView mCtvFilterDistance;
    @InjectView(R.id.ctv_filter_sort)
    private CheckedTextView mCtvFilterSort;
    @InjectView(R.id.ctv_filter_payway)
    private CheckedTextView mCtvFilterPayway;
    @InjectView(R.id.ll_filter_type)
    private ViewGroup mLlFilterType;
    @InjectView(R.id.ll_filter_distance)
    private ViewGroup mLlFilterDistance;
    @InjectView(R.id.ll_filter_sort)
    private ViewGroup mLlFilterSort;
    @InjectView(R.id.ll_filter_payway)
    private ViewGroup mLlFilterPayway;
    @InjectView(R.id.ll_filter)
    private ViewGroup mLlFilter;
    @InjectView(R.id.list_filter)
    private ListView mListFilter;
    @InjectView
    private View empty;
    @InjectView
    private RefreshListView listView;

    private PartTimeAdapter partTimeAdapter;

    /**
     * Header views in key order 0 to 3, so mFilterTextView[i] shows the text picked from
     * mFilterText.get(i).
     */
    private CheckedTextView[] mFilterTextView;

    private ChooseAdapter chooseAdapter;

    /**
     * Key 0 is type, 1 distance, 2 sort and 3 pay way; a text and a value at the same index belong
     * to the same choice.
     */
    private SparseArray<List<String>> mFilterText = new SparseArray<List<String>>();
    private SparseArray<List<String>> mFilterValue = new SparseArray<List<String>>();
    /**
     * Chosen index per filter key, starting at the first entry of each list, which for type is the
     * "all" entry holding an empty value.
     */
    private int[] mSelected = new int[]{0, 0, 0, 0};
    /**
     * Sort direction for each sort entry, read with mSelected[2], so it needs at least as many
     * entries as the sort list.
     */
    private String[] mFilterSortValue;
    /**
     * Null when the intent carries no "key" extra.
     */
    private String mSearchKey;

    @Override
    public void doLoading() {
        // Both coordinates stay 0 until App holds a location.
        double longitude = 0;
        double latitude = 0;
        if (App.getInstance().getAMapLocation() != null) {
            longitude = App.getInstance().getAMapLocation().getLongitude();
            latitude = App.getInstance().getAMapLocation().getLatitude();
        }
        // get throws if an index is past the end of its list; each list has entry 0 from init, so
        // the first load works before job types arrive.
        String code = mFilterValue.get(0).get(mSelected[0]);
        String distanceMax = mFilterValue.get(1).get(mSelected[1]);
        String sortCode = mFilterValue.get(2).get(mSelected[2]);
        String salaryType = mFilterValue.get(3).get(mSelected[3]);
        // The sort choice gives two request values: the code from mFilterValue and the direction
        // from this array at the same index.
        String sortType = mFilterSortValue[mSelected[2]];
        // Header labels are updated on every load, so they always show the selection being
        // requested.
        showFilter();
        NetApi.Job.jobList("sc_chengdu", mSearchKey, longitude, latitude, code, distanceMax, sortCode, sortType, salaryType, new ResponseListener<ResponseList<JobVO>>() {
            @Override
            public void onResponse(ResponseList<JobVO> response) {
                // loadSuccess and stopping the refresh spinner happen on failure too; only the
                // list contents depend on success.
                loadSuccess();
                if (response.isSuccess()) {
                    partTimeAdapter.setData(response.getList());
                }
                listView.setRefreshing(false);
            }
        });
    }

    /**
     * Appends each job type name as both text and value to key 0, after the "all" entry from init.
     * This works because key 0 holds ArrayLists, while keys 1 to 3 hold fixed-size lists from
     * Arrays.asList that reject add.
     */
    private void loadTypes() {
        showProgress(R.string.loading);
        NetApi.Job.jobTypeList(new ResponseListener<ResponseList<JobTypeVO>>() {
            @Override
            public void onResponse(ResponseList<JobTypeVO> response) {
                hideProgress();
                if (response.isSuccess() && response.getList() != null) {
                    for (JobTypeVO vo : response.getList()) {
                        mFilterValue.get(0).add(vo.name);
                        mFilterText.get(0).add(vo.name);
                    }
                }
            }
        });
    }

    /**
     * Needs mFilterTextView from init and a valid index in every filter list.
     */
    private void showFilter() {
        for (int i = 0; i < 4; i++) {
            mFilterTextView[i].setText(mFilterText.get(i).get(mSelected[i]));
        }
    }


    /**
     * Order matters: doLoading reads mFilterValue, mFilterSortValue and mFilterTextView, so all
     * three are set before the first load at the end.
     */
    @InjectInit
    private void init() {
        setTitle(R.string.job_list);
        listView.setEmptyView(empty);
        partTimeAdapter = new PartTimeAdapter(this);
        listView.setAdapter(partTimeAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadListener(this);

        chooseAdapter = new ChooseAdapter(this);
        mListFilter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListFilter.setAdapter(chooseAdapter);
        mListFilter.setOnItemClickListener(this);
        mLlFilterType.setOnClickListener(this);
        mLlFilterDistance.setOnClickListener(this);
        mLlFilterSort.setOnClickListener(this);
        mLlFilterPayway.setOnClickListener(this);

        List<String> values = new ArrayList<String>();
        List<String> texts = new ArrayList<String>();

        // The empty value pairs with the "all" text at index 0 of the type filter.
        values.add("");
        texts.add(getString(R.string.job_filter_type_all));
        mFilterText.put(0, texts);
        mFilterValue.put(0, values);

        // Text and value arrays for a filter should have the same length, since one index reads
        // both.
        texts = Arrays.asList(getResources().getStringArray(R.array.job_filter_distance));
        values = Arrays.asList(getResources().getStringArray(R.array.job_filter_distance_value));
        mFilterText.put(1, texts);
        mFilterValue.put(1, values);

        texts = Arrays.asList(getResources().getStringArray(R.array.job_filter_sort));
        values = Arrays.asList(getResources().getStringArray(R.array.job_filter_sort_value));
        mFilterText.put(2, texts);
        mFilterValue.put(2, values);

        texts = Arrays.asList(getResources().getStringArray(R.array.job_filter_payway));
        values = Arrays.asList(getResources().getStringArray(R.array.job_filter_payway_value));
        mFilterText.put(3, texts);
        mFilterValue.put(3, values);

        mFilterSortValue = getResources().getStringArray(R.array.job_filter_sort_type);

        mFilterTextView = new CheckedTextView[]{mCtvFilterType, mCtvFilterDistance, mCtvFilterSort, mCtvFilterPayway};
        mSearchKey = getIntent().getStringExtra("key");
        loadTypes();

        doLoading();
    }

    @Override
    public void onClick(View v) {
        // Each header works as a toggle: if its view is already checked the panel closes.
        // Otherwise its texts go into the shared list, the old check mark is cleared and the
        // current choice is checked. Without clearChoices the row checked for the last filter
        // would stay marked.
        switch (v.getId()) {
            case R.id.ll_filter_type:
                if (mCtvFilterType.isChecked()) {
                    closeFilter();
                    break;
                }
                chooseAdapter.setData(mFilterText.get(0));
                mListFilter.clearChoices();
                mListFilter.setItemChecked(mSelected[0], true);
                openFilter(mCtvFilterType);
                break;
            case R.id.ll_filter_distance:
                if (mCtvFilterDistance.isChecked()) {
                    closeFilter();
                    break;
                }
                chooseAdapter.setData(mFilterText.get(1));
                mListFilter.clearChoices();
                mListFilter.setItemChecked(mSelected[1], true);
                openFilter(mCtvFilterDistance);
                break;
            case R.id.ll_filter_sort:
                if (mCtvFilterSort.isChecked()) {
                    closeFilter();
                    break;
                }
                chooseAdapter.setData(mFilterText.get(2));
                mListFilter.clearChoices();
                mListFilter.setItemChecked(mSelected[2], true);
                openFilter(mCtvFilterSort);
                break;
            case R.id.ll_filter_payway:
                if (mCtvFilterPayway.isChecked()) {
                    closeFilter();
                    break;
                }
                chooseAdapter.setData(mFilterText.get(3));
                mListFilter.clearChoices();
                mListFilter.setItemChecked(mSelected[3], true);
                openFilter(mCtvFilterPayway);
                break;
        }
    }

    /**
     * Leaves only the given header checked; onItemClick relies on that to tell which filter a
     * picked row belongs to.
     */
    private void openFilter(CheckedTextView checkedTextView) {
        mLlFilter.setVisibility(View.VISIBLE);
        checkedTextView.setChecked(true);
        if (checkedTextView != mCtvFilterType) {
            mCtvFilterType.setChecked(false);
        }
        if (checkedTextView != mCtvFilterDistance) {
            mCtvFilterDistance.setChecked(false);
        }
        if (checkedTextView != mCtvFilterSort) {
            mCtvFilterSort.setChecked(false);
        }
        if (checkedTextView != mCtvFilterPayway) {
            mCtvFilterPayway.setChecked(false);
        }
    }

    /**
     * Hides the panel and unchecks all four headers, so the next header tap opens instead of
     * closing.
     */
    private void closeFilter() {
        mLlFilter.setVisibility(View.GONE);
        mCtvFilterType.setChecked(false);
        mCtvFilterDistance.setChecked(false);
        mCtvFilterSort.setChecked(false);
        mCtvFilterPayway.setChecked(false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, with the distance header open, tapping row 2 sets mSelected[1] to 2, closes
        // the panel and reloads with distance value 2.
        if (parent == mListFilter) {
            if (mCtvFilterType.isChecked()) {
                mSelected[0] = position;
                closeFilter();
                doLoading();
            } else if (mCtvFilterDistance.isChecked()) {
                mSelected[1] = position;
                closeFilter();
                doLoading();
            } else if (mCtvFilterSort.isChecked()) {
                mSelected[2] = position;
                closeFilter();
                doLoading();
            } else if (mCtvFilterPayway.isChecked()) {
                mSelected[3] = position;
                closeFilter();
                doLoading();
            }
        } else if (position != partTimeAdapter.getCount()) {
            Intent intent = new Intent(this, PartTimeDetailedActivity.class);
            intent.putExtra("JOB_ID", partTimeAdapter.getItem(position).jobId);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Pull-to-refresh reruns the same query with the current filters and search key.
     */
    @Override
    public void onRefresh() {
        doLoading();
    }

}
