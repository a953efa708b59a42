package app.recommend;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.elvetro.manga.md.model.discover.feed.FeedItem;
import cn.elvetro.manga.md.model.discover.feed.FeedResponse;
import cn.elvetro.manga.md.model.discover.feed.Span;

@RunWith(host.ServerRunner.class)
public class ApiRecommendSourceTest {

	private static Span span(int mangaId, int priority) {
		Span s = new Span();
		s.start = mangaId;
		s.end = priority;
		return s;
	}

	@Test
	public void lastBatchKeepsTheListsPriorities() {
		Context c = RuntimeEnvironment.getApplication();
		ApiRecommendSource source = new ApiRecommendSource(c, new CachedRecommendSource(c, "recommend_test"));
		// a list of two comics as the recommend host gives it (id, priority): one batch, the last
		List<Span> list = ReflectionHelpers.getField(source, "cachedItems");
		list.add(span(101, 7));
		list.add(span(103, 9));
		FeedResponse page = source.load(0, false);
		Map<Integer, Integer> priorities = new HashMap<>();
		for (FeedItem item : page.items) {
			if (item.type == 5) {
				priorities.put(item.cards[0].mediaId, item.priority);
			}
		}
		assertEquals(2, priorities.size());
		assertEquals(Integer.valueOf(7), priorities.get(101));
		assertEquals(Integer.valueOf(9), priorities.get(103));
		assertEquals(0, list.size());
	}
}
