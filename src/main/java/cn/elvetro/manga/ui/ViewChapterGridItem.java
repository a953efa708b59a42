/*
 * A single chapter cell made of a progress bar and a button; bindViews must run after the layout
 * is inflated, and until then the update methods do nothing because both fields are null.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ViewChapterGridItem extends RelativeLayout {
	public ProgressBar progressBar = null;
	public Button button = null;
	
	public ViewChapterGridItem(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}
	
	public ViewChapterGridItem(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
	}
	
	public final void bindViews() {
		progressBar = (ProgressBar)findViewById(R.id.progress);
		button = (Button)findViewById(R.id.button);
	}
	
	public final void updateProgress(int state, int max, int pos) {
		if (progressBar != null) {
			progressBar.setMax(max);
			// States 0 and 3 clear the secondary bar, and any other state fills it to max. A max
			// of 0 is raised to 1 so the bar still shows as full; for example, state 1 with max 0
			// gives max 1 and secondary progress 1.
			if (state == 3 || state == 0) {
				progressBar.setSecondaryProgress(0);
			} else {
				if (max == 0)
					progressBar.setMax(1);
				progressBar.setSecondaryProgress(progressBar.getMax());
			}
			progressBar.setProgress(pos);
		}
	}

	public final void setButtonText(String text) {
		if (button != null) {
			button.setText(text);
		}
	}
	
	public final void setButtonState(boolean down) {
		if (button != null)
			button.setBackgroundResource(down ? 2130837516 : 2130837515);
	}
}
