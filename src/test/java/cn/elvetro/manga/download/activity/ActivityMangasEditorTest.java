package cn.elvetro.manga.download.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityMangasEditorTest {

	@Test
	public void selectAllCountsOnlyTheRowsItSelects() {
		ActivityMangaHistory shelf = Robolectric.buildActivity(ActivityMangaHistory.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the middle comic is still downloading, so it can't be picked
		List<ActivityMangasEditor.EditItem> items = new ArrayList<>();
		for (int mid = 101; mid <= 103; mid++) {
			ActivityMangasEditor.EditItem item = shelf.new EditItem();
			item.mangaId = mid;
			item.title = "漫画" + mid;
			item.subtitle = "";
			item.enabled = mid != 102;
			items.add(item);
		}
		shelf.setItems(items);
		shadowOf(Looper.getMainLooper()).idle();

		shelf.findViewById(R.id.edit).performClick();
		shelf.findViewById(R.id.select_all).performClick();
		View delete = shelf.findViewById(R.id.delete_all);
		assertTrue(delete.isEnabled());
		// a person takes the two picked rows back out: nothing is left to delete
		ViewGroup grid = shelf.findViewById(R.id.histories);
		grid.getChildAt(0).performClick();
		grid.getChildAt(2).performClick();
		assertFalse(delete.isEnabled());
	}
}
