package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.MenuEntry;

/**
 * A titled list of choices, each with a hint; the picked entry is reported to the item listener
 * and closes the dialog.
 */
class QualityMenuDialog extends Dialog implements View.OnClickListener {
	private final LinearLayout layout;
	private final TextView titleView;
	private ItemListener itemListener = null;

	QualityMenuDialog(Context context) {
		super(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleView = newRow(context);
		layout.addView(titleView);
		setContentView(layout);
	}

	private TextView newRow(Context context) {
		TextView row = new TextView(context);
		int padding = ScreenUtil.dpToPx(12, context);
		row.setPadding(padding, padding, padding, padding);
		return row;
	}

	final void setItemListener(ItemListener listener) {
		itemListener = listener;
	}

	final void setMenuTitle(int titleId) {
		titleView.setText(titleId);
	}

	final void setItems(List<MenuEntry> entries) {
		layout.removeViews(1, layout.getChildCount() - 1);
		for (int i = 0; i < entries.size(); i++) {
			TextView row = newRow(getContext());
			row.setText(entries.get(i).title + "\n" + entries.get(i).hint);
			row.setTag(Integer.valueOf(i));
			row.setOnClickListener(this);
			layout.addView(row);
		}
	}

	final void setSelectedIndex(int index) {
		for (int i = 1; i < layout.getChildCount(); i++) {
			layout.getChildAt(i).setSelected(i - 1 == index);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(((Integer) v.getTag()).intValue());
		}
	}
}
