package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivitySearch;
import cn.elvetro.manga.ui.ActivityAuthor;
import host.AppHost;

/** Search from the home screen, the search history, and an author's works. */
@RunWith(host.ServerRunner.class)
public class SearchComicsTest {

	@Test
	public void searchHistoryAndAuthor() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:action");
		assertTrue(host.top() instanceof ActivitySearch);
		host.settle(2000);
		// a hot keyword searches for itself
		host.step("tap:hotKeywordItem#3");
		host.settle(3000);
		assertTrue(host.print("hot keyword").contains("#name \"夜行侦探\""));
		// a hot tag finds the comics tagged with it
		host.step("tap:@治愈");
		host.settle(3000);
		assertTrue(host.print("hot tag").contains("#name \"猫咪咖啡馆\""));

		host.step("type:et_search=咖啡");
		host.settle(1000);
		// the keyboard's search key
		host.step("enter:et_search");
		host.settle(3000);
		String found = host.print("search");
		assertTrue(found.contains("#name \"猫咪咖啡馆\""));
		assertFalse(found.contains("#name \"星海旅人\""));
		assertFalse(found.contains("没有找到相关漫画"));

		// no match: the notice, over the recommended comics
		host.step("type:et_search=zzzz");
		host.step("enter:et_search");
		host.settle(3000);
		assertTrue(host.print("no match").contains("\"没有找到相关漫画，为你推荐以下漫画\""));

		// the word is kept in the search history
		host.step("tap:button_tag");
		host.settle(2000);
		assertTrue(host.print("history").contains("#key \"咖啡\""));

		host.step("open:cn.elvetro.manga.ui.ActivityAuthor,author=风野");
		host.settle(3000);
		String works = host.print("author");
		assertTrue(host.top() instanceof ActivityAuthor);
		assertTrue(works.contains("#name \"剑与少年"));
		assertFalse(works.contains("猫咪咖啡馆"));
	}
}
