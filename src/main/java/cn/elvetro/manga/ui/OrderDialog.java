package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.SpecInfo;

/**
 * Order form of a goods page: the spec, the count and the receiver's name, phone and address go
 * to the listener when the user confirms. The form offers no pay way or saved address, so both
 * go as 0.
 */
class OrderDialog extends Dialog implements View.OnClickListener {
	private GoodsInfo goods;
	private OrderConfirmListener listener;

	private RadioGroup specGroup;
	private EditText countEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;

	OrderDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order);

		((TextView) findViewById(R.id.tv_title)).setText(goods.name);
		specGroup = (RadioGroup) findViewById(R.id.rg_spec);
		// Each spec is a radio button whose id is the spec's id; the first one starts checked.
		for (SpecInfo spec : goods.specs) {
			RadioButton button = new RadioButton(getContext());
			button.setId(spec.id);
			button.setText(spec.name);
			specGroup.addView(button);
		}
		if (goods.specs.length > 0) {
			specGroup.check(goods.specs[0].id);
		}
		countEdit = (EditText) findViewById(R.id.et_count);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		addressEdit = (EditText) findViewById(R.id.et_address);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	void setGoods(GoodsInfo goods) {
		this.goods = goods;
	}

	void setListener(OrderConfirmListener listener) {
		this.listener = listener;
	}

	// The form keeps no work of its own across the page's start and stop.
	void onActivityStart() {
	}

	void onActivityStop() {
	}

	@Override
	public void onClick(View view) {
		String count = countEdit.getText().toString();
		int specId = specGroup.getCheckedRadioButtonId();
		listener.onOrderConfirmed(this, TextUtils.isEmpty(count) ? 1 : Integer.parseInt(count), 0, 0,
				specId == View.NO_ID ? 0 : specId, nameEdit.getText().toString(),
				phoneEdit.getText().toString(), addressEdit.getText().toString());
	}
}
