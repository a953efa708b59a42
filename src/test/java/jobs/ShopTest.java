package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.ui.ActivityGoodsList;
import host.AppHost;

/** J34: the goods list and a comic show's detail page. */
@RunWith(host.ServerRunner.class)
public class ShopTest {

	@Test
	public void goodsListOpensTheComicShow() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.ui.ActivityGoodsList");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityGoodsList);
		String list = host.print("goods");
		assertTrue(list.contains("漫展") && list.contains("周边") && list.contains("冬季漫展门票"));

		host.step("tap:@冬季漫展门票");
		host.settle(2000);
		assertTrue(host.top() instanceof ActivityComicShow);
		String show = host.print("show");
		assertTrue(show.contains("冬季漫展门票") && show.contains("两天的漫画嘉年华。") && !show.contains("已购买"));
	}
}
