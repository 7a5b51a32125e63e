/*
 * Shows a plain list of strings in a dialog and closes it after any row tap, forwarding the tap to
 * an optional listener. newInstance builds and shows the dialog in one call, and the list is
 * filled in onCreate, which Dialog runs on first show.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;

import java.util.Arrays;
import java.util.List;

public class CustomItem2Dialog extends Dialog {

    private String[] items;
    private AdapterView.OnItemClickListener onItemClickListener;

    public CustomItem2Dialog(Context context, String[] items, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.dialog);
        this.items = items;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the dialog already showing, so no separate show call is needed.
     */
    public static CustomItem2Dialog newInstance(Context context, String[] items, AdapterView.OnItemClickListener onItemClickListener) {
        CustomItem2Dialog dialog = new CustomItem2Dialog(context, items, onItemClickListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_custom);

        ListView listView = (ListView)findViewById(R.id.listview);
        // Arrays.asList wraps items without copying, and a null array fails here when the dialog
        // is first shown.
        listView.setAdapter(new ItemAdapter(getContext(), Arrays.asList(items)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; the dialog is dismissed whether or not one was given.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
    }

    /**
     * Binds each string to the content TextView of a dialog_list_item2 row through BwAdapter's
     * deal callback.
     */
    private class ItemAdapter extends BwAdapter<String, ItemAdapter.ViewHolder> {

        public ItemAdapter(Context context, List<String> objects) {
            super(context, objects, R.layout.dialog_list_item2);
        }

        @Override
        protected void deal(String item, ViewHolder viewHold, int position, View convertView) {
            viewHold.content.setText(item);
        }

        public class ViewHolder {
            @InjectView
            TextView content;
        }
    }
}
