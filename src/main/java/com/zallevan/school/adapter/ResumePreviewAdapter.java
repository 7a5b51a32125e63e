/*
 * Lists a resume's certificates by name, each with a marker showing whether that certificate is
 * authenticated.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.CertificateVO;

public class ResumePreviewAdapter extends BwAdapter<CertificateVO, ResumePreviewAdapter.ViewHolder> {
    public ResumePreviewAdapter(Context context) {
        super(context, R.layout.list_item_resume_preview);
    }

    @Override
    protected void deal(CertificateVO item, ViewHolder viewHold, int position, View convertView) {
        viewHold.certificate.setText(item.certificateName);
        // The marker is GONE rather than INVISIBLE when isAuth is false, so unauthenticated rows
        // leave no empty gap for it.
        viewHold.certificate_power.setVisibility(item.isAuth ? View.VISIBLE : View.GONE);
    }

    public class ViewHolder {
        @InjectView
        TextView certificate;
        @InjectView
        TextView certificate_power;
    }
}
