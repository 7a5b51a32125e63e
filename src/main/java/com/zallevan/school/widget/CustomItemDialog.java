/*
 * Shows a single-choice list of strings in a dialog with an optional preselected row, forwards a
 * row tap to an optional listener and then closes. newInstance builds and shows the dialog at
 * once. The list, its checked row and the click handling are set up in onCreate on first show.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;

import java.util.Arrays;
import java.util.List;

public class CustomItemDialog extends Dialog {

    private String[] items;
    private int position;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * position is the preselected row. A negative value leaves every row unchecked.
     */
    public CustomItemDialog(Context context, String[] items, int position, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.dialog);
        this.items = items;
        // Kept until onCreate, where it decides the initially checked row.
        this.position = position;
        this.onItemClickListener = onItemClickListener;
    }

    public static CustomItemDialog newInstance(Context context, String[] items, int position, AdapterView.OnItemClickListener onItemClickListener) {
        CustomItemDialog dialog = new CustomItemDialog(context, items, position, onItemClickListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_custom);

        ListView listView = (ListView)findViewById(R.id.listview);
        // Single choice mode lets the ListView track one checked row, which setItemChecked below
        // relies on.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ItemAdapter(getContext(), Arrays.asList(items)));
        // Runs after setAdapter so the row exists in the adapter; for example, position 2 checks
        // the third item and -1 checks none.
        if (position >= 0) {
            listView.setItemChecked(position, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
    }

    /**
     * Binds each string the same way as a plain list, but into a CheckedTextView from
     * dialog_list_item, so a row can show the checked state.
     */
    private class ItemAdapter extends BwAdapter<String, ItemAdapter.ViewHolder> {

        public ItemAdapter(Context context, List<String> objects) {
            super(context, objects, R.layout.dialog_list_item);
        }

        @Override
        protected void deal(String item, ViewHolder viewHold, int position, View convertView) {
            viewHold.content.setText(item);
        }

        public class ViewHolder {
            @InjectView
            CheckedTextView content;
        }
    }
}
