package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatCacheStoreTest {

	@Test
	public void queuedStatsComeBackWithTheirParamsAndAreDeletedById() {
		StatCacheDbHelper.init(RuntimeEnvironment.getApplication());
		StatCacheStore store = new StatCacheStore();
		List<NamedValue> params = new ArrayList<NamedValue>();
		params.add(new KeyValuePair("mid", "12"));
		params.add(new KeyValuePair("q", "a b&c"));
		store.insertStat(new QueryParams("/read", params, 2));
		store.insertStat(new QueryParams("/open", null, 1));

		List<QueryParams> stats = store.queryAllStats();
		assertEquals(2, stats.size());
		QueryParams read = stats.get(0);
		assertEquals("/read", read.path);
		assertEquals("mid=12&q=a+b%26c", read.query);
		assertEquals(2, read.type);
		List<NamedValue> back = read.parseParams();
		assertEquals("mid", back.get(0).getName());
		assertEquals("a+b%26c", back.get(1).getValue());

		List<QueryParams> sent = new ArrayList<QueryParams>();
		sent.add(read);
		store.deleteStats(sent);
		assertEquals(1, store.countStats());
		assertEquals("/open", store.queryAllStats().get(0).path);
	}
}
