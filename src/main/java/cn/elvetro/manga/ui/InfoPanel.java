package cn.elvetro.manga.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The panel with the manga's title that the reader opens when a chapter can't be read here;
 * back closes it.
 */
class InfoPanel {
	private final View panel;
	private final TextView titleView;

	InfoPanel(Activity activity) {
		panel = activity.findViewById(R.id.reader_info_panel);
		titleView = (TextView) activity.findViewById(R.id.reader_info_title);
	}

	final void setTitle(String title) {
		titleView.setText(title);
	}

	final void open(int mangaId) {
		panel.setVisibility(View.VISIBLE);
	}

	final boolean isShowing() {
		return panel.getVisibility() == View.VISIBLE;
	}

	final boolean handleBack() {
		if (!isShowing())
			return false;
		panel.setVisibility(View.GONE);
		return true;
	}
}
