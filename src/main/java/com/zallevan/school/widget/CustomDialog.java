/*
 * Two-button confirmation dialog that shows a title, reports the tapped button to a listener and
 * then closes itself. Its views are looked up in onCreate, which runs when the dialog is first
 * shown, so the strings given to a constructor are what appear.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevan.school.R;

public class CustomDialog extends Dialog {

    private OnCustomDialogListener customDialogListener;
    private String name;
    private String positiveTitle = "确定";
    private String negativeTitle = "取消";

    /**
     * All three strings are stored as given, replacing the field defaults, and are only applied in
     * onCreate.
     */
    public CustomDialog(Context context, String name, String positiveTitle, String negativeTitle, OnCustomDialogListener callback) {
        super(context, R.style.dialog);
        this.name = name;
        this.positiveTitle=positiveTitle;
        this.negativeTitle=negativeTitle;
        this.customDialogListener = callback;
    }

    /**
     * Uses the same default labels as the field initializers.
     */
    public CustomDialog(Context context,String name, OnCustomDialogListener callback) {
        this(context,name,"确定","取消",callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        TextView title = (TextView)findViewById(R.id.title);
        TextView positive = (TextView)findViewById(R.id.positive);
        TextView negative = (TextView)findViewById(R.id.negative);

        title.setText(name);
        positive.setText(positiveTitle);
        negative.setText(negativeTitle);

        // With a null callback no click listeners are attached, so the buttons neither report a
        // tap nor dismiss the dialog.
        if (customDialogListener != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, so it executes while the dialog is still
                    // showing.
                    customDialogListener.positive();
                    dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogListener.negative();
                    dismiss();
                }
            });
        }
    }

    public interface OnCustomDialogListener {
        public void positive();
        public void negative();
    }
}
