/*
 * A loading overlay that switches between a progress panel and a message panel. bindViews must run
 * after inflation; until then the show and hide calls leave the panels untouched because the
 * fields are null.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewLoading extends RelativeLayout {
	ViewLinearLayoutEx progressLayout = null;
	ViewLinearLayoutEx messageLayout = null;
	TextView messageView = null;
	Button retryButton = null;
	
	public ViewLoading(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public ViewLoading(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
	}

	private void setProgressVisible(boolean visible) {
		if (progressLayout != null) {
			// INVISIBLE keeps the panel's space in the layout, unlike GONE.
			progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void setMessageVisible(boolean visible) {
		if (messageLayout != null) {
			messageLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public final void bindViews() {
		progressLayout = (ViewLinearLayoutEx)findViewById(R.id.loading);
		messageLayout = (ViewLinearLayoutEx)findViewById(R.id.message_view);
		messageView = (TextView)findViewById(R.id.message_text);
	}
	
	public final void showMessage(String msg) {
		// Guarded by the text view, so if message_text was not found the panels stay as they were.
		if (messageView != null) {
			setProgressVisible(false);
			setMessageVisible(true);
			messageView.setText(msg);
		}
	}
	
	public final void hideAll() {
		setProgressVisible(false);
		setMessageVisible(false);
	}
	
	public final void showProgress() {
		setProgressVisible(true);
		setMessageVisible(false);
	}
}
