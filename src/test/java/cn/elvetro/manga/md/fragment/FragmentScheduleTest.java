package cn.elvetro.manga.md.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentScheduleTest {

	@Test
	public void weekOpensOnTodayWithYesterdayBefore() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentSchedule schedule = new FragmentSchedule();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, schedule).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		// day ids run Monday 1 to Sunday 7, as the server's do
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		assertEquals(1, schedule.viewPager.getCurrentItem());
		assertEquals(today, day(schedule, 1));
		assertEquals(today == 1 ? 7 : today - 1, day(schedule, 0));
	}

	private static int day(FragmentSchedule schedule, int index) {
		return ((FragmentDailyManga) ((FragmentPagerAdapter) schedule.viewPager.getAdapter()).getItem(index)).getDay();
	}
}
