package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityMonthlyTicket;
import cn.elvetro.manga.download.activity.ActivityUsedMonthlyTicket;
import cn.elvetro.manga.download.activity.ActivityUserCoupons;
import host.AppHost;

/** A user's monthly tickets and their used history, the coupon lists, and a ticket tipped to a comic. */
@RunWith(host.ServerRunner.class)
public class CouponsTest {

	@Test
	public void ticketsAndCouponsListTheUsersOwn() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000003", "night2026");
		host.step("tap:menu");
		host.step("tap:mdd_buka_wallet");
		host.settle(1500);
		assertTrue(host.print("wallet").contains("#monthly_ticket \"月票 2\""));
		host.step("tap:wallet_mgr");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityMonthlyTicket);
		assertTrue(host.print("tickets").contains("#month_ticket_end_date \"2\""));
		host.step("tap:usage_record");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUsedMonthlyTicket);
		assertTrue(host.print("used tickets").contains("#name \"夜行侦探\""));
		host.step("back");
		host.step("back");

		// the unused comic coupons, then the used and expired ones
		host.step("tap:manga_coupon_mgr");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityUserCoupons);
		String coupons = host.print("coupons");
		assertTrue(coupons.contains("全场八折券") && coupons.contains("满3元减1元") && !coupons.contains("免费阅读券") && coupons.contains("#exchange_code \"兑换码\""));
		host.step("tap:exchange_code");
		host.settle(1500);
		String used = host.print("used coupons");
		assertTrue(used, used.contains("#name \"免费阅读券\"") && used.contains("#expiration_date \"已使用\""));
		host.step("back");
		host.step("back");
		host.step("back");

		// a ticket tipped to 剑与少年, first in the category 冒险, from its detail page
		host.step("tap:rl_tab_item#2");
		host.settle(2000);
		host.step("tap:category_layout#0");
		host.settle(2000);
		host.step("tap:item_layout#0");
		host.settle(2000);
		assertTrue(host.print("detail").contains("#text_comment \"0\""));
		host.step("tap:ll_detail2_fav");
		host.settle(1500);
		String tip = host.print("tip");
		assertTrue(tip, tip.contains("#count \"2张\"") && tip.contains("#action \"使用月票\""));
		// one of the two is picked
		host.step("tap:page#0");
		assertTrue(host.print("one").contains("#page_index \"1/2\""));
		host.step("tap:action");
		host.settle(1500);
		assertTrue(host.print("toast").contains("[toast] 月票使用成功"));
		// the comic's ticket count on its detail page rises by the one tipped
		assertTrue(host.print("tipped").contains("#text_comment \"1\""));
		host.step("tap:ll_detail2_fav");
		host.settle(1500);
		// one was chosen, so one is left
		assertTrue(host.print("tip again").contains("#count \"1张\""));
	}
}
