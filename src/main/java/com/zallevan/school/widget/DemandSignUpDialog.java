/*
 * Shows an edit dialog prefilled from an InfoVo: a price, a description and a unit label taken
 * from the InfoVo's items array. newInstance builds and shows the dialog, and the Dialog framework
 * then runs onCreate, which fills the views and wires the handlers. Picking a unit writes the new
 * position straight into the InfoVo. Confirming validates both text fields, copies them and the
 * chosen unit's dict id back into that same InfoVo, and passes it to the listener. Because the
 * object is changed in place, a unit picked before pressing cancel stays in the caller's InfoVo.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.library.util.TextUtil;
import com.zallevan.library.util.ToastUtil;
import com.zallevan.school.R;
import com.zallevan.school.vo.Dict;

import java.util.List;

public class DemandSignUpDialog extends Dialog {

	/**
	 * Shared with the caller and edited in place; its index has to be a valid position in both
	 * items and price_unit, because confirm reads price_unit at that index.
	 */
	private InfoVo vo;
	private OnCustomDialogListener customDialogListener;

	public DemandSignUpDialog(Context context, InfoVo vo, OnCustomDialogListener customDialogListener) {
		super(context, R.style.dialog);
		this.vo = vo;
		this.customDialogListener = customDialogListener;
	}

	public static DemandSignUpDialog newInstance(Context context, InfoVo vo, OnCustomDialogListener customDialogListener) {
		DemandSignUpDialog dialog = new DemandSignUpDialog(context, vo, customDialogListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_demand_sign_up);

		final EditText price = (EditText) findViewById(R.id.price);
		final EditText info = (EditText) findViewById(R.id.info);
		final TextView unit = (TextView) findViewById(R.id.unit);
		TextView positive = (TextView) findViewById(R.id.positive);
		TextView negative = (TextView) findViewById(R.id.negative);

		positive.setText("确定");
		negative.setText("取消");

		if (vo != null) {
			price.setText(vo.price);
			info.setText(vo.content);
            // The unit label is set only when index falls inside items; for example, three items
            // with index 3 leave the label as the layout defines it.
            if (vo.items != null && vo.items.length > vo.index) {
                unit.setText(vo.items[vo.index]);
            }
		}

		// All three handlers are attached only when a listener was given, so without one the unit,
		// confirm and cancel views do not react.
		if (customDialogListener != null) {
			unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked position is stored as soon as an item is chosen, before and
                    // regardless of confirm.
                    CustomItemDialog.newInstance(v.getContext(), vo.items, vo.index, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            vo.index = position;
                            unit.setText(vo.items[position]);
                        }
                    });
                }
            });

			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Price is checked before description; either blank value shows a toast and
					// keeps the dialog open.
					if (TextUtil.isBlank(price)) {
						ToastUtil.show("请输入价格");
						return;
					} else if (TextUtil.isBlank(info)) {
						ToastUtil.show("请输入简介");
						return;
					}

					vo.price = price.getText().toString();
					vo.content = info.getText().toString();
					// items and price_unit are read as parallel lists: index 2 shows items[2] and
					// stores price_unit.get(2).id.
					vo.dictId = vo.price_unit.get(vo.index).id;
					customDialogListener.positive(vo);
					dismiss();
				}
			});

			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public static class InfoVo {
		public String price;
		public int dictId;
		public int index;
		public String content;
		public String[] items;
		public List<Dict> price_unit;
	}

	/**
	 * Called only after both fields pass validation, with the updated InfoVo, just before
	 * dismissal.
	 */
	public interface OnCustomDialogListener {
		void positive(InfoVo vo);
	}
}
