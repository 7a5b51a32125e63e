/*
 * Shows a multi-choice dialog listing certificates by name. When the button is pressed, it reports
 * the checked row positions to the listener and closes. ItemAdapter is an inner class that binds
 * rows from the dialog's own list field, which the constructor sets before onCreate builds the
 * list view. newInstance creates and shows the dialog in one call.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.CertificateVO;

import java.util.List;

public class SkillCertificateListDialog extends Dialog {

    private List<CertificateVO> list;
    private OnChangeDialogListener changeDialogListener;

    public SkillCertificateListDialog(Context context, List<CertificateVO> list, OnChangeDialogListener changeDialogListener) {
        super(context, R.style.dialog);
        this.list = list;
        this.changeDialogListener = changeDialogListener;
    }

    public static SkillCertificateListDialog newInstance(Context context, List<CertificateVO> list, OnChangeDialogListener changeDialogListener) {
        SkillCertificateListDialog dialog = new SkillCertificateListDialog(context, list ,changeDialogListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_skill_certificate);

        final ListView listView = (ListView) findViewById(R.id.listview);
        // In multiple-choice mode, ListView tracks a checked state per position. The array it
        // returns can keep false entries for rows that were checked and then unchecked, so callers
        // should test each value, not just each key.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ItemAdapter adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, but the button always closes the dialog.
                if (changeDialogListener != null) {
                    changeDialogListener.change(listView.getCheckedItemPositions());
                }
                dismiss();
            }
        });
    }

    /**
     * A non-static inner class, so it can pass the dialog's list field straight to the BwAdapter
     * constructor; deal writes each certificate's name into the row's CheckedTextView.
     */
    private class ItemAdapter extends BwAdapter<CertificateVO, ItemAdapter.ViewHolder> {

        public ItemAdapter(Context context) {
            super(context, list, R.layout.dialog_list_item);
        }

        @Override
        protected void deal(CertificateVO certificateVO, ViewHolder viewHold, int position, View convertView) {
            viewHold.content.setText(certificateVO.certificateName);
        }

        public class ViewHolder {
            @InjectView
            CheckedTextView content;
        }
    }


    /**
     * Positions are indices into the list given to the dialog, because no header rows are added to
     * this ListView.
     */
    public interface OnChangeDialogListener {
        void change(SparseBooleanArray checkedPositions);
    }
}
