package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.TextView;

/**
 * The banner that tells where reading of the manga stopped last time; it goes away once the
 * reader moves on.
 */
class ProgressPanel {
	final PictureController controller;
	private final View panel;
	private final TextView textView;

	ProgressPanel(PictureController controller) {
		this.controller = controller;
		panel = controller.picture.findViewById(R.id.reader_progress_panel);
		textView = (TextView) controller.picture.findViewById(R.id.reader_progress_text);
	}

	static void hide(ProgressPanel panel) {
		panel.panel.setVisibility(View.GONE);
		panel.controller.progressShown = false;
	}

	static void close(ProgressPanel panel) {
		hide(panel);
	}

	final void reset() {
		textView.setText("");
	}

	/**
	 * position holds the page in its upper 16 bits.
	 */
	final void setPosition(int mangaId, int chapterId, int position) {
		int page = (position >> 16) & 0xffff;
		textView.setText(controller.picture.chapterTitle + " "
				+ String.format(controller.picture.getString(R.string.reader_resume_page), page + 1));
		panel.setVisibility(View.VISIBLE);
		controller.progressShown = true;
	}
}
