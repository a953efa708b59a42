package jobs;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.ui.R;
import host.AppHost;

/** What a person does on the home feed that the host has no step for: swipe the shown list up to a text, and tap that text. */
class FeedSteps {

	/** Swipes the shown list up, a bit at a time, until the text is in the upper third of it. */
	static void scrollTo(AppHost host, String text) throws Exception {
		for (int i = 0; i < 30; i++) {
			RecyclerView list = list(host.top().getWindow().getDecorView());
			View v = shown(list, text);
			Rect at = new Rect(), in = new Rect();
			if (v != null && v.getGlobalVisibleRect(at) && list.getGlobalVisibleRect(in) && at.top < in.top + in.height() / 3) return;
			list.scrollBy(0, 150);
			host.settle(200);
		}
	}

	/** Taps the text on the screen, that is the nearest view around it that takes a tap. */
	static void tap(AppHost host, String text) throws Exception {
		View v = shown(host.top().getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		host.settle(2000);
	}

	private static View shown(View v, String text) {
		if (!v.isShown() || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static RecyclerView list(View v) {
		if (v instanceof RecyclerView && v.getId() == R.id.recyclerView && v.isShown() && v.getGlobalVisibleRect(new Rect())) return (RecyclerView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			RecyclerView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
