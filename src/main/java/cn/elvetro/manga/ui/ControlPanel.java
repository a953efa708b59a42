package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.Button;

/**
 * The reader's control bar: the flip button and the button that switches between slide and
 * picture mode.
 */
class ControlPanel {
	final ActivityViewPicture picture;
	private final View panel;
	private final Button rotateButton;

	ControlPanel(final ActivityViewPicture picture) {
		this.picture = picture;
		panel = picture.findViewById(R.id.reader_control_panel);
		rotateButton = (Button) picture.findViewById(R.id.reader_rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picture.displayModeOn = !picture.displayModeOn;
				setRotateText(ControlPanel.this, picture.getString(picture.displayModeOn ? R.string.view_rotate_flip
						: R.string.view_rotate_origin));
			}
		});
		picture.findViewById(R.id.reader_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setVisibility(View.GONE);
				ActivityViewPicture.toggleSlideMode(picture);
			}
		});
	}

	static void setRotateText(ControlPanel controlPanel, String text) {
		controlPanel.rotateButton.setText(text);
	}

	// 面板开着时关掉它，返回true
	static boolean closeIfOpen(ControlPanel controlPanel) {
		if (controlPanel.panel.getVisibility() != View.VISIBLE)
			return false;
		controlPanel.panel.setVisibility(View.GONE);
		return true;
	}

	final void toggle() {
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
