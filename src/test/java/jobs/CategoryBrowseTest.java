package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMonthlyTicketRank;
import cn.elvetro.manga.download.activity.ActivityTagMangaList;
import cn.elvetro.manga.ui.ActivityCategory;
import host.AppHost;

/** The category tab, a category's comics, the monthly-ticket ranking and a tag's comics. */
@RunWith(host.ServerRunner.class)
public class CategoryBrowseTest {

	@Test
	public void categoriesRankingAndTags() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(5000);
		host.step("tap:rl_tab_item#2");
		host.settle(3000);
		String grid = host.print("category tab");
		assertTrue(grid.contains("#category_name \"冒险\""));
		assertTrue(grid.contains("#category_name \"月票榜\""));

		// the first tile, 冒险, lists the comics of that category only
		host.step("tap:category_layout#0");
		host.settle(3000);
		String list = host.print("category");
		assertTrue(host.top() instanceof ActivityCategory);
		assertTrue(list.contains("#title \"冒险\""));
		assertTrue(list.contains("\"星海旅人\""));
		assertFalse(list.contains("猫咪咖啡馆"));
		// the sort bar's button opens the sorts; another one picked reloads the list in that order
		host.step("tap:category_button");
		host.step("tap:@更新");
		host.settle(3000);
		assertTrue(host.print("by update").contains("#category_button \"更新\""));

		host.step("back");
		host.step("tap:category_layout#5");
		host.settle(3000);
		String rank = host.print("ranking");
		assertEquals(ActivityMonthlyTicketRank.class, host.top().getClass());
		assertTrue(rank.contains("TextView \"月票榜\""));
		assertTrue(rank.contains("\"星海旅人\""));
		assertTrue(rank.contains("\"猫咪咖啡馆\""));

		host.step("open:cn.elvetro.manga.download.activity.ActivityTagMangaList,tag=治愈");
		host.settle(3000);
		String tagged = host.print("tag");
		assertTrue(host.top() instanceof ActivityTagMangaList);
		assertTrue(tagged.contains("猫咪咖啡馆"));
		assertFalse(tagged.contains("星海旅人"));

		// a ranked grid counts from 1 again after another sort is picked
		host.step("open:cn.elvetro.manga.ui.ActivityCategoryList,func=int:2,param=popular,title=人气,support_sort=int:1,NeedRankIndex=bool:true");
		host.settle(3000);
		assertTrue(host.print("ranked").contains("#name \"1.剑与少年（完结）\""));
		host.step("tap:sort_layout");
		host.step("tap:@更新");
		host.settle(3000);
		String resorted = host.print("re-sorted");
		assertTrue(resorted, resorted.contains("#sortBtn \"更新\"") && resorted.contains("#name \"1.夜行侦探\""));
	}
}
