package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

/**
 * The share choices for a ticket picture: QQ (0) or any other app (1).
 */
class TicketOptionsDialog extends Dialog implements View.OnClickListener {
	private MenuListener menuListener = null;

	TicketOptionsDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addChoice(layout, R.string.share_label_qq, 0);
		addChoice(layout, R.string.share_chooser_title, 1);
		setContentView(layout);
	}

	private void addChoice(LinearLayout layout, int textId, int which) {
		TextView choice = new TextView(getContext());
		int padding = ScreenUtil.dpToPx(16, getContext());
		choice.setPadding(padding, padding, padding, padding);
		choice.setText(textId);
		choice.setTag(Integer.valueOf(which));
		choice.setOnClickListener(this);
		layout.addView(choice);
	}

	final void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (menuListener != null) {
			menuListener.onShareChoice(((Integer) v.getTag()).intValue());
		}
	}
}
