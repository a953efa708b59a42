package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRecordStoreTest {

	@Test
	public void countsAddUpPerAdAndArePackedForTheServer() {
		AdDatabaseHelper.initialize(RuntimeEnvironment.getApplication());
		AdRecordStore store = new AdRecordStore();
		new CountIncrementTask(store, 5, 0, 2).run();
		new CountIncrementTask(store, 5, 0, 2).run();
		new CountIncrementTask(store, 5, 1, 2).run();
		new CountIncrementTask(store, 6, 0, 3).run();

		AdStat stat = store.queryRecord(5);
		assertEquals(2, stat.displayCount);
		assertEquals(1, stat.clickCount);
		assertEquals("[{\"id\":5,\"count\":131073}]", store.getStatsJson(2));
		assertEquals("[]", store.getStatsJson(1));
	}
}
