package com.zallevan.school.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.app.ui.BaseActivity;
import com.zallevan.school.R;
import com.zallevan.school.widget.CustomDialog;
import com.zallevan.school.widget.CustomItemDialog;

/**
 * A screen with a header (title and a right-hand text or icon button) above a content slot,
 * R.id.content, that subclasses fill with @InjectLayer(parent = R.id.content, value = ...).
 */
@InjectLayer(R.layout.activity_extra)
public abstract class ExtraActivity extends BaseActivity {

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle(String) and setTitle(int) both end here.
        TextView titleView = (TextView) findViewById(R.id.header_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shows text on the header's right button; "" hides it.
     */
    public void setRight(String text) {
        TextView right = (TextView) findViewById(R.id.header_right);
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        right.setText(text);
        right.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows an icon, instead of text, on the header's right button.
     */
    public void setRight(int iconRes) {
        TextView right = (TextView) findViewById(R.id.header_right);
        right.setText("");
        right.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * Click on the header's right button. Subclasses that bind R.id.header_right themselves
     * replace this binding (the injector binds superclasses first).
     */
    protected void onHeaderRightClick(View v) {
    }

    @InjectMethod(@InjectListener(ids = R.id.header_right, listeners = OnClick.class))
    private void headerRightClick(View v) {
        onHeaderRightClick(v);
    }

    public void showDialog(String title, CustomDialog.OnCustomDialogListener listener) {
        new CustomDialog(this, title, listener).show();
    }

    public void showDialog(String title, String positive, String negative, CustomDialog.OnCustomDialogListener listener) {
        new CustomDialog(this, title, positive, negative, listener).show();
    }

    protected void showItemDialog(Context context, String[] items, int checkedPosition, AdapterView.OnItemClickListener listener) {
        CustomItemDialog.newInstance(context, items, checkedPosition, listener);
    }
}
