/*
 * Shows a single-choice list dialog of Dict entries plus one trailing text row, and reports the
 * tapped row through OnChangeDialogListener before closing. Each Dict row has a counter with
 * subtract and add buttons. The inner CatalogueAdapter keeps these counts in a SparseIntArray
 * keyed by row position, and the item click handler reads them back through getMoney. The list and
 * listener come from the constructor. newInstance shows the dialog at once, which makes onCreate
 * build the views.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.school.R;
import com.zallevan.school.vo.Dict;

import java.util.List;

public class SkillPriceDialog extends Dialog {

    /**
     * Source rows, which the adapter reads directly; its size decides which position holds the
     * trailing text row.
     */
    private List<Dict> list;
    private CatalogueAdapter adapter;
    private OnChangeDialogListener changeDialogListener;

    public SkillPriceDialog(Context context, List<Dict> list, OnChangeDialogListener changeDialogListener) {
        super(context, R.style.dialog);
        this.list = list;
        this.changeDialogListener = changeDialogListener;
    }

    public static SkillPriceDialog newInstance(Context context, List<Dict> list, OnChangeDialogListener changeDialogListener) {
        SkillPriceDialog dialog = new SkillPriceDialog(context, list, changeDialogListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_custom);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new CatalogueAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (changeDialogListener != null) {
                    // The row at index list.size() is the extra text row and has no counter, so it
                    // reports 0. For example, with three entries, tapping index 3 calls change(3,
                    // 0), and tapping index 1 after two presses of add calls change(1, 2).
                    if (i != list.size()) {
                        changeDialogListener.change(i, adapter.getMoney(i));
                    } else {
                        changeDialogListener.change(i, 0);
                    }
                }
                // Runs whether or not a listener is set, so every row tap closes the dialog.
                dismiss();
            }
        });
    }

    private class CatalogueAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Count per row position; SparseIntArray.get returns 0 for a position never stored, so
         * untouched rows read as 0.
         */
        private SparseIntArray nums;

        public CatalogueAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            nums = new SparseIntArray();
        }

        @Override
        public int getCount() {
            // One more than the number of entries, to make room for the trailing text row.
            return list.size() + 1;
        }

        @Override
        public Dict getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public int getMoney(int i) {
            return nums.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The passed-in view is not reused, so every call inflates a fresh row, and counter
            // rows restore their value from nums.
            return (i == list.size()) ? getTextView(viewGroup) : getLayout(i, viewGroup);
        }

        private View getTextView(ViewGroup viewGroup) {
            return mInflater.inflate(R.layout.dialog_list_item_skill_text, viewGroup, false);
        }

        private View getLayout(final int itemNum, ViewGroup viewGroup) {
            // One-element array so the click listeners can change the captured count. It is seeded
            // from nums, and each change is written back there, so the value survives the row
            // being rebuilt.
            final int[] num = {nums.get(itemNum)};
            View view = mInflater.inflate(R.layout.dialog_list_item_skill_layout, viewGroup, false);
            final TextView number = (TextView) view.findViewById(R.id.number);
            final TextView unit = (TextView) view.findViewById(R.id.unit);
            number.setText(String.valueOf(num[0]));
            unit.setText(list.get(itemNum).name);

            view.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops at 0, so a count never goes negative.
                    if (num[0] == 0) {
                        return;
                    }
                    --num[0];
                    nums.put(itemNum, num[0]);
                    number.setText(String.valueOf(num[0]));
                }
            });

            view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ++num[0];
                    nums.put(itemNum, num[0]);
                    number.setText(String.valueOf(num[0]));
                }
            });
            return view;
        }
    }

    /**
     * 自定义对话框监听事件
     */
    public interface OnChangeDialogListener {
        /**
         * 改变
         *
         * @param type  对话框编号
         * @param money 花费energy
         */
        public void change(int type, int money);
    }
}
