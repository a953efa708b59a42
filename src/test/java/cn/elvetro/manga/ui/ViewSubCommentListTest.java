package cn.elvetro.manga.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(host.ServerRunner.class)
public class ViewSubCommentListTest {

	@Test
	public void longPressOnAReplyShowsOnlyItsMenu() throws Exception {
		Intent intent = new Intent().putExtra("pid", 1).putExtra("mid", 101).putExtra("title", "星海旅人");
		ActivitySubComment thread = Robolectric.buildActivity(ActivitySubComment.class, intent).setup().get();
		for (int i = 0; i < 100 && thread.findViewById(R.id.item_layout) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		View reply = thread.findViewById(R.id.item_layout);

		// pressed, held past the long-press timeout, then let go
		long down = SystemClock.uptimeMillis();
		reply.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		reply.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		assertEquals("复制", menu.getItem(0));
		assertEquals("举报", menu.getItem(1));
		assertNull(shadowOf(thread).getNextStartedActivity());
	}
}
